/*
 * Callback that receives a MapController when route data arrives.
 */
package unnamed;

public interface DataListener {
	public void onRouteData(MapController route);
}
