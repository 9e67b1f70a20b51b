/*
 * Plots each track point's curvature. The vertical range comes from the track's stored minimum and
 * maximum curvature rather than from scanning the points, and the axis label comes from the
 * message bundle.
 */
package unnamed;

public final class CourbureGraph extends TrackGraphPanel {

	public CourbureGraph(RenderChain p, TrackModel scenario, PlaybackClock theme, MapController graphConfig) {
		super(p, scenario, theme, graphConfig);
	}

	/**
	 * @see unnamed.TrackGraphPanel#computeValue(Track,int)
	 */
	public double computeValue(Track track, int i) {
		return track.getPoint(i).curvature;
	}

	/**
	 * @see unnamed.TrackGraphPanel#computeMax(Track)
	 */
	public double computeMax(Track track) {
		return track.maxCurvature;
	}

	/**
	 * @see unnamed.TrackGraphPanel#computeMin(Track)
	 */
	public double computeMin(Track track) {
		return track.minCurvature;
	}

	/**
	 * @see unnamed.TrackGraphPanel#getLabel()
	 */
	public String getLabel() {
		return Messages.getString("courburegraph");
	}
}
