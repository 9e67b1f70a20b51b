package unnamed;

/**
 * Timestamp of a log entry and its offset in the log document
 */
public final class MarkerEntry {
    public long time;

    public int offset;

    /**
     * _logPane is not stored; only time and offset are kept.
     */
    public MarkerEntry(LogPane _logPane, long _time, int _offset) {
        this.time = _time;
        this.offset = _offset;
    }
}
