package unnamed;

public final class HdopGraphFactory implements RendererFactory
{
	private TrackModel cache;
	private PlaybackClock config;

	public HdopGraphFactory(final TrackModel provider,
												 final PlaybackClock allocator)
	{
		this.cache = provider;
		this.config = allocator;
	}

	public final FpsPanel createRenderer(final RenderChain container)
	{
		return new HdopGraph(container,this.cache,this.config);
	}

	public final String getName()
	{
		return "HDoPgraph";
	}
}
