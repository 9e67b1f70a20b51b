/*
 * Track point filter that keeps points whose speed, converted to knots, is at or above a
 * threshold.
 */
package unnamed;

public final class SpeedUnderFilter extends ThresholdFilter
{
	public SpeedUnderFilter(final double x)
	{
	  super(x);
	}

	public final boolean accepts(final TrackPoint point)
	{
		// speed converted from m/s to knots
		return point.speed*1.9438444924406046>=this.value;
	}

	public final boolean isRepeated()
	{
		return false;
	}
}
