package unnamed;

/**
 * @see unnamed.Renderer2
 */
public final class CentrifugeGraphFactory implements Renderer2 {
  private TrackModel scenario;
  private PlaybackControl theme;
  private MapController graphConfig;

  /**
   * Constructor for CentrifugeGraphFactory.
   */
  public CentrifugeGraphFactory(TrackModel scenario, PlaybackControl theme, MapController graphConfig) {
    super();
    this.scenario = scenario;
    this.theme = theme;
    this.graphConfig = graphConfig;
  }

  /**
   * @see unnamed.Renderer2#createRenderer(PanelHost)
   */
  public FpsPanel createRenderer(PanelHost p) {
    return new NormalAccelerationGraph(p, scenario, theme, graphConfig);
  }

  /**
   * @see unnamed.Renderer2#getName()
   */
  public String getName() {
    return "CentrifugeGraph";
  }

}
