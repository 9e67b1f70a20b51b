/*
 * Named "satgraph", it gives each RenderChain a new SatGraphView built on the track model and
 * playback clock passed to the constructor.
 */
package unnamed;

public final class SatGraphFactory implements RendererFactory {

	private TrackModel trackModel;
	private PlaybackClock clock;

	public SatGraphFactory(TrackModel trackModel, PlaybackClock clock) {
		this.trackModel = trackModel;
		this.clock = clock;
	}

	@Override
	public FpsPanel createRenderer(RenderChain controller) {
		return new SatGraphView(controller, trackModel, clock);
	}
	
	@Override
	public String getName() {
		return "satgraph";
	}
	
}
