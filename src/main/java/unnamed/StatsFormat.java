package unnamed;

/**
 * Placeholder built by StatsPanel before its summary rows; it holds no state.
 */
public final class StatsFormat {
}
