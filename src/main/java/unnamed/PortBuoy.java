/*
 * Wind-axis buoy on side 1, named from the localised "portBuoy" string.
 */
package unnamed;

public final class PortBuoy extends WindAxisBuoy {
	public PortBuoy(GeoPoint parent, WindModel model) {
		super(parent, model);
	}
	public final String getTypeName() { return Messages.getString("portBuoy"); }
	public final int getSide() { return 1; }
}
