/*
 * Wind-axis buoy on side 0, named from the localised "upwindBuoy" string.
 */
package unnamed;

public final class UpwindBuoy extends WindAxisBuoy {
	public UpwindBuoy(GeoPoint parent, WindModel model) {
		super(parent, model);
	}
	public final String getTypeName() { return Messages.getString("upwindBuoy"); }
	public final int getSide() { return 0; }
}
