package unnamed;

/**
 * Marker for the objects that notify listeners of their changes.
 */
public interface ChangeSource {
}
