/*
 * Factory that builds a HeartRateGraph for a given render chain, passing the store and clock given
 * at construction, under the fixed name "HeartRateGraph".
 */
package unnamed;

public final class HeartRateGraphFactory implements RendererFactory {

    private TrackModel store;
    private PlaybackClock session;

    public HeartRateGraphFactory(TrackModel store, PlaybackClock session) {
        this.store = store;
        this.session = session;
    }

    public FpsPanel createRenderer(RenderChain context) {
        return new HeartRateGraph(context, store, session);
    }

    public String getName() {
        return "HeartRateGraph";
    }
}
