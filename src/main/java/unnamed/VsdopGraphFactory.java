package unnamed;

public final class VsdopGraphFactory
    implements RendererFactory
{

    private TrackModel model;
    private PlaybackClock graph;

    public VsdopGraphFactory(TrackModel trackmodel, PlaybackClock playbackclock)
    {
        model = trackmodel;
        graph = playbackclock;
    }

    public final FpsPanel createRenderer(RenderChain renderchain)
    {
        return new VsdopGraph(renderchain, model, graph);
    }

    public final String getName()
    {
        return "VSdop-graph";
    }
}
