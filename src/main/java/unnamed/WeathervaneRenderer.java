package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;

// the weathervane tile: a heading dial filling the tile that shows and sets the wind direction
public final class WeathervaneRenderer extends FpsPanel {
  private HeadingDial dial;

  public WeathervaneRenderer(RenderChain owner, WindModel windModel, ImageIcon icon) {
    super(owner);
    dial = new HeadingDial(this, windModel, icon, true);
    dial.addMouseListener(new MouseAdapter() {
        public final void mouseExited(MouseEvent e) {
          // The dial's offset is added to translate the event to this tile's coordinates.
          hoverAt(dial.getX() + e.getX(), dial.getY() + e.getY());
        }

        public final void mouseEntered(MouseEvent e) {
          showControls();
        }
      });
    add(dial);
  }

  public final void init() {
    // The smaller side, so the round dial fits the tile whichever side is longer.
    dial.size = Math.min(width, height);
    dial.setBounds(0, 0, width, height);
  }
}
