package unnamed;

/**
 * Observer of a track: told when the points of the track changed.
 */
public interface TrackObserver {

    /**
     * The source is the object that made the change.
     */
    public void onTrackChanged(Object source);
}
