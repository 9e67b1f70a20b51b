/*
 * Builds a new WindAngleGraph for each render chain, sharing one track model and playback clock
 * among them, and reports the fixed name "AngleGraph".
 */
package unnamed;

/**
 * Creates angle graph panels.
 */
public final class AngleGraphFactory implements RendererFactory {

    private TrackModel dataSource;
    private PlaybackClock player;

    public AngleGraphFactory(TrackModel dataSource, PlaybackClock player) {
    	this.dataSource = dataSource;
        this.player = player;
    }

    public final FpsPanel createRenderer(RenderChain client) {
        return new WindAngleGraph(client, dataSource, player);
    }

    public final String getName() {
        return "AngleGraph";
    }
}
