package unnamed;

/**
 * Filter based on the average speed of a point.
 */
public final class SpeedOverFilter extends ThresholdFilter {

    public SpeedOverFilter(double value) {
        super(value);
    }

    /**
     * Check whether given point's speed in knots is at or below the threshold.
     */
    public final boolean accepts(TrackPoint point) {
        // Converts metres per second to knots. A speed equal to the threshold is accepted. For
        // example, 5 m/s ≈ 9.72 knots.
        if (point.averageSpeed * 1.9438444924406046 <= value)
            return true;

        return false;
    }

    public final boolean isRepeated() {
        return true;
    }

}
