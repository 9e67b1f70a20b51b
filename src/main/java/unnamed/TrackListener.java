package unnamed;

/**
 * Receives the tracks read by a loader and adds them to the model.
 */
public final class TrackListener
{
    private TrackModel tracks;
    public TrackListener(TrackModel tracks)
    {
        this.tracks = tracks;
    }

    public final void onTrack(Track t)
    {
        t.recalculateAll();
        this.tracks.addItem(t);
    }
}
