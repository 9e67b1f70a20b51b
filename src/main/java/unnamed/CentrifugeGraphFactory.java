package unnamed;

/**
 * @see unnamed.RendererFactory
 */
public final class CentrifugeGraphFactory implements RendererFactory {
  private TrackModel scenario;
  private PlaybackClock theme;
  private MapController graphConfig;

  /**
   * Constructor for CentrifugeGraphFactory.
   */
  public CentrifugeGraphFactory(TrackModel scenario, PlaybackClock theme, MapController graphConfig) {
    super();
    this.scenario = scenario;
    this.theme = theme;
    this.graphConfig = graphConfig;
  }

  /**
   * @see unnamed.RendererFactory#createRenderer(RenderChain)
   */
  public FpsPanel createRenderer(RenderChain p) {
    return new NormalAccelerationGraph(p, scenario, theme, graphConfig);
  }

  /**
   * @see unnamed.RendererFactory#getName()
   */
  public String getName() {
    return "CentrifugeGraph";
  }

}
