/*
 * Builds normal-acceleration graph panels for a render chain. Every panel gets the track model,
 * playback clock and map controller that were given when this factory was made.
 */
package unnamed;

/**
 * @see unnamed.RendererFactory
 */
public final class CentrifugeGraphFactory implements RendererFactory {
  private TrackModel trackModel;
  private PlaybackClock clock;
  private MapController mapController;

  /**
   * Constructor for CentrifugeGraphFactory.
   */
  public CentrifugeGraphFactory(TrackModel trackModel, PlaybackClock clock, MapController mapController) {
    super();
    this.trackModel = trackModel;
    this.clock = clock;
    this.mapController = mapController;
  }

  /**
   * @see unnamed.RendererFactory#createRenderer(RenderChain)
   */
  public FpsPanel createRenderer(RenderChain p) {
    // A new panel is made on every call, so several graphs can share these three objects.
    return new NormalAccelerationGraph(p, trackModel, clock, mapController);
  }

  /**
   * @see unnamed.RendererFactory#getName()
   */
  public String getName() {
    return "CentrifugeGraph";
  }

}
