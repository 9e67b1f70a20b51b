/*
 * Base panel that shows a frame rate in a label, averaged over groups of five calls to drawFps.
 * Subclasses do the rendering and give themselves back to the owning RenderChain through release.
 * The panel's background is set to a light grey.
 */
package unnamed;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.Date;

import javax.swing.JLabel;

public abstract class FpsPanel extends ContentPanel {
  public RenderChain owner;
  public boolean     enabled;

  private Date       lastFrameTime = new Date();
  public JLabel      fpsLabel;
  private int        frameCount    = 0;
  private int        fpsSum        = 0;

  public FpsPanel(RenderChain owner) {
    this.enabled = true;
    this.owner = owner;
    setBackground(new Color(250, 250, 250));
    fpsLabel = new JLabel("fps          ");

    this.addControl(this.fpsLabel, 3, 0);

  }

  public void init() {

  }

  public final void release() {
    owner.releaseRenderer(this);
  }

  public void drawFps(Graphics2D g2) {
    Date now = new Date();
    // The gap between calls is at least 1 ms, so the division never hits zero; a 20 ms gap gives
    // 1000/20 = 50 fps.
    int fps = (int) (1000.0 / Math.max(1, now.getTime() - lastFrameTime.getTime()));
    lastFrameTime = now;
    this.fpsSum += fps;

    frameCount++;
    // Every fifth call shows the integer mean and resets both counters; for example, readings 50,
    // 40, 60, 50, 50 give fps=50.
    if (frameCount == 5) {
      fpsLabel.setText("fps=" + (fpsSum / 5));
      this.frameCount = 0;
      this.fpsSum = 0;
    }
  }

}
