/*
 * Holds a track model and a playback clock, and builds a new SdopGraph for each render chain
 * passed in. getName returns a fixed label.
 */
package unnamed;

public final class SdopGraphFactory implements RendererFactory
{
    private TrackModel tracks;
    private PlaybackClock settings;
    
    public SdopGraphFactory(TrackModel model, PlaybackClock settings)
    {
        this.tracks = model;
        this.settings = settings;
    }
    
    public final FpsPanel createRenderer(RenderChain mg)
    {
        return new SdopGraph(mg, this.tracks, this.settings);
        
    }

    public final String getName()
    {
        return "Sdop-graph";
    }

}
