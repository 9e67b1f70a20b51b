/*
 * Drives the real main window that StartTest builds, with one GPX track loaded, and checks its
 * view tiles: each registered view can be chosen in a tile through its Change View menu and then
 * paints, the speed graph and the polar plot put the track's values where expected in an
 * off-screen image, a focused graph labels a marked range as a duration, and a dragged speed
 * colour limit pushes the next one. The window, the tile panel and the track are static and set up
 * once in start, so every test works on the same window and first sets the view it needs in its
 * tile. Exceptions escaping any thread are gathered in errors and checked after each chosen view.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The view tiles of the window as the start builds them, with a loaded track (20 s south at 5.6 m/s, then 20 s west at 3.7 m/s). */
public class ViewTilesTest {

	static MainWindow window;
	static ViewPanel tiles;
	static Track track;
	/**
	 * Synchronized because the handler installed in start may add to it from any thread.
	 */
	static final List<Throwable> errors = Collections.synchronizedList(new ArrayList<Throwable>());
	/**
	 * The default handler found before the tests, put back in close.
	 */
	static Thread.UncaughtExceptionHandler handler;

	@BeforeClass
	public static void start() throws Exception {
		// Clears the stored preferences so no setting left by an earlier run or test changes the
		// window being built; close clears them again so this class leaves none behind.
		MainWindow.prefs.clear();
		handler = Thread.getDefaultUncaughtExceptionHandler();
		// Installed before the window is built, so an exception thrown while building it, or later
		// on the event thread, is recorded in errors instead of only being printed.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> errors.add(e));
		window = StartTest.start();
		tiles = (ViewPanel) StartTest.find(window, ViewPanel.class);
		// Loading and sizing touch Swing components, so they run on the event thread; the track is
		// the first item the GPX load puts in the track layer.
		SwingUtilities.invokeAndWait(() -> {
			window.map.gpxReader.onFileChosen(Fixtures.file("tracks/turn.gpx"));
			track = (Track) window.position.getLayer("track").items.get(0);
			// A fixed window size gives the tiles a known room, large enough for the 50-pixel
			// minimum that choose checks.
			window.setSize(1280, 900);
			tiles.applyLayout(10); // the five tiles
			window.validate();
		});
	}

	@AfterClass
	public static void close() throws Exception {
		SwingUtilities.invokeAndWait(window::dispose);
		Thread.setDefaultUncaughtExceptionHandler(handler);
		MainWindow.prefs.clear();
	}

	/**
	 * Paints into an off-screen RGB image of the view's current size so pixels can be read back;
	 * BufferedImage throws if the view's width or height is 0.
	 */
	static BufferedImage paint(FpsPanel view) {
		BufferedImage image = new BufferedImage(view.getWidth(), view.getHeight(), BufferedImage.TYPE_INT_RGB);
		view.paint(image.createGraphics());
		return image;
	}

	@Test
	public void everyViewIsChosenInATileThroughItsChangeViewMenuAndPaints() throws Exception {
		// The names are sorted so the expected list does not depend on the order of the layer
		// map's keys.
		List<String> names = new ArrayList<String>(window.map.layers.keySet());
		Collections.sort(names);
		assertEquals("[2D - Naive Projection, 2D - UTM Projection, Acceleration Arrow, AccelerationGraph, Altigraph,"
				+ " AngleGraph, Annotations, Apparent Wind, CentrifugeGraph, CourbureGraph, Cumulated Upwind distance Graph,"
				+ " CumulatedNegativeElevationGraph, DopplerSpeedgraph, HDoPgraph, HeartRateGraph, Polar Plot, RadiusGraph,"
				+ " Regatta, Sdop-graph, Speedgraph, VMG graph, VSdop-graph, Weathervane, satgraph]", names.toString());
		// k % 5 deals the 24 views over the five tiles in turn: tiles 0 to 3 get five each, tile 4
		// gets four.
		for (int k = 0; k < names.size(); k++)
			choose(k % 5, names.get(k));
		// the view the tile shows, chosen again: it stays and still draws
		FpsPanel shown = tiles.getView(3);
		// Compared by identity: choosing the view already shown must keep the same panel rather
		// than build another.
		assertTrue(shown == choose(3, shown.owner.getName()));
	}

	/** Chooses a view in a tile through the tile's Change View menu; checks that it shows, lays out and paints. */
	static FpsPanel choose(int tile, String name) throws Exception {
		// A one-element array lets the event-thread lambda hand the chosen view back.
		FpsPanel[] chosen = new FpsPanel[1];
		SwingUtilities.invokeAndWait(() -> {
			FpsPanel view = tiles.getView(tile);
			view.showControls(); // the mouse over the tile
			// Opens the popup of the tile's first menu button; the open popup is then the first
			// element of the menu selection path.
			Fixtures.components(view, MenuButton.class).get(0).doClick(0);
			JPopupMenu menu = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
			// The menu has one item for each registered view.
			assertEquals(window.map.layers.size(), menu.getComponentCount());
			// If no item text matches, nothing is clicked and the name check below fails.
			for (JMenuItem item : Fixtures.components(menu, JMenuItem.class))
				if (item.getText().equals(name))
					item.doClick(0);
			// Closes the popup so the next choice starts with no menu open.
			MenuSelectionManager.defaultManager().clearSelectedPath();
			window.validate();

			chosen[0] = tiles.getView(tile);
			assertEquals(name, chosen[0].owner.getName());
			assertTrue(name + " in tile " + tile, chosen[0].enabled && chosen[0].isShowing()
					&& chosen[0].getWidth() > 50 && chosen[0].getHeight() > 50);
			paint(chosen[0]);
		});
		// Checked after invokeAndWait returns, so any exception raised while switching, laying out
		// or painting is already recorded, and the message names the view and tile at fault.
		assertEquals(name + " in tile " + tile, "[]", errors.toString());
		return chosen[0];
	}

	@Test
	public void theSpeedGraphDrawsTheSpeedsOverTheTracksTimeRange() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			window.map.setWindowType(1, "Speedgraph");
			SpeedGraph graph = (SpeedGraph) tiles.getView(1);
			// 0.0002 degrees of latitude (22.2 m), then of longitude (14.8 m), every 4 s; in knots
			assertEquals(22.2 / 4 * 1.9438, graph.computeValue(track, 3), 0.2);
			assertEquals(14.8 / 4 * 1.9438, graph.computeValue(track, 8), 0.2);

			// A distinct colour, looked for pixel by pixel below to find the curve.
			track.color = new Color(10, 20, 250);
			graph.hoverAt(-1, -1); // the mouse away: no controls over the curve
			graph.setSize(640, 200);
			graph.doLayout();
			graph.markDirty();
			BufferedImage image = paint(graph);
			int w = image.getWidth();
			// left starts at w and right at -1, so an image with no curve pixel fails the
			// assertion.
			int left = w, right = -1;
			for (int x = 0; x < w; x++)
				for (int y = 0; y < image.getHeight(); y++)
					if (image.getRGB(x, y) == track.color.getRGB()) {
						left = Math.min(left, x);
						right = Math.max(right, x);
					}
			// The curve must reach within a pixel of both edges: the graph's time axis spans the
			// whole track.
			assertTrue("curve from x=" + left + " to " + right, left <= 1 && right >= w - 2);

			long start = track.getPoint(0).time.getTime();
			long duration = track.getPoint(track.getPointCount() - 1).time.getTime() - start;
			for (int i = 0; i < track.getPointCount(); i++) {
				// Time maps linearly onto the width; with w = 640 and a 40 s track, a point 10 s
				// in lands at x = 10000 * 640 / 40000 = 160.
				int x = (int) ((track.getPoint(i).time.getTime() - start) * w / duration);
				int y = (int) graph.valueToY(graph.computeValue(track, i));
				// The point may be up to 8 pixels aside and 2 above or below the spot computed
				// from the graph's own value-to-y mapping.
				assertTrue("point " + i + " at " + x + "," + y, near(image, track.color, x, y, 8, 2));
			}
		});
	}

	@Test
	public void aFocusedGraphShowsTheMarkedRangesLengthAsADuration() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			window.map.setWindowType(1, "Speedgraph");
			TrackGraphPanel graph = (TrackGraphPanel) tiles.getView(1);
			// Focus on, then a 15 s range: 25000 - 10000 ms is written 0:00:15.
			graph.focusToggle.doClick(0);
			long start = track.getPoint(0).time.getTime();
			window.timeSource.setRange(start + 10000, start + 25000);
			// Records the texts drawn through this graphics so the label can be looked for.
			TextRecorder recorder = new TextRecorder(new BufferedImage(graph.getWidth(), graph.getHeight(), BufferedImage.TYPE_INT_RGB).createGraphics());
			graph.paint(recorder);
			// The range and focus are undone before asserting, so the shared window is back in its
			// state even if the assertion fails.
			window.timeSource.rangeSet = false;
			graph.focusToggle.doClick(0);
			assertTrue(recorder.texts.toString(), recorder.texts.contains("0:00:15"));
		});
	}

	@Test
	public void thePolarPlotShowsTheHeadingAndSpeedAtTheClocksTime() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			window.position.windModel.setDirection(0); // the wind from the top of the plot
			window.map.setWindowType(2, "Polar Plot");
			PolarView polar = (PolarView) tiles.getView(2);
			for (JCheckBox box : Fixtures.components(polar, JCheckBox.class))
				if (box.isSelected())
					box.doClick(); // the maxima and averages off: only the current point stays
			track.color = new Color(10, 20, 250);
			polar.hoverAt(-1, -1);
			polar.setSize(400, 400);
			polar.doLayout();
			long start = track.getPoint(0).time.getTime();

			window.timeSource.setCurrentTime(start + 6000); // southwards
			// The colour's pixel farthest from the centre is taken as the tip of the current
			// point.
			Point south = farthest(paint(polar), track.color);
			window.timeSource.setCurrentTime(start + 30000); // westwards, slower
			Point west = farthest(paint(polar), track.color);

			// Image y grows downward, so south is positive y and west negative x.
			assertTrue("south " + south, south.y > 40 && Math.abs(south.x) <= 2);
			assertTrue("west " + west, west.x < -40 && Math.abs(west.y) <= 2);
			// The tip's distance from the centre follows the speed: 22.2 m and 14.8 m per 4 s give
			// a ratio of 1.5.
			assertEquals(22.2 / 14.8, south.y / (double) -west.x, 0.1);
		});
	}

	@Test
	public void aSpeedColourLimitDraggedPastTheNextPushesIt() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			ColorScale scale = window.map.speedColorsFrame.getSelectedSettings();
			LegendPainter bar = window.map.speedColorsFrame.getSelectedBar(); // in Speed > Speed colours...
			// The bar must reach the scale maximum or one past the last limit, whichever is
			// larger, so every limit lies on it.
			int max = Math.max(scale.maxValue, scale.getUpValue(scale.getSegmentCount() - 1) + 1);
			// At 10 pixels a unit, a value v sits at x = v * 10.
			bar.setSize(max * 10, 30); // 10 pixels a unit
			int third = scale.getUpValue(3), fourth = scale.getUpValue(4);
			// Press on the third limit, drag and release one past the fourth: with limits 10 and
			// 12 the third would become 13 and the fourth be pushed to 14.
			for (int[] e : new int[][] { { MouseEvent.MOUSE_PRESSED, third }, { MouseEvent.MOUSE_DRAGGED, fourth + 1 },
					{ MouseEvent.MOUSE_RELEASED, fourth + 1 } })
				bar.dispatchEvent(new MouseEvent(bar, e[0], 0, InputEvent.BUTTON1_DOWN_MASK, e[1] * 10, 15, 1, false, MouseEvent.BUTTON1));
			assertEquals(fourth + 1, scale.getUpValue(3));
			assertEquals(fourth + 2, scale.getUpValue(4));
			// Resets the shared scale so later tests see its defaults.
			scale.reset();
		});
	}

	// the pixel of the colour farthest from the centre, relative to the centre
	static Point farthest(BufferedImage image, Color color) {
		// Starts at the centre, so an image without the colour gives (0, 0).
		Point far = new Point(0, 0);
		int cx = image.getWidth() / 2, cy = image.getHeight() / 2;
		for (int x = 0; x < image.getWidth(); x++)
			for (int y = 0; y < image.getHeight(); y++)
				if (image.getRGB(x, y) == color.getRGB() && far.distance(0, 0) < Point.distance(cx, cy, x, y))
					far = new Point(x - cx, y - cy);
		return far;
	}

	static boolean near(BufferedImage image, Color color, int x, int y, int dx, int dy) {
		// The search box of (2dx + 1) by (2dy + 1) pixels is clipped to the image; the first match
		// returns true.
		for (int i = Math.max(0, x - dx); i <= Math.min(image.getWidth() - 1, x + dx); i++)
			for (int j = Math.max(0, y - dy); j <= Math.min(image.getHeight() - 1, y + dy); j++)
				if (image.getRGB(i, j) == color.getRGB())
					return true;
		return false;
	}
}
