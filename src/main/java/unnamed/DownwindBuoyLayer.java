package unnamed;

/**
 * Downwind Buoy layer.
 */
public  final class DownwindBuoyLayer extends DistanceCost {
  public DownwindBuoyLayer(Blank point, TimedValue2 value) {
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
