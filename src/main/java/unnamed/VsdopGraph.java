package unnamed;

public final class VsdopGraph extends TrackGraphPanel {
	public VsdopGraph(RenderChain renderChain, TrackModel trackModel,
			PlaybackClock playback) {
		super(renderChain, trackModel, playback);
	}

	public final double computeValue(Track current, int index) {
		return current.getPoint(index).scaleSecond;
	}

	public final double computeMax(Track current) {
		return current.maxCadence;
	}

	public final double computeMin(Track current) {
		return current.minCadence;
	}

	public final String getLabel() {
		return Messages.getString("vsdopgraph");
	}
}
