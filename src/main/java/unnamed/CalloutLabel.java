/*
 * Abstract mark renderer that draws a mark's name as a small callout centred on a given point.
 */
package unnamed;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

public abstract class CalloutLabel
    implements MarkRenderer {

  public CalloutLabel() {
  }

  public final int getIndex() {
    return 5000;
  }

  /**
   * Draws the subject's name centered on x over a translucent orange rounded box.
   */
  public final void paintLabel(final Graphics2D g, final int x, final int y) {
    g.setFont(GraphStyles.FONT_SMALL);

    // getValue must return a Mark, or the cast fails.
    Mark drawable = (Mark) this.getValue();
    String name = drawable.getMarkName();
    FontMetrics fm = g.getFontMetrics();
    Rectangle2D stringBounds = fm.getStringBounds(name, g);
    int width = (int) stringBounds.getWidth() + 4;
    int height = (int) stringBounds.getHeight() + 4;
    int startX = (x - width / 2);
    
    g.setColor(Color.ORANGE);
    g.setComposite(GraphStyles.COMPOSITE_LIGHT);
    // The box is 4 px larger than the text and sits with its bottom 3 px below the baseline y:
    // with height 18 and y 100 it spans 85 to 103.
    g.fillRoundRect(startX - 1, (y - height) + 3, width, height, 10, 10);
    g.setComposite(GraphStyles.COMPOSITE_OPAQUE);
    g.setColor(Color.BLACK);
    g.drawString(name, startX, y);
  }
}
