/*
 * Draws the colour bar of a ColorScale and edits the scale by mouse, repainting whenever the scale
 * reports a change. Values from 0 to maxValue map linearly across the width; slice i runs up to
 * getUpValue(i) and the extra last slice fills up to the right end. A press near a limit starts a
 * drag that moves that limit to the rounded value under the mouse, and a click away from any limit
 * opens a colour chooser for the slice under it. paint takes a size and origin, so the bar can be
 * drawn at any size and position.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Paints a speed colour scale as a bar of coloured slices, each labelled with its upper value.
 * In the colour settings a click on a slice chooses its colour and dragging a limit moves it.
 */
public final class LegendPainter extends JComponent implements ChangeListener {
  private ColorScale scale;
  private int draggedLimit = -1;

  public LegendPainter(ColorScale scale) {
    this.scale = scale;
    scale.addChangeListener(this);

    MouseAdapter editor = new MouseAdapter() {
        public final void mousePressed(MouseEvent e) {
          draggedLimit = limitAt(e.getX());
        }

        public final void mouseDragged(MouseEvent e) {
          if (draggedLimit >= 0)
            LegendPainter.this.scale.shiftBoundary(draggedLimit, (int) Math.round(valueAt(e.getX())));
        }

        public final void mouseReleased(MouseEvent e) {
          draggedLimit = -1;
        }

        public final void mouseClicked(MouseEvent e) {
          // A click on a limit belongs to the drag handling, so no colour dialog opens there.
          if (limitAt(e.getX()) >= 0)
            return;

          int slice = sliceAt(valueAt(e.getX()));
          Color c = JColorChooser.showDialog(LegendPainter.this, LegendPainter.this.scale.name,
                                             LegendPainter.this.scale.getColor(slice));

          // JColorChooser returns null when the dialog is cancelled, leaving the colour unchanged.
          if (c != null)
            LegendPainter.this.scale.setColor(slice, c);
        }
      };
    addMouseListener(editor);
    addMouseMotionListener(editor);
  }

  // the value at the right end of the bar
  private int maxValue() {
    // At least one past the last limit, so every limit lies inside the bar: with maxValue 30 and a
    // last limit of 35 the bar ends at 36.
    return Math.max(scale.maxValue, scale.getUpValue(scale.getSegmentCount() - 1) + 1);
  }

  private double valueAt(int x) {
    // Linear pixel-to-value map: with width 200 and a bar end of 40, x = 50 gives 10.
    return x * maxValue() / (double) getWidth();
  }

  // the slice holding a value; the last slice (past the limits) is getSegmentCount()
  private int sliceAt(double value) {
    for (int i = 0; i < scale.getSegmentCount(); i++)
      if (value < scale.getUpValue(i))
        return i;

    return scale.getSegmentCount();
  }

  // the limit within 3 pixels of x, or -1
  private int limitAt(int x) {
    for (int i = 0; i < scale.getSegmentCount(); i++)
      if (Math.abs(scale.getUpValue(i) * getWidth() / (double) maxValue() - x) <= 3)
        return i;

    return -1;
  }

  public final void paint(Graphics2D g, Dimension size, int x, int y) {
    double k = size.width / (double) maxValue();
    int from = 0;

    for (int i = 0; i <= scale.getSegmentCount(); i++) {
      int to = i < scale.getSegmentCount() ? scale.getUpValue(i) : maxValue();

      g.setColor(scale.getColor(i));
      // Each width is the difference of truncated ends, so neighbouring slices meet without gaps
      // or overlaps.
      g.fillRect(x + (int) (from * k), y, (int) (to * k) - (int) (from * k), size.height);
      from = to;
    }

    g.setColor(Color.BLACK);
    g.drawRect(x, y, size.width - 1, size.height - 1);
    g.setFont(GraphStyles.FONT_SMALL);

    for (int i = 0; i < scale.getSegmentCount(); i++) {
      String label = "" + scale.getUpValue(i);
      int labelX = x + (int) (scale.getUpValue(i) * k);

      g.drawLine(labelX, y, labelX, y + size.height / 3);
      g.drawString(label, labelX - g.getFontMetrics().stringWidth(label) / 2, y + size.height - 2);
    }
  }

  protected final void paintComponent(Graphics g) {
    paint((Graphics2D) g, getSize(), 0, 0);
  }

  public final void stateChanged(ChangeEvent e) {
    repaint();
  }
}
