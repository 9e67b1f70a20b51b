package unnamed;

/**
 * Marker for the objects that hold the display state of one track.
 */
public interface StateHolder {
}
