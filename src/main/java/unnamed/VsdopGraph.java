/*
 * Feeds the graph panel each point's vsdop value, the track's stored minVsdop and maxVsdop as
 * bounds, and a localized label from the vsdopgraph key.
 */
package unnamed;

public final class VsdopGraph extends TrackGraphPanel {
	public VsdopGraph(RenderChain renderChain, TrackModel trackModel,
			PlaybackClock playback) {
		super(renderChain, trackModel, playback);
	}

	public final double computeValue(Track current, int index) {
		return current.getPoint(index).vsdop;
	}

	public final double computeMax(Track current) {
		return current.maxVsdop;
	}

	public final double computeMin(Track current) {
		return current.minVsdop;
	}

	public final String getLabel() {
		return Messages.getString("vsdopgraph");
	}
}
