package unnamed;

/**
 * Receives the annotations read by a loader and adds them to the log of the model.
 */
public final class StepSink implements AnnotationListener
{
    private TrackModel tracks;
    public StepSink(TrackModel tracks)
    {
        this.tracks = tracks;
    }

    public final void onAnnotation(Annotation a)
    {
        this.tracks.marks.add(a);
    }
}
