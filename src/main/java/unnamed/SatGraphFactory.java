package unnamed;

public final class SatGraphFactory implements RendererFactory {

	private TrackModel config;
	private PlaybackClock resources;

	public SatGraphFactory(TrackModel config, PlaybackClock resources) {
		this.config = config;
		this.resources = resources;
	}

	@Override
	public FpsPanel createRenderer(RenderChain controller) {
		return new SatGraphView(controller, config, resources);
	}
	
	@Override
	public String getName() {
		return "satgraph";
	}
	
}
