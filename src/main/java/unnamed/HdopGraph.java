package unnamed;

// graph of the horizontal dilution of precision of each fix (Track keeps its range in min/maxTemperature)
public final class HdopGraph extends TrackGraphPanel {
	public HdopGraph(RenderChain chain, TrackModel trackModel, PlaybackClock clock) {
		super(chain, trackModel, clock);
	}

	public final double computeValue(Track t, int i) {
		return t.getPoint(i).hdop;
	}

	public final double computeMax(Track t) {
		return t.maxTemperature;
	}

	public final double computeMin(Track t) {
		return t.minTemperature;
	}

	public final String getLabel() {
		return Messages.getString("hdopgraph");
	}
}
