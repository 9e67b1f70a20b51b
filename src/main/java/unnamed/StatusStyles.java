/*
 * Groups public, mutable default fonts and colours, each of which callers can replace.
 */
package unnamed;

import java.awt.Color;
import java.awt.Font;

// fonts and colours of a StatusLabel
public final class StatusStyles {
  public Font font = new Font("Dialog", Font.PLAIN, 11);
  /**
   * Same face and size as font, only bold.
   */
  public Font closedFont = new Font("Dialog", Font.BOLD, 11);
  public Color color = new Color(220, 220, 220);
  public Color highlightColor = new Color(255, 255, 160);
}
