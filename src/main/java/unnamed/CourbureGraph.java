package unnamed;

public final class CourbureGraph extends GraphBase {

	public CourbureGraph(PanelHost p, TrackModel scenario, PlaybackControl theme, MapController graphConfig) {
		super(p, scenario, theme, graphConfig);
	}

	/**
	 * @see unnamed.GraphBase#computeValue(Track,int)
	 */
	public double computeValue(Track track, int i) {
		return track.getPoint(i).offset;
	}

	/**
	 * @see unnamed.GraphBase#computeMax(Track)
	 */
	public double computeMax(Track track) {
		return track.maxCurvature;
	}

	/**
	 * @see unnamed.GraphBase#computeMin(Track)
	 */
	public double computeMin(Track track) {
		return track.minCurvature;
	}

	/**
	 * @see unnamed.GraphBase#getLabel()
	 */
	public String getLabel() {
		return Messages.getString("courburegraph");
	}
}
