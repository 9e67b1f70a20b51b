/*
 * Lets the user place a static map image on the regatta map: while the mouse moves it outlines in
 * orange the area a map request would cover around the cursor, and a press builds the request URL
 * and adds an image overlay to the session. onMouseMoved stores the four edge points and their
 * projections, and paint reads those fields, so nothing is drawn before the first move.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.net.MalformedURLException;
import java.net.URL;

public final class MapBoundsOverlay extends MapTool {

	private GeoPoint westPoint = null;
	private GeoPoint eastPoint = null;
	private GeoPoint northPoint = null;
	private GeoPoint southPoint = null;
	
	/**
	 * Projected positions of the four edge points, refreshed on every move and read by paint.
	 */
	private Position westScreen;
	private Position eastScreen;
	private Position northScreen;
	private Position southScreen;
	private MapController controller; 

	public MapBoundsOverlay(RegattaMapPanel panel) {
		super(panel);
		controller = panel.mapState;
	}

	public final void onMouseReleased() {	
	}

	public final String toString() {
		return Messages.getString("addGoogleMap");
	}

	public final void onMouseMoved() {
		GeoPoint cursor = panel.cursorState;

		double span = controller.getGoogleSpan();
		// The box reaches 0.9 of the span east and west and 0.65 of that north and south; with a
		// span of 0.01 that is ±0.009 in x and ±0.00585 in y.
		westPoint = new GeoPoint(cursor.x - span * 0.9, cursor.y, 0);
		eastPoint = new GeoPoint(cursor.x + span * 0.9, cursor.y, 0);
		northPoint = new GeoPoint(cursor.x, cursor.y + span * 0.9 * 0.65, 0);
		southPoint = new GeoPoint(cursor.x, cursor.y - span * 0.9 * 0.65, 0);

		westScreen = panel.dataSource.project(westPoint);
		eastScreen = panel.dataSource.project(eastPoint);
		northScreen = panel.dataSource.project(northPoint);
		southScreen = panel.dataSource.project(southPoint);

		panel.repaint();
	}

	public final void onMousePressed() {
		GeoPoint cursor = panel.cursorState;
		double offset = 0, precision =  Math.max(12 / 1000.0, 0.01);

		double span = controller.getGoogleSpan();
		double ncentre = cursor.y;
		double ecentre = cursor.x;

		// The coordinates get six decimals and any comma is turned into a dot, so a formatter that
		// writes a decimal comma still yields a valid query value.
		String ecentreString = NumberFormats.sixDecimals.format(ecentre); 
		String ncentreString = NumberFormats.sixDecimals.format(ncentre); 
		URL url;
		try {
			url = new URL("http://maps.google.com/staticmap?center="+
					ncentreString.replace(',', '.')+","+
					ecentreString.replace(',', '.')+
					"&span="+span+","+span+
					"&size="+512+"x"+512+
					"&maptype="+controller.getGoogleType()+
					"&key=MAPS_API_KEY");

			// Same east and west edges as the outline drawn in onMouseMoved, so the overlay lines
			// up with what the user saw.
			GeoPoint west = new GeoPoint(cursor.x - span * 0.9, cursor.y, 0);
			GeoPoint east = new GeoPoint(cursor.x + span * 0.9, cursor.y, 0);
			// The overlay is built and added on a new thread so the mouse handler returns at once;
			// a malformed URL is only printed and no overlay is added.
			new Thread() {
				public final void run() {
					ImageOverlay im = new ImageOverlay(url, 0, 256, 512, 256, west, east, 50);
					im.label = url.toString();
					panel.session.addItem(im);
				}
			}.start();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	public final void paint(Graphics2D g2d, Dimension size, RegattaMapPanel panel) {

		// Nothing is drawn before the first mouse move or while the mouse is outside the panel.
		if (westPoint == null)	return;
		if(!this.panel.mouseInside) return;
		g2d.setColor(Color.ORANGE);
		g2d.setStroke(GraphStyles.thickStroke);
		g2d.setComposite(GraphStyles.COMPOSITE_STRONG);

		// Each edge takes x from the east or west projection and y from the north or south one,
		// forming an axis-aligned rectangle.
		g2d.drawLine(this.panel.toScreenX(westScreen.getX(), westScreen.getY()), this.panel.toScreenY(northScreen.getX(), northScreen.getY()),
				this.panel.toScreenX(eastScreen.getX(), eastScreen.getY()), this.panel.toScreenY(northScreen.getX(), northScreen.getY()));
		g2d.drawLine(this.panel.toScreenX(westScreen.getX(), westScreen.getY()), this.panel.toScreenY(southScreen.getX(), southScreen.getY()),
				this.panel.toScreenX(eastScreen.getX(), eastScreen.getY()), this.panel.toScreenY(southScreen.getX(), southScreen.getY()));
		g2d.drawLine(this.panel.toScreenX(westScreen.getX(), westScreen.getY()), this.panel.toScreenY(northScreen.getX(), northScreen.getY()),
				this.panel.toScreenX(westScreen.getX(), westScreen.getY()), this.panel.toScreenY(southScreen.getX(), southScreen.getY()));
		g2d.drawLine(this.panel.toScreenX(eastScreen.getX(), eastScreen.getY()), this.panel.toScreenY(northScreen.getX(), northScreen.getY()),
				this.panel.toScreenX(eastScreen.getX(), eastScreen.getY()), this.panel.toScreenY(southScreen.getX(), southScreen.getY()));
		// Restores the thin stroke so later painters do not inherit the thick one.
		g2d.setStroke(GraphStyles.thinStroke);
	}
}
