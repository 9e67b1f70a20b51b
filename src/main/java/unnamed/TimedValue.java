package unnamed;

/**
 * A cell of the regatta step table: the time taken and the distance sailed between two marks,
 * with the average speed. A negative duration means the step was not reached (empty cell).
 */
public final class TimedValue implements Comparable {

    public long duration;

    public double distance;

    public TimedValue(long duration, double distance) {
        this.duration = duration;
        this.distance = distance;
    }

    public String toString() {
        if (duration < 0)
            return "";
        String text = TimeFormat.formatDuration(duration) + "\n" + DistanceFormatter.formatDistance(distance);
        if (duration > 0)
            // m/ms to knots
            text += "\n" + NumberFormats.twoDecimals.format(distance / duration * 1000.0 * 1.9438444924406046) + " kts";
        return text;
    }

    /** Shorter durations first, steps not reached last. */
    public int compareTo(Object o) {
        long other = ((TimedValue) o).duration;
        if (duration < 0 || other < 0)
            return (duration < 0 ? 1 : 0) - (other < 0 ? 1 : 0);
        return duration < other ? -1 : (duration > other ? 1 : 0);
    }
}
