/*
 * Factory that builds a new AccelerationGraph panel for each render chain, handing every panel the
 * same track model, playback clock and map controller; getName returns a fixed identifier.
 */
package unnamed;

/**
 * Creates acceleration graph panels.
 */
public final class AccelerationGraphFactory implements RendererFactory {

    private TrackModel dataSource;
    private PlaybackClock player;
    private MapController accelerationSource;

    public AccelerationGraphFactory(TrackModel dataSource, PlaybackClock player, MapController accelerationSource) {
    	this.dataSource = dataSource;
        this.player = player;
        this.accelerationSource = accelerationSource;
    }

    public final FpsPanel createRenderer(RenderChain client) {
        return new AccelerationGraph(client, dataSource, player, accelerationSource);
    }

    public final String getName() {
        return "AccelerationGraph";
    }
}
