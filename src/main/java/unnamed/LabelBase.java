/*
 * Shows two values, each as its prefix label followed by the subclass's formatting of the number,
 * and falls back to the bare prefixes on clear.
 */
package unnamed;

import java.awt.GridLayout;
import java.text.DecimalFormat;

import javax.swing.JLabel;
import javax.swing.JPanel;

// two labelled values (the cursor position on the map), blank when cleared
public abstract class LabelBase extends JPanel {
  private JLabel xLabel;
  private JLabel yLabel;

  /**
   * The labels start out showing only the prefixes, the same as after clear.
   */
  public LabelBase() {
    setLayout(new GridLayout(2, 1));
    xLabel = new JLabel(getXLabel());
    yLabel = new JLabel(getYLabel());
    add(xLabel);
    add(yLabel);
  }

  public abstract String getXLabel();

  public abstract String getYLabel();

  public abstract DecimalFormat getFormat();

  public final void showCoordinates(double x, double y) {
    xLabel.setText(getXLabel() + getFormat().format(x));
    yLabel.setText(getYLabel() + getFormat().format(y));
  }

  public final void clear() {
    xLabel.setText(getXLabel());
    yLabel.setText(getYLabel());
  }
}
