/*
 * Track graph whose plotted value is each point's heart rate, scaled between the track's own
 * minimum and maximum heart rate.
 */
package unnamed;

public final class HeartRateGraph extends TrackGraphPanel
{
	public HeartRateGraph(final RenderChain window,final TrackModel tracks,final PlaybackClock player)
	{
		super(window,tracks,player);
	}


	public final double computeValue(final Track trace,final int pointIndex)
	{
		// Reads the stored heart rate of one point; nothing is computed here.
		return trace.getPoint(pointIndex).heartRate;
	}


	public final double computeMax(final Track trace)
	{
		System.out.println("maxValueHRRRRRR="+trace.maxHeartRate);
		return trace.maxHeartRate;
	}

	public final double computeMin(final Track trace)
	{
		return trace.minHeartRate;
	}

	public final String getLabel()
	{
		// Label text comes from the message bundle, so it follows the active language.
		return Messages.getString("HeartRateGraph");
	}

}
