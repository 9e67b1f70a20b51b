/*
 * Builds the acceleration view (an AccelerationGauge) for a render chain, handing it the track
 * model and playback clock kept from construction.
 */
package unnamed;

/**
 * Creates the acceleration arrows of the boat (AccelerationGauge).
 */
public final class BoatFactory implements RendererFactory {

	private TrackModel model;
	private PlaybackClock clock;

	public BoatFactory(TrackModel model, PlaybackClock clock) {
		this.model = model;
		this.clock = clock;
	}

	public final FpsPanel createRenderer(RenderChain chain) {
		return new AccelerationGauge(chain, model, clock);
	}

	/**
	 * This text is also among MainWindow.projectionNames, the default views of the tiles.
	 */
	public final String getName() {
		return "Acceleration Arrow";
	}
}
