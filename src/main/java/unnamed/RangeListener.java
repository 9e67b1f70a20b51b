package unnamed;

/**
 * Notified when the selection marks (A/B) of the playback clock change.
 */
public interface RangeListener {

    public void onRangeChanged(PlaybackClock clock);
}
