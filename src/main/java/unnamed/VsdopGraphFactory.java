/*
 * Renderer factory that creates a new VsdopGraph for each render chain, sharing the given model
 * and clock, under the fixed name "VSdop-graph".
 */
package unnamed;

public final class VsdopGraphFactory
    implements RendererFactory
{

    private TrackModel model;
    private PlaybackClock clock;

    public VsdopGraphFactory(TrackModel trackmodel, PlaybackClock playbackclock)
    {
        model = trackmodel;
        clock = playbackclock;
    }

    public final FpsPanel createRenderer(RenderChain renderchain)
    {
        return new VsdopGraph(renderchain, model, clock);
    }

    public final String getName()
    {
        return "VSdop-graph";
    }
}
