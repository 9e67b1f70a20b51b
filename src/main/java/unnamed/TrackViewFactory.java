/*
 * Renderer factory that keeps the projection, model, clock, controller and label sources given at
 * construction. Each createRenderer call builds a new RegattaMapPanel from them for the given
 * render chain. getName returns the label passed in.
 */
package unnamed;

public final class TrackViewFactory
    implements RendererFactory
{

    private TrackModel model;
    private PlaybackClock clock;
    private MapController controller;
    private CoordinateLabels coordinateLabels;
    private AxisLabels axisLabels;
    private ProjectionBase projection;
    private String label;

    public TrackViewFactory(ProjectionBase projectionbase, TrackModel trackmodel, PlaybackClock playbackclock, MapController mapcontroller, CoordinateLabels coordinatelabels, AxisLabels axislabels, String s)
    {
        projection = projectionbase;
        model = trackmodel;
        clock = playbackclock;
        controller = mapcontroller;
        coordinateLabels = coordinatelabels;
        axisLabels = axislabels;
        label = s;
    }

    public final FpsPanel createRenderer(RenderChain renderchain)
    {
        // Every panel created shares the same model, clock and controller objects.
        return new RegattaMapPanel(projection, renderchain, model, clock, controller, coordinateLabels, axisLabels);
    }

    public final String getName()
    {
        return label;
    }
}
