package unnamed;

/**
 * A model element shown on the map that tells its change listeners when it changes.
 */
public class MapElement extends StateNotifier {
	/**
	 * Adds nothing to StateNotifier; the type only marks map elements.
	 */
	public MapElement() {
		super();
	}
}
