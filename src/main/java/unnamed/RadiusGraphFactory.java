/*
 * Holds the track model, clock and controller given at construction and passes them to each
 * RadiusGraph it creates for a render chain.
 */
package unnamed;

/**
 * Creates the turning radius graph (RadiusGraph).
 */
public final class RadiusGraphFactory implements RendererFactory {

	private TrackModel model;
	private PlaybackClock clock;
	private MapController controller;

	public RadiusGraphFactory(TrackModel model, PlaybackClock clock, MapController controller) {
		this.model = model;
		this.clock = clock;
		this.controller = controller;
	}

	/**
	 * Each call builds a new graph; nothing is cached.
	 */
	public final FpsPanel createRenderer(RenderChain chain) {
		return new RadiusGraph(chain, model, clock, controller);
	}

	public final String getName() {
		return "RadiusGraph";
	}
}
