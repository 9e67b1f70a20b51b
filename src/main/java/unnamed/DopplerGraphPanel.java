/*
 * Supplies TrackGraphPanel with the recorded GPS speed of each point and the track's maximum and
 * minimum of it, all scaled by the container's speed unit factor, plus the graph label.
 */
package unnamed;

// speed graph of the Doppler speed that the GPS records (TrackPoint.speed)
public final class DopplerGraphPanel extends TrackGraphPanel {
	public DopplerGraphPanel(RenderChain host, TrackModel trackModel, PlaybackClock clock,
			MapController mapController) {
		super(host, trackModel, clock, mapController);
	}

	public final double computeValue(Track track, int pos) {
		return track.getPoint(pos).speed * container.speedUnitFactor;
	}

	public final double computeMax(Track track) {
		return track.maxSensorSpeed * container.speedUnitFactor;
	}

	public final double computeMin(Track track) {
		// Clamped at zero so a negative stored minimum never pushes the axis below zero.
		return Math.max(0.0, track.minSensorSpeed * container.speedUnitFactor);
	}

	public final String getLabel() {
		return Messages.getString("dopplerspeedgraph");
	}
}
