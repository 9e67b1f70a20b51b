/*
 * Checks background map images in the model's map layer: loading and saving .maps files, creating
 * a map over the tracks and calibrating it by dragging its two marks, and fetching OpenStreetMap
 * tiles and Google static maps through an HTTP proxy. Once for the class, a tile server process is
 * started on a free port and set as the proxy through the proxy dialog; it is stopped and the
 * proxy cleared at the end. Images arrive on download threads, so await polls the map layer until
 * the expected count is reached. assertMap compares each image's size, its two anchor pixels and
 * their longitudes and latitudes, some of them worked out here with the slippy-map tile formulas.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.beldetec.core.gui.GUIApplet;
import com.beldetec.core.main.GpsarPro;

/**
 * Background maps: .maps load and save, Create map and its calibration (modes 1 and 2), OpenStreetMap and Google
 * images from the tile-server stand-in (stubs/TileServer.java) reached through Settings > Proxy, auto-mapping.
 */
public class MapsTest {

	/**
	 * One tolerance serves anchor pixels and degrees alike.
	 */
	private static final double EPS = 1e-9;
	/**
	 * Matches the tile URL kept as an image's label and captures the zoom, x and y.
	 */
	private static final Pattern OSM = Pattern.compile("http://a\\.tile\\.openstreetmap\\.org/(\\d+)/(\\d+)/(\\d+)\\.png");
	private static Process tileServer;
	/**
	 * The port is kept as text because it is typed into the proxy dialog.
	 */
	private static String port;

	@BeforeClass
	public static void startTileServer() throws IOException {
		// English messages make the OK button text and the alert prefixes match.
		Messages.setLocale(Locale.ENGLISH);
		// Binding port 0 lets the system choose a free port; the socket is closed before the
		// server opens that port.
		try (ServerSocket free = new ServerSocket(0)) {
			port = String.valueOf(free.getLocalPort());
		}
		// The server source is run with the running Java; the shutdown hook stops the process even
		// if the class teardown does not run.
		tileServer = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/TileServer.java", port)
				.redirectErrorStream(true).start();
		Runtime.getRuntime().addShutdownHook(new Thread(tileServer::destroy));
		BufferedReader out = new BufferedReader(new InputStreamReader(tileServer.getInputStream()));
		// Reading the first line blocks until the server reports it is listening, so no test
		// starts earlier.
		String first = out.readLine();
		assertTrue("tile server: " + first, first != null && first.startsWith("TileServer listening"));
		// The rest of the output is read and thrown away so the child process never blocks on a
		// full pipe.
		Thread drain = new Thread(() -> {
			try {
				while (out.readLine() != null) {
				}
			} catch (IOException e) {
			}
		});
		// As a daemon, the reader does not keep the test JVM alive.
		drain.setDaemon(true);
		drain.start();
		setProxy("localhost", port);
	}

	@AfterClass
	public static void stopTileServer() {
		tileServer.destroy();
		setProxy("", "");
	}

	/** Settings > Proxy: types host and port and presses OK. */
	private static void setProxy(String host, String port) {
		ProxySettingsDialog dialog = new ProxySettingsDialog(null);
		// The first two text fields are taken as host and port, and every button whose text is the
		// OK label is clicked.
		List<JTextField> fields = all(dialog, JTextField.class);
		fields.get(0).setText(host);
		fields.get(1).setText(port);
		for (AbstractButton b : all(dialog, AbstractButton.class))
			if (b.getText().equals(Messages.getString("okButton")))
				b.doClick();
		dialog.dispose();
	}

	@Test
	public void proxySettingsAreKeptAndAppliedAtStart() {
		// The earlier setProxy kept the host in the preferences.
		assertEquals("localhost", MainWindow.prefs.get("proxyHost", null));
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		// Building the dialog applies the kept settings to the http.proxy system properties.
		new ProxySettingsDialog(null).dispose(); // built by the main window at start
		assertEquals("localhost", System.getProperty("http.proxyHost"));
		assertEquals(port, System.getProperty("http.proxyPort"));

		// An empty host clears the property; the local proxy is then set again for the other
		// tests.
		setProxy("", "");
		assertEquals(null, System.getProperty("http.proxyHost"));
		setProxy("localhost", port);
	}

	@Test
	public void mapsFileWithTwoImagesLoadsBothAtTheirCalibration() {
		Fixtures fx = new Fixtures();
		fx.controller.mapOverlayLoader.onFileChosen(Fixtures.files("maps/two.maps", "maps/harbour.jpg"));
		List<ImageOverlay> maps = maps(fx);
		assertEquals(2, maps.size());
		// Arguments: image size, the anchor pixels (left, top) and (right, bottom), then each
		// anchor's longitude and latitude.
		assertMap(maps.get(0), 120, 80, 10, 40, 110, 40, -4.499, 48.3925, -4.481, 48.3925);
		// The second map is a 256-pixel image anchored at mid-height on its left and right edges,
		// the same layout the tile tests expect.
		assertMap(maps.get(1), 256, 256, 0, 128, 256, 128, -4.493408, 48.390914, -4.487915, 48.390914);
	}

	@Test
	public void savedMapsLoadBackWithTheSameCalibration() {
		Fixtures fx = new Fixtures();
		File maps = Fixtures.files("maps/two.maps", "maps/harbour.jpg");
		fx.controller.mapOverlayLoader.onFileChosen(maps);
		File copy = new File(maps.getParentFile(), "copy.maps");
		fx.controller.htmlExporter.onFileChosen(copy); // Maps > Save maps
		fx.controller.showMapPanel(); // Maps > Clear maps
		assertEquals(0, maps(fx).size());

		fx.controller.mapOverlayLoader.onFileChosen(copy);
		List<ImageOverlay> back = maps(fx);
		assertEquals(2, back.size());
		assertMap(back.get(0), 120, 80, 10, 40, 110, 40, -4.499, 48.3925, -4.481, 48.3925);
		// the downloaded image was saved beside the .maps and is read from there
		assertTrue(new File(maps.getParentFile(), "copy2.gif").isFile());
		// The second map, read back from its saved file, has no label.
		assertEquals(null, back.get(1).label);
		assertMap(back.get(1), 256, 256, 0, 128, 256, 128, -4.493408, 48.390914, -4.487915, 48.390914);
	}

	@Test
	public void blankLinesBetweenMapsEntriesAreSkipped() throws Exception {
		Fixtures fx = new Fixtures();
		File two = Fixtures.files("maps/two.maps", "maps/harbour.jpg"), maps = new File(two.getParentFile(), "blank.maps");
		String text = new String(Files.readAllBytes(two.toPath()), "ISO-8859-1");
		// Adds a blank first line and a line holding one space after the first entry's -4.481
		// line, in the same ISO-8859-1 encoding it was read in.
		Files.write(maps.toPath(), ("\n" + text.replace("-4.481\n", "-4.481\n \n")).getBytes("ISO-8859-1"));
		fx.controller.mapOverlayLoader.onFileChosen(maps); // Maps > Load maps
		// Loading twice, from the file and from its URL, gives four maps; indices 1 and 3 are the
		// second entry of each load.
		fx.controller.mapOverlayLoader.load(maps.toURI().toURL()); // the applet's load=blank.maps
		List<ImageOverlay> loaded = maps(fx);
		assertEquals(4, loaded.size());
		for (int i = 0; i < 4; i += 2)
			assertMap(loaded.get(i + 1), 256, 256, 0, 128, 256, 128, -4.493408, 48.390914, -4.487915, 48.390914);
	}

	@Test
	public void osmTilesCoverTheTrackPoints() {
		Fixtures fx = new Fixtures();
		fx.load(fx.controller.gpxReader, "tracks/lshape.gpx");
		// Size 3 of the OSM menu sets the zoom read next.
		select(fx, "osmSize3");
		int z = fx.controller.getOsmZoom();
		Set<String> expected = new TreeSet<String>();
		Track track = fx.track(0);
		// One expected tile for each distinct tile that holds a track point, numbered with the
		// formulas below.
		for (int i = 0; i < track.getPointCount(); i++)
			expected.add(z + "/" + tileX(track.getPoint(i).x, z) + "/" + tileY(track.getPoint(i).y, z));
		assertEquals(7, expected.size()); // two tiles down the L, five along its foot

		fx.controller.reloadOsmTiles(false); // OpenStreetMap > tiles under the tracks
		Set<String> got = new TreeSet<String>();
		for (ImageOverlay tile : await(fx, expected.size())) {
			Matcher m = OSM.matcher(tile.label);
			assertTrue(tile.label, m.matches());
			int tz = Integer.parseInt(m.group(1)), x = Integer.parseInt(m.group(2)), y = Integer.parseInt(m.group(3));
			got.add(tz + "/" + x + "/" + y);
			// Each tile is anchored at mid-height on its west and east edges; mid-height is y +
			// 0.5 in tile units.
			assertMap(tile, 256, 256, 0, 128, 256, 128, lon(x, tz), lat(y + 0.5, tz), lon(x + 1, tz), lat(y + 0.5, tz));
		}
		assertEquals(expected, got);

		fx.controller.showMapPanel();
		// Asking for the whole box gives one more tile across and one more down than the tiles
		// under the points.
		fx.controller.reloadOsmTiles(true); // the whole box: 5 x 3 tiles
		assertEquals(15, await(fx, 15).size());

		fx.controller.showMapPanel();
		fx.controller.setOsmSize("osmSize1"); // zoom 18: the box needs more tiles than allowed
		// Over the limit there is exactly one alert and no tile is added.
		List<String> messages = Dialogs.messagesOf(() -> fx.controller.reloadOsmTiles(true));
		assertEquals(1, messages.size());
		assertTrue(messages.get(0), messages.get(0).startsWith(Messages.getString("maxPavementAlert")));
		assertEquals(0, maps(fx).size());
	}

	@Test
	public void googleMapComesWithTheSpanAsked() {
		Fixtures fx = new Fixtures();
		fx.load(fx.controller.gpxReader, "tracks/sample.gpx");
		// Size 3 asks for a span of 0.05 degrees.
		select(fx, "googleSize3"); // span 0.05 degrees
		select(fx, "googleTypeTerrain");
		fx.controller.reloadGoogleTiles(); // Google > map the tracks
		ImageOverlay map = await(fx, 1).get(0);
		// The label is the static map URL: centre latitude and longitude, the span, a 512-pixel
		// size and the map type.
		Matcher m = Pattern.compile("http://maps\\.google\\.com/staticmap\\?center=([-0-9.]+),([-0-9.]+)"
				+ "&span=0\\.05,0\\.05&size=512x512&maptype=terrain&key=MAPS_API_KEY").matcher(map.label);
		assertTrue(map.label, m.matches());
		double lat = Double.parseDouble(m.group(1)), lon = Double.parseDouble(m.group(2));
		// The anchors lie 0.045 degrees of longitude either side of the centre, which is 0.9 times
		// the 0.05 span.
		assertMap(map, 512, 512, 0, 256, 512, 256, lon - 0.045, lat, lon + 0.045, lat);
		// the grid cell of the track's points: 0.9 x span on each side, 0.6 of that north and south
		assertTrue(map.cornerA.x <= -4.49 + EPS && map.cornerB.x > -4.489 && Math.abs(lat - 48.39) <= 0.027 + EPS);
	}

	@Test(timeout = 30000)
	public void createMapIsPlacedOverTheTracksThenCalibratedByDragging() throws Exception {
		Fixtures fx = new Fixtures();
		// The window is built with the reserved flag set.
		MainWindow window = window(fx, true);
		try {
			// no track yet: Create map and the tile clicks (OSM, Google) ask for one
			int mode = fx.controller.getMode2D();
			for (String item : new String[] { "createMap", "addOsm", "addGoogle" })
				assertEquals(item, Arrays.asList(Messages.getString("unpositionned")),
						Dialogs.messagesOf(() -> menuItem(window, item).doClick()));
			assertEquals(mode, fx.controller.getMode2D());
			assertEquals(0, maps(fx).size());

			fx.load(fx.controller.gpxReader, "tracks/lshape.gpx");
			// Queues harbour.jpg as the file the next chooser returns.
			Dialogs.choose(Fixtures.file("maps/harbour.jpg"));
			menuItem(window, "createMap").doClick();
			ImageOverlay map = maps(fx).get(0);
			// a tenth of the image in from each side on the tracks' west and east edges, at mid-height
			assertMap(map, 120, 80, 12, 40, 108, 40, -4.5, 48.395, -4.48, 48.395);

			RegattaMapPanel panel = all(window, RegattaMapPanel.class).get(0);
			// The panel is painted once on the event thread before its mapLayers are read.
			SwingUtilities.invokeAndWait(() -> panel.paintImmediately(0, 0, panel.getWidth(), panel.getHeight()));
			DraggableHandle handle = (DraggableHandle) panel.mapLayers.get(0);

			menuItem(window, "moveMap").doClick(); // mode 2: the image point under the mark follows it
			// This is the start mark's screen x before the drag; afterwards it must lie 40 pixels
			// to the right, within one pixel.
			int x = panel.toScreenX(handle.startPoint.getX(), handle.startPoint.getY());
			drag(panel, handle.startPoint, 40, 25);
			assertEquals(x + 40, panel.toScreenX(handle.startPoint.getX(), handle.startPoint.getY()), 1);
			// In mode 2 the anchor pixels stay at (12, 40), the start corner's coordinates follow
			// the mark, and the far corner keeps -4.48.
			assertEquals(12, map.left, EPS);
			assertEquals(40, map.top, EPS);
			assertEquals(handle.startPoint.getX(), panel.dataSource.project(map.cornerA).getX(), 1e-6);
			assertEquals(-4.48, map.cornerB.x, EPS);

			menuItem(window, "movePoints").doClick(); // mode 1: the mark moves over the image, which stays
			// Where image pixels (0, 0) and (120, 80) lie on the plane before the end mark moves.
			double[] corners = { pixelX(handle, 0, 0), pixelY(handle, 0, 0), pixelX(handle, 120, 80), pixelY(handle, 120, 80) };
			double lonA = map.cornerA.x;
			drag(panel, handle.endPoint, -30, 10);
			// After the end mark moves by (-30, 10) screen pixels, its anchor pixel moves left and
			// down and its longitude falls, while the image's corners stay within 0.01.
			assertTrue(map.right + " " + map.bottom, map.right < 107 && map.bottom > 40.5);
			assertTrue(map.cornerB.x < -4.48);
			assertEquals(lonA, map.cornerA.x, EPS);
			double[] after = { pixelX(handle, 0, 0), pixelY(handle, 0, 0), pixelX(handle, 120, 80), pixelY(handle, 120, 80) };
			for (int i = 0; i < 4; i++)
				assertEquals(corners[i], after[i], 0.01);
		} finally {
			window.dispose();
		}
	}

	@Test(timeout = 30000)
	public void autoMappingLoadsTheTilesOfNewTracksThroughTheAppletScript() {
		// The preference and the code base are set before the window is built, and the finally
		// block restores them.
		MainWindow.prefs.putBoolean("autoMapping", true);
		GUIApplet.codeBase = "http://gpsarpro.example/applet/";
		Fixtures fx = new Fixtures();
		MainWindow window = window(fx, false);
		try {
			select(fx, "osmSize4"); // the tiles come at the zoom chosen in the OSM size menu
			fx.load(fx.controller.gpxReader, "tracks/lshape.gpx");
			// Zoom 15 is param1; the tile's x and y are param2 and param3.
			Pattern script = Pattern.compile("http://gpsarpro\\.example/applet//testCurl\\.php\\?param1=15&param2=(\\d+)&param3=(\\d+)");
			for (ImageOverlay tile : await(fx, 6)) { // 3 x 2 tiles
				Matcher m = script.matcher(tile.label);
				assertTrue(tile.label, m.matches());
				int x = Integer.parseInt(m.group(1)), y = Integer.parseInt(m.group(2));
				assertMap(tile, 256, 256, 0, 128, 256, 128, lon(x, 15), lat(y + 0.5, 15), lon(x + 1, 15), lat(y + 0.5, 15));
			}
			fx.load(fx.controller.gpxReader, "tracks/sample.gpx"); // within the tiles already there
			// Nothing new arrives: after await's extra wait the count is still six.
			assertEquals(6, await(fx, 6).size());
		} finally {
			window.dispose();
			MainWindow.prefs.remove("autoMapping");
			MainWindow.prefs.remove("osmSizePref");
			GUIApplet.codeBase = null;
		}
	}

	// --- helpers ---

	private static MainWindow window(Fixtures fx, boolean reserved) {
		// The main window's first view is the UTM 2D map.
		MainWindow.prefs.put("window0", "2D - UTM Projection");
		// The flag is set only while the window is built and is reset even if the constructor
		// throws.
		GpsarPro.reserved = reserved;
		try {
			return new MainWindow(fx.controller, fx.clock);
		} finally {
			GpsarPro.reserved = false;
		}
	}

	/** Picks a radio item of the OSM / Google menus, which the controller listens to. */
	private static void select(Fixtures fx, String name) {
		// The item is in no menu; the controller gets only the action event built from it.
		JRadioButtonMenuItem item = new JRadioButtonMenuItem(name);
		item.setName(name);
		fx.controller.actionPerformed(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, name));
	}

	private static AbstractButton menuItem(MainWindow window, String name) {
		for (int i = 0; i < window.getJMenuBar().getMenuCount(); i++) {
			AbstractButton b = inMenu(window.getJMenuBar().getMenu(i), name);
			if (b != null)
				return b;
		}
		throw new AssertionError("no menu item " + name);
	}

	private static AbstractButton inMenu(JMenu menu, String name) {
		for (Component c : menu.getMenuComponents()) {
			if (name.equals(c.getName()) && c instanceof AbstractButton)
				return (AbstractButton) c;
			// A submenu that holds the item is searched a second time to return the match.
			if (c instanceof JMenu && inMenu((JMenu) c, name) != null)
				return inMenu((JMenu) c, name);
		}
		return null;
	}

	private static <T> List<T> all(Container root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component c : root.getComponents()) {
			// Keeps only components whose showing state matches the root's, so the fields of a
			// dialog never shown still count, but the hidden parts of a shown window do not.
			if (type.isInstance(c) && c.isShowing() == root.isShowing())
				found.add(type.cast(c));
			if (c instanceof Container)
				found.addAll(all((Container) c, type));
		}
		return found;
	}

	private static void drag(RegattaMapPanel panel, Position mark, int dx, int dy) throws Exception {
		// The whole gesture runs in one event-thread task, with five dragged steps of a fifth
		// each: for dx 40 they go to x + 8, + 16, up to + 40.
		SwingUtilities.invokeAndWait(() -> {
			int x = panel.toScreenX(mark.getX(), mark.getY()), y = panel.toScreenY(mark.getX(), mark.getY());
			mouse(panel, MouseEvent.MOUSE_ENTERED, x, y);
			mouse(panel, MouseEvent.MOUSE_MOVED, x, y);
			mouse(panel, MouseEvent.MOUSE_PRESSED, x, y);
			for (int i = 1; i <= 5; i++)
				mouse(panel, MouseEvent.MOUSE_DRAGGED, x + dx * i / 5, y + dy * i / 5);
			mouse(panel, MouseEvent.MOUSE_RELEASED, x + dx, y + dy);
		});
	}

	private static void mouse(RegattaMapPanel panel, int id, int x, int y) {
		// Moves and entered events use no button; presses and drags carry the button-1 mask, and
		// the release names button 1 without it.
		int button = id == MouseEvent.MOUSE_MOVED || id == MouseEvent.MOUSE_ENTERED ? MouseEvent.NOBUTTON : MouseEvent.BUTTON1;
		int mods = button == MouseEvent.NOBUTTON || id == MouseEvent.MOUSE_RELEASED ? 0 : MouseEvent.BUTTON1_DOWN_MASK;
		panel.dispatchEvent(new MouseEvent(panel, id, System.currentTimeMillis(), mods, x, y, 1, false, button));
	}

	/** Where an image pixel lies on the projected plane: the similarity set by the two marks (image y downward). */
	private static double[] place(DraggableHandle h, double px, double py) {
		// Treats plane points as complex numbers: k = (end - start) / q, then pixel offset r maps
		// to start + r·k. Anchors from pixel 0 to 100 at one height, with start (0, 0) and end
		// (200, 0), give k = 2, so pixel (50, top) goes to (100, 0).
		double sx = h.startPoint.getX(), sy = h.startPoint.getY(), ex = h.endPoint.getX(), ey = h.endPoint.getY();
		// Image y is negated so that downward in the image becomes upward on the plane.
		double qx = h.sprite.right - h.sprite.left, qy = -(h.sprite.bottom - h.sprite.top);
		double rx = px - h.sprite.left, ry = -(py - h.sprite.top);
		double ax = ex - sx, ay = ey - sy, n = qx * qx + qy * qy;
		double kx = (ax * qx + ay * qy) / n, ky = (ay * qx - ax * qy) / n; // (e - s) / q
		return new double[] { sx + rx * kx - ry * ky, sy + rx * ky + ry * kx };
	}

	private static double pixelX(DraggableHandle h, double px, double py) {
		return place(h, px, py)[0];
	}

	private static double pixelY(DraggableHandle h, double px, double py) {
		return place(h, px, py)[1];
	}

	private static List<ImageOverlay> maps(Fixtures fx) {
		List<ImageOverlay> maps = new ArrayList<ImageOverlay>();
		// The layer is copied before iterating because download threads add to it meanwhile.
		for (Object o : new ArrayList<Object>(fx.model.getLayer("map").items))
			maps.add((ImageOverlay) o);
		return maps;
	}

	/** The map images, once the download threads have added the count expected (and no more came). */
	private static List<ImageOverlay> await(Fixtures fx, int count) {
		try {
			// Waits up to 15 s for the count, then 150 ms more, so images beyond the count still
			// arrive in time to fail the assertion.
			long end = System.currentTimeMillis() + 15000;
			while (maps(fx).size() < count && System.currentTimeMillis() < end)
				Thread.sleep(50);
			Thread.sleep(150);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		List<ImageOverlay> maps = maps(fx);
		assertEquals(count, maps.size());
		return maps;
	}

	private static void assertMap(ImageOverlay map, int width, int height, double left, double top, double right,
			double bottom, double lonA, double latA, double lonB, double latB) {
		assertEquals(width, map.image.getIconWidth());
		assertEquals(height, map.image.getIconHeight());
		assertEquals(left, map.left, EPS);
		assertEquals(top, map.top, EPS);
		assertEquals(right, map.right, EPS);
		assertEquals(bottom, map.bottom, EPS);
		assertEquals(lonA, map.cornerA.x, EPS);
		assertEquals(latA, map.cornerA.y, EPS);
		assertEquals(lonB, map.cornerB.x, EPS);
		assertEquals(latB, map.cornerB.y, EPS);
	}

	// the OSM tile numbering (slippy map tiles), written here from its definition
	private static int tileX(double lon, int z) {
		// Zoom 1 and longitude 0 give floor(180 / 360 × 2) = 1.
		return (int) Math.floor((lon + 180) / 360 * (1 << z));
	}

	private static int tileY(double lat, int z) {
		double r = Math.toRadians(lat);
		// At latitude 0, log(tan 0 + 1 / cos 0) = 0, so y = 2^z / 2, the middle row.
		return (int) Math.floor((1 - Math.log(Math.tan(r) + 1 / Math.cos(r)) / Math.PI) / 2 * (1 << z));
	}

	private static double lon(int x, int z) {
		// Inverse of tileX: the longitude of tile x's west edge.
		return x * 360.0 / (1 << z) - 180;
	}

	private static double lat(double y, int z) {
		// Inverse of tileY; a fractional y such as y + 0.5 gives the latitude halfway down a tile
		// in Mercator terms.
		return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / (1 << z)))));
	}
}
