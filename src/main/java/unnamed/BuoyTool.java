package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;

/**
 * Modes 12 to 15: a click adds a buoy at the cursor, of the kind given by the slot
 * (0 upwind, 1 downwind, 2 port, 3 starboard, as on the tool bar).
 */
public final class BuoyTool extends MapTool {
	/**
	 * Indexed by slot, so the order must match the switch cases in onMousePressed.
	 */
	private static final String[] names = { "addUpwindBuoyMarkNoHtml", "addDownwindBuoyMarkNoHtml",
			"addPortBuoyMarkNoHtml", "addStarboardBuoyMarkNoHtml" };

	private int slot;

	public BuoyTool(RegattaMapPanel panel, int slot) {
		super(panel);
		this.slot = slot;
	}

	public final void onMousePressed() {
		// The world cursor position becomes a geographic point at zero elevation.
		GeoPoint position = panel.dataSource.translate(panel.worldX, panel.worldY, 0.0);
		Buoy buoy = null;
		switch (slot) {
			case 0:
				buoy = new UpwindBuoy(position, panel.session.windModel);
				break;
			case 1:
				buoy = new DownwindBuoy(position, panel.session.windModel);
				break;
			case 2:
				buoy = new PortBuoy(position, panel.session.windModel);
				break;
			case 3:
				buoy = new StarboardBuoyMark(position, panel.session.windModel);
				break;
		}
		panel.session.addItem(buoy);
		panel.repaint();
	}

	public final void paint(Graphics2D g, Dimension size, RegattaMapPanel map) {
		super.paint(g, size, map);
		if (panel.mouseInside)
			drawCross(Color.ORANGE, g, panel.mouseX, panel.mouseY);
	}

	public final String toString() {
		// slot must be 0..3, or the array lookup throws.
		return Messages.getString(names[slot]);
	}
}
