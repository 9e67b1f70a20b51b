/*
 * Drives the 2D map panel from the track view factory with synthetic mouse events sent on the
 * Swing event thread, then checks the model, the track painter, the painted pixels or the painted
 * strings. Before each test, buildMapWithTrack sets the track options, builds the panel in a shown
 * frame, loads the sample track and waits until the view has slid to the middle of the data
 * bounds, so the pixels that screen() computes hold still. Modes are switched through the
 * controller, and drag() sends a move, a press, optional drags and a release, so each mode tool
 * sees a whole gesture. Every Swing access goes through onEdt, which rethrows the task's failure
 * on the test thread.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.InvocationTargetException;
import java.text.NumberFormat;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The 2D map as TrackViewFactory builds it, with the sample track loaded, driven by mouse events on the panel. */
public class MapModesTest {

	/**
	 * Model, clock and controller of the program under test, made anew before each test so no test
	 * sees another's marks or tracks.
	 */
	private Fixtures fx;
	private RegattaMapPanel map;
	private JFrame frame;

	@Before
	public void buildMapWithTrack() throws Exception {
		fx = new Fixtures();
		// The options and the speed colour frame are set in the same event-thread task that builds
		// the views, before the factory is created.
		onEdt(() -> {
			fx.controller.colorSpeed = false; // Track settings: one colour per track, whole track shown
			fx.controller.trackLaunching = 1;
			fx.controller.focused = false;
			// MainWindow builds these before the views: the speed colours and the regatta ranking (model.contest)
			fx.controller.speedColorsFrame = new SpeedColorsFrame();
			// The instance is not kept; only its construction is needed here.
			new TrackTablePanel(fx.model, fx.clock);
			RenderChain views = new RenderChain(new TrackViewFactory(new UtmProjection(), fx.model, fx.clock,
					fx.controller, new CoordinateLabels(), new AxisLabels(), "2D - UTM Projection"), null);
			// The first renderer of the chain is the panel every test drives.
			map = (RegattaMapPanel) views.obtainRenderer(0);
			frame = new JFrame();
			frame.getContentPane().add(map, BorderLayout.CENTER);
			// The frame must be shown, because painting, getWidth and getHeight and the
			// showing-window search in erase depend on it; the pixel positions the tests use are
			// meant to lie inside this size.
			frame.setSize(800, 500);
			frame.setVisible(true);
		});
		// Loading runs in its own task, after the frame is shown.
		onEdt(() -> fx.load(fx.controller.gpxReader, "tracks/sample.gpx"));
		// The view slides toward the middle of the data bounds; until it gets there, the screen
		// position of a track point changes from one call to the next.
		settleAt((map.bounds.minX + map.bounds.maxX) / 2, (map.bounds.minY + map.bounds.maxY) / 2);
		// The panel gets an entered event before any test moves the mouse.
		mouse(MouseEvent.MOUSE_ENTERED, 10, 10);
	}

	@After
	public void closeMap() throws Exception {
		onEdt(() -> frame.dispose());
	}

	@Test
	public void trackIsDrawnWhereItsPointsProject() throws Exception {
		Track track = fx.track(0);
		// The grid is off so its lines cannot be taken for track colour in the pixel checks.
		map.grid = false;
		BufferedImage image = new BufferedImage(map.getWidth(), map.getHeight(), BufferedImage.TYPE_INT_RGB);
		onEdt(() -> map.paint(image.createGraphics()));
		// Each point from index 1 on must have, within one pixel, a colour nearer the track's than
		// the background's.
		for (int i = 1; i < track.getPointCount(); i++) {
			Point p = screen(track.getPoint(i));
			assertTrue("point " + i + " at " + p, hasColour(image, p, track.color, map.getBackground()));
		}
		// Forty pixels below point 2 must not show track colour, so the loop cannot pass on an
		// image painted all over.
		Point below = screen(track.getPoint(2));
		below.translate(0, 40);
		assertFalse(hasColour(image, below, track.color, map.getBackground()));
	}

	@Test
	public void distanceMeasureShowsTheLengthBetweenPressAndRelease() throws Exception {
		// Mode 5 measures; the drag is 300 pixels long, from x 150 to x 450.
		mode(5);
		drag(150, 100, 450, 100);
		// cursorState is read after the release for the end point, then after a move back to the
		// press pixel for the start point.
		GeoPoint end = new GeoPoint(map.cursorState);
		mouse(MouseEvent.MOUSE_MOVED, 150, 100);
		GeoPoint start = new GeoPoint(map.cursorState);
		// Expected length is pixels times metres per pixel: at 2 m/px the 300-pixel drag is 600 m,
		// checked to one part in a thousand.
		double metres = 300 * map.getScale();
		assertEquals(start.distanceTo(end), metres, metres / 1000);
		assertTrue(textsOnMap().contains(DistanceFormatter.formatDistance(metres)));
		// the scale label shows the metres per pixel, also when the view is fitted again to the same scale
		onEdt(() -> fx.load(fx.controller.gpxReader, "tracks/sample.gpx"));
		JLabel label = Fixtures.components(map, JLabel.class).stream().filter(l -> l.getText().endsWith(" m/px"))
				.findFirst().get();
		// The label is parsed in the default locale's number format and must be within 0.5 of
		// getScale().
		double shown = NumberFormat.getNumberInstance().parse(label.getText().replace(" m/px", "")).doubleValue();
		assertEquals(map.getScale(), shown, 0.5);
	}

	@Test
	public void dataModeShowsThePointUnderTheMouseAndAClickMovesTheClockThere() throws Exception {
		// Point index 3 is the one whose time must end in second 03, as the pattern below
		// requires.
		Point p3 = screen(fx.track(0).getPoint(3));
		mode(8);
		mouse(MouseEvent.MOUSE_MOVED, p3.x, p3.y);
		String time = Messages.getString("time") + " : ";
		assertTrue(textsOnMap().stream().anyMatch(t -> t.matches(time + "\\d\\d:\\d\\d:03")));
		// Equal press and release pixels make drag send no dragged events, so mode 8 sees a plain
		// click.
		drag(p3.x, p3.y, p3.x, p3.y);
		// After the click the painter's current index is the clicked point.
		assertEquals(3, ((TrackPainter) map.routeOverlays.get(fx.track(0))).currentIndex);
	}

	@Test
	public void marksAndWaypointsArePlacedWhereClicked() throws Exception {
		mode(10); // door: press at one end, release at the other
		drag(100, 80, 200, 80);
		mode(12); // upwind buoy
		drag(300, 80, 300, 80);
		mode(11); // proximity mark: centre, then radius
		drag(400, 80, 460, 80);
		mode(18); // waypoint, named in a box
		// answersOf collects the prompts shown by the naming box during the click; the waypoint
		// then gets the name WP1.
		List<String> asked = Dialogs.answersOf(() -> drag(500, 80, 500, 80));

		// The door, the buoy and the proximity mark go into the steps layer in the order placed;
		// the waypoint goes into a layer of its own.
		List steps = fx.model.getLayer("steps").items;
		assertEquals(3, steps.size());
		DoorLine door = (DoorLine) steps.get(0);
		assertEquals(new Point(100, 80), screen(door.start));
		assertEquals(new Point(200, 80), screen(door.end));
		assertEquals(new Point(300, 80), screen(((UpwindBuoy) steps.get(1)).position));
		ProximityPoint proximity = (ProximityPoint) steps.get(2);
		assertEquals(new Point(400, 80), screen(proximity.center));
		// The radius is the 60-pixel distance from press to release, in metres, within one pixel's
		// worth.
		assertEquals(60 * map.getScale(), proximity.radius, map.getScale());
		assertEquals(Collections.singletonList(Messages.getString("newName")), asked);
		Waypoint waypoint = (Waypoint) fx.model.getLayer("waypoint").items.get(0);
		assertEquals("WP1", waypoint.name);
		assertEquals(new Point(500, 80), screen(waypoint));
	}

	@Test
	public void draggingMovesTheTrackPointAndTheMarkUnderTheMouse() throws Exception {
		Track track = fx.track(0);
		Point before = screen(track.getPoint(2));
		Point neighbour = screen(track.getPoint(3));
		// In mode 4 a 40-pixel drag down from point 2 must move that point only; its neighbour
		// stays where it was.
		mode(4);
		drag(before.x, before.y, before.x, before.y + 40);
		assertEquals(new Point(before.x, before.y + 40), screen(track.getPoint(2)));
		assertEquals(neighbour, screen(track.getPoint(3)));

		mouse(MouseEvent.MOUSE_MOVED, 300, 300);
		// The buoy is placed at the geographic position under pixel (300, 300), so mode 16 can
		// then drag it by (40, 30).
		Buoy buoy = new UpwindBuoy(new GeoPoint(map.cursorState), fx.model.windModel);
		onEdt(() -> fx.model.addItem(buoy));
		mode(16);
		drag(300, 300, 340, 330);
		assertEquals(new Point(340, 330), screen(buoy.position));
	}

	@Test
	public void zoneSelectThenEraseRemovesWhatIsInside() throws Exception {
		Track track = fx.track(0);
		Point p2 = screen(track.getPoint(2)), p3 = screen(track.getPoint(3));
		mouse(MouseEvent.MOUSE_MOVED, p2.x + 20, 100);
		// The zone's centre is 20 pixels right of point 2 at y 100, and its radius is 30 pixels in
		// metres, near the rectangle dragged next.
		EscapeZone zone = new EscapeZone(new GeoPoint(map.cursorState), 30 * map.getScale());
		onEdt(() -> fx.model.addItem(zone));

		mode(7);
		// Mode 7 selects the rectangle from press to release; it reaches 10 pixels beyond points 2
		// and 3 on either side.
		drag(p2.x - 10, 50, p3.x + 10, p3.y + 20);
		assertNotNull(control("buttonSelectedZone"));
		mode(9); // leaving the tool hides its button and the selection
		assertNull(control("buttonSelectedZone"));
		// measureMode holds the active tool; once mode 9 is chosen, the zone tool no longer has an
		// active selection.
		assertFalse(((ZoneSelectTool) map.measureMode).isSelectionActive());
		mode(7); // coming back shows them again

		erase("eraseMarksSelection");
		// The steps layer held only the escape zone in this test.
		assertEquals(0, fx.model.getLayer("steps").items.size());
		erase("eraseTrackpointsSelection");
		// Four points are left, and the longitudes now at indices 1 and 2 show which points were
		// kept.
		assertEquals(4, track.getPointCount());
		assertEquals(-4.4898, track.getPoint(1).x, 1e-9);
		assertEquals(-4.4892, track.getPoint(2).x, 1e-9);
	}

	@Test
	public void marksFollowingTheTrackAreSelectedWhereDrawn() throws Exception {
		Track track = fx.track(0);
		TrackPainter painter = (TrackPainter) map.routeOverlays.get(track);
		// The boat is drawn at the painter's effective index; marks that follow the track are
		// drawn with it, not where they were placed.
		Position boat = painter.pointAt(painter.effectiveIndex());
		int x = map.toScreenX(boat.getX(), boat.getY()), y = map.toScreenY(boat.getX(), boat.getY());
		mouse(MouseEvent.MOUSE_MOVED, x + 200, y + 150); // where they were placed, away from the boat they follow
		for (ProximityPoint mark : new ProximityPoint[] { new ProximityPoint(new GeoPoint(map.cursorState), 10 * map.getScale()),
				new EscapeZone(new GeoPoint(map.cursorState), 10 * map.getScale()) }) {
			// Both marks follow the track, so the 40-pixel box around the boat must select them.
			mark.setFirstTrack(track);
			onEdt(() -> fx.model.addItem(mark));
		}
		mode(7);
		drag(x - 20, y - 20, x + 20, y + 20);
		erase("eraseMarksSelection");
		assertEquals(0, fx.model.getLayer("steps").items.size());
	}

	@Test
	public void centreOnClickMovesTheViewThere() throws Exception {
		mode(9);
		drag(200, 120, 200, 120);
		// After the click, cursorState is the clicked position.
		GeoPoint clicked = new GeoPoint(map.cursorState);
		// worldX and worldY are the centre the view slides toward; settleAt waits until the
		// projection reaches it.
		settleAt(map.worldX, map.worldY);
		assertEquals(new Point(map.getWidth() / 2, map.getHeight() / 2), screen(clicked));
	}

	@Test
	public void aModeAskedForWithNoTrackGivesTheProgramsMessage() throws Exception {
		// A new fixture with no track loaded.
		Fixtures empty = new Fixtures();
		// A one-element array lets the event-thread lambda hand the window back.
		MainWindow[] window = new MainWindow[1];
		onEdt(() -> window[0] = new MainWindow(empty.controller, empty.clock));
		try {
			int mode = empty.controller.getMode2D();
			AbstractButton measure = (AbstractButton) find(window[0], "measureDistance");
			AbstractButton virtualRun = (AbstractButton) find(window[0], "setVirtualRun");
			List<String> shown = Dialogs.messagesOf(() -> {
				onEdt(measure::doClick);
				onEdt(virtualRun::doClick);
			});
			String unpositionned = Messages.getString("unpositionned");
			// Each of the two clicks must show the program's message once, and the mode must stay
			// as it was.
			assertEquals(List.of(unpositionned, unpositionned), shown);
			assertEquals(mode, empty.controller.getMode2D());
		} finally {
			onEdt(() -> window[0].dispose());
			Messages.setLocale(Locale.ENGLISH); // MainWindow takes the system's language
		}
	}

	// ---- driving the map as a mouse does

	/** Selects a mode as the tool bar buttons do. */
	private void mode(int n) {
		onEdt(() -> fx.controller.setMode2D(n));
	}

	private void drag(int x1, int y1, int x2, int y2) {
		mouse(MouseEvent.MOUSE_MOVED, x1, y1);
		mouse(MouseEvent.MOUSE_PRESSED, x1, y1);
		// A gesture without movement sends no dragged events; otherwise the midpoint and then the
		// end point are dragged through.
		if (x1 != x2 || y1 != y2) {
			mouse(MouseEvent.MOUSE_DRAGGED, (x1 + x2) / 2, (y1 + y2) / 2);
			mouse(MouseEvent.MOUSE_DRAGGED, x2, y2);
		}
		mouse(MouseEvent.MOUSE_RELEASED, x2, y2);
	}

	private void mouse(int id, int x, int y) {
		// The button-down mask is set only on presses and drags; moves, entered events and
		// releases have none.
		int buttons = id == MouseEvent.MOUSE_PRESSED || id == MouseEvent.MOUSE_DRAGGED ? InputEvent.BUTTON1_DOWN_MASK : 0;
		onEdt(() -> map.dispatchEvent(new MouseEvent(map, id, System.currentTimeMillis(), buttons, x, y, 1, false,
				MouseEvent.BUTTON1)));
	}

	/** Clicks the erase button of the zone tool, then an item of its menu. */
	private void erase(String item) throws Exception {
		onEdt(() -> map.paintImmediately(0, 0, map.getWidth(), map.getHeight())); // the user sees the selection first
		onEdt(() -> ((AbstractButton) control("buttonSelectedZone")).doClick());
		AbstractButton menuItem = null;
		// The erase menu shows in a window of its own, so the first showing window that holds the
		// named item supplies it.
		for (Window w : Window.getWindows())
			if (menuItem == null && w.isShowing())
				menuItem = (AbstractButton) find(w, item);
		onEdt(menuItem::doClick);
	}

	/**
	 * Only the panel's direct children are searched; the result is null when the tool's button is
	 * absent.
	 */
	private Component control(String name) {
		for (Component c : map.getComponents())
			if (name.equals(c.getName()))
				return c;
		return null;
	}

	private static Component find(Container c, String name) {
		if (name.equals(c.getName()))
			return c;
		// A JMenu keeps its items in its popup, not among its children, so getMenuComponents is
		// read instead.
		Component[] children = c instanceof javax.swing.JMenu ? ((javax.swing.JMenu) c).getMenuComponents()
				: c.getComponents();
		for (Component child : children)
			if (child instanceof Container) {
				Component found = find((Container) child, name);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Where a geographic point is on the panel. */
	private Point screen(GeoPoint b) {
		// The point is projected onto the map's plane, then the panel turns plane coordinates into
		// pixels.
		Position p = map.dataSource.project(new GeoPoint(b));
		return new Point(map.toScreenX(p.getX(), p.getY()), map.toScreenY(p.getX(), p.getY()));
	}

	/** A pixel around p is nearer the colour than the background (at least half covered, when anti-aliased). */
	private static boolean hasColour(BufferedImage image, Point p, Color colour, Color background) {
		// Scans the 3 x 3 block around p, so p must lie at least one pixel inside the image or
		// getRGB throws.
		for (int x = p.x - 1; x <= p.x + 1; x++)
			for (int y = p.y - 1; y <= p.y + 1; y++) {
				Color c = new Color(image.getRGB(x, y));
				if (difference(c, colour) < difference(c, background))
					return true;
			}
		return false;
	}

	private static int difference(Color a, Color b) {
		// Sum of channel differences: (255, 0, 0) against (200, 10, 0) gives 55 + 10 + 0 = 65.
		return Math.abs(a.getRed() - b.getRed()) + Math.abs(a.getGreen() - b.getGreen()) + Math.abs(a.getBlue() - b.getBlue());
	}

	/** Waits for the view to reach the centre it slides to. */
	private void settleAt(double x, double y) throws InterruptedException {
		// Polls every 30 ms, at most 200 times (about 6 s), until the centre is within 1e-6 of the
		// target; a timeout is not reported.
		for (int i = 0; i < 200 && Math.hypot(map.projection.x - x, map.projection.y - y) > 1e-6; i++)
			Thread.sleep(30);
		// An empty task returns only after the event-thread work queued before it has run.
		onEdt(() -> { });
	}

	private List<String> textsOnMap() {
		// The recorder wraps the Graphics of an image off screen and keeps the strings painted
		// through it.
		TextRecorder recorder = new TextRecorder(
				new BufferedImage(map.getWidth(), map.getHeight(), BufferedImage.TYPE_INT_RGB).createGraphics());
		onEdt(() -> map.paint(recorder));
		return recorder.texts;
	}

	/**
	 * invokeAndWait blocks the test thread until the task has run; an exception thrown in the task
	 * comes back as the cause of a RuntimeException.
	 */
	private static void onEdt(Runnable r) {
		try {
			SwingUtilities.invokeAndWait(r);
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e.getCause());
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
}
