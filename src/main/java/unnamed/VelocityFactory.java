/*
 * Keeps the model, clock and map controller given at construction and passes them, together with
 * the render chain, to each VmgGraph it creates.
 */
package unnamed;

/**
 * Creates the VMG graphs (VmgGraph).
 */
public final class VelocityFactory implements RendererFactory {

	private TrackModel model;
	private PlaybackClock clock;
	private MapController controller;

	public VelocityFactory(TrackModel model, PlaybackClock clock, MapController controller) {
		this.model = model;
		this.clock = clock;
		this.controller = controller;
	}

	public final FpsPanel createRenderer(RenderChain chain) {
		return new VmgGraph(chain, model, clock, controller);
	}

	public final String getName() {
		return "VMG graph";
	}
}
