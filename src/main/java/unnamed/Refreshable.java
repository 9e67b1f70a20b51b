package unnamed;

/**
 * Something that can be refreshed
 */
public interface Refreshable {
    /**
     * Refresh the object
     */
    void refresh();
}
