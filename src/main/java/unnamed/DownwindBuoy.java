/*
 * A wind-axis buoy built from a point and a wind model that reports a localized type name and side
 * 3.
 */
package unnamed;

/**
 * Downwind buoy.
 */
public  final class DownwindBuoy extends WindAxisBuoy {
  public DownwindBuoy(GeoPoint point, WindModel value) {
    super(point, value);
  }
  
  /**
   * @return the i18n name.
   */
  public  final String getTypeName() {
    return Messages.getString("downwindBuoy");
  }
  public  final int getSide() {
    return 3;
  }
}
