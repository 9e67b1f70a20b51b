package unnamed;

public final class TrackViewFactory
    implements RendererFactory
{

    private TrackModel model;
    private PlaybackClock graph;
    private MapController projection;
    private CoordinateLabels settings;
    private AxisLabels style;
    private ProjectionBase frame;
    private String label;

    public TrackViewFactory(ProjectionBase projectionbase, TrackModel trackmodel, PlaybackClock playbackclock, MapController mapcontroller, CoordinateLabels coordinatelabels, AxisLabels axislabels, String s)
    {
        frame = projectionbase;
        model = trackmodel;
        graph = playbackclock;
        projection = mapcontroller;
        settings = coordinatelabels;
        style = axislabels;
        label = s;
    }

    public final FpsPanel createRenderer(RenderChain renderchain)
    {
        return new RegattaMapPanel(frame, renderchain, model, graph, projection, settings, style);
    }

    public final String getName()
    {
        return label;
    }
}
