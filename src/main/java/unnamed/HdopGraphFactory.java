/*
 * Factory that builds heart-rate-style HDOP graph renderers for a render chain, sharing one track
 * model and playback clock.
 */
package unnamed;

public final class HdopGraphFactory implements RendererFactory
{
	private TrackModel trackModel;
	private PlaybackClock clock;

	public HdopGraphFactory(final TrackModel trackModel,
												 final PlaybackClock clock)
	{
		this.trackModel = trackModel;
		this.clock = clock;
	}

	public final FpsPanel createRenderer(final RenderChain container)
	{
		return new HdopGraph(container,this.trackModel,this.clock);
	}

	public final String getName()
	{
		// Fixed name returned for this factory.
		return "HDoPgraph";
	}
}
