package unnamed;

/**
 * Notified when a projected layer of the map changed and must be redrawn.
 */
public interface MapLayerListener {

    public void onChanged();
}
