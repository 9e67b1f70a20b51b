/*
 * Feeds TrackGraphPanel the satellite count of each point, with the axis running from zero to the
 * largest count in the track.
 */
package unnamed;

// graph of the number of satellites used for each fix
public final class SatGraphView extends TrackGraphPanel {
	public SatGraphView(RenderChain chain, TrackModel trackModel, PlaybackClock clock) {
		super(chain, trackModel, clock);
	}

	public final double computeValue(Track t, int i) {
		return t.getPoint(i).satellites;
	}

	public final double computeMax(Track t) {
		// Starting at 0 means an empty track yields a maximum of 0.
		double max = 0;
		for (int i = 0; i < t.getPointCount(); i++)
			max = Math.max(max, t.getPoint(i).satellites);
		return max;
	}

	public final double computeMin(Track t) {
		return 0;
	}

	public final String getLabel() {
		return Messages.getString("satgraph");
	}
}
