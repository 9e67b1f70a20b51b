package unnamed;

/**
 * Interface which gives an update method
 */
public interface Updatable {
	/**
	 * Called to refresh the implementer's state.
	 */
	public void update();

}
