package unnamed;

import java.text.DecimalFormat;

public  final class AxisLabels extends LabelBase {
  /**
   * Return label for X axis.
   *
   * @return X label
   */
  public  final String getXLabel() {
    return "X : ";
  }
  
  /**
   * Return label for Y axis.
   *
   * @return Y label
   */
  public  final String getYLabel() {
    return "Y : ";
  }
  /**
   * Every call returns the same shared format object, not a fresh copy.
   */
  public  final DecimalFormat getFormat() {
    return NumberFormats.twoDecimals;
  }
}
