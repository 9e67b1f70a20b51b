package unnamed;

/**
 * @see unnamed.Renderer2
 */
public final class CentrifugeGraphFactory implements Renderer2 {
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
   * @see unnamed.Renderer2#createRenderer(RenderChain)
   */
  public FpsPanel createRenderer(RenderChain p) {
    return new NormalAccelerationGraph(p, scenario, theme, graphConfig);
  }

  /**
   * @see unnamed.Renderer2#getName()
   */
  public String getName() {
    return "CentrifugeGraph";
  }

}
