/*
 * Each press turns the cursor's world position into a geographic point, asks for a name and adds a
 * waypoint with it to the session; a red cross follows the mouse inside the map.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;

import javax.swing.JOptionPane;

/**
 * Mode 18 "create waypoint": a click adds a named waypoint at the cursor.
 */
public final class WaypointTool extends MapTool {
	private int count = 0;

	public WaypointTool(RegattaMapPanel panel) {
		super(panel);
	}

	public final void onMousePressed() {
		GeoPoint position = panel.dataSource.translate(panel.worldX, panel.worldY, 0.0);
		// The proposed name counts accepted waypoints: after two, it is WP3.
		String name = JOptionPane.showInputDialog(null, Messages.getString("newName"), "WP" + (count + 1));
		// A cancelled or empty name adds nothing and leaves count unchanged.
		if (name == null || name.length() == 0)
			return;
		count++;
		panel.session.addItem(new Waypoint(position, name));
		panel.repaint();
	}

	public final void paint(Graphics2D g, Dimension size, RegattaMapPanel map) {
		super.paint(g, size, map);
		if (panel.mouseInside)
			drawCross(Color.RED, g, panel.mouseX, panel.mouseY);
	}

	public final String toString() {
		return Messages.getString("createWPNoHtml");
	}
}
