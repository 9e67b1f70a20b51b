/*
 * Builds a CourbureGraph panel inside the given render chain and hands it the track model,
 * playback clock and map controller received at construction. getName reports the factory as
 * "CourbureGraph".
 */
package unnamed;

public final class CourbureGraphFactory implements RendererFactory
{
    private TrackModel context;
    private PlaybackClock dataSource;
    private MapController settings;

    public CourbureGraphFactory(TrackModel TSet, PlaybackClock regattaPlayback, MapController MV)
    {   
        this.context = TSet;
        this.dataSource = regattaPlayback;
        this.settings = MV;
    }

    public final FpsPanel createRenderer(RenderChain chain) {
        return new CourbureGraph(chain, context, dataSource, settings);
    }

    public final String getName() {
        return "CourbureGraph";
    }
}
