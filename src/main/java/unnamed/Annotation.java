package unnamed;

/**
 * A timestamped note of the log (gpsarPro:annotation in GPX files).
 */
public final class Annotation {
    public long timestamp;
    public String text;

    public Annotation(long timestamp, String text) {
        this.timestamp = timestamp;
        this.text = text;
    }
}
