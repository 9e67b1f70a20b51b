/*
 * Graph of each track point's averageSpeed, scaled by the container's speed unit factor, with axis
 * limits taken from the track's speed range.
 */
package unnamed;

public final class SpeedGraph extends TrackGraphPanel {
	public SpeedGraph(RenderChain host, TrackModel trackModel, PlaybackClock units,
			MapController mapController) {
		super(host, trackModel, units, mapController);
	}

	public final double computeValue(Track runAnalyzer, int pos) {
		return runAnalyzer.getPoint(pos).averageSpeed * container.speedUnitFactor;
	}

	public final double computeMax(Track wrapper) {
		// A positive maxSpeedInGraphs preference caps the top of the axis, while the zero default
		// leaves the track's own maximum; the minimum below never drops under 0.
		double biasSpeed = MainWindow.prefs.getDouble("maxSpeedInGraphs", 0.0) / 1.9438444924406046
				* container.speedUnitFactor;
		double mySpeed = wrapper.maxSpeed * container.speedUnitFactor;

		if (biasSpeed > 0.0) {
			mySpeed = Math.min(biasSpeed, mySpeed);
		}

		return mySpeed;
	}

	public final double computeMin(Track wrapper) {
		return Math.max(0.0, wrapper.minSpeed * container.speedUnitFactor);
	}

	public final String getLabel() {
		return Messages.getString("speedgraph");
	}
}
