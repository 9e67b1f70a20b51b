/*
 * Loads the gate and rider fixtures through the controller's readers, opens the virtual run window
 * from MainWindow or through GraphWindowManager, and reads the passes from the window's runs table
 * while clicking its buttons on the event thread. The passes are checked for count, duration,
 * speed and start time as the time bounds, the satellite filter, a moved gate, a moved track point
 * or a removed track change them. The gate is also saved and loaded back, and loaded after a
 * course. Filter preferences and opened frames are reset around each test so no test sees
 * another's filters or windows.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Virtual runs: the gate of a .vrun file, the passes of a track through it, the run saved and loaded again, the
 * time bounds and the satellite filter.
 * Gate (vrun/gate.vrun): start at lon -4.49, finish at lon -4.488 on lat 48.39, 50 m wide.
 * Rider (vrun/rider.gpx, a point every 5 s): crosses start then finish eastwards in 20 s (10:00:02.5 - 10:00:22.5,
 * 8 satellites), goes back west outside the gates, crosses them eastwards in 40 s (10:00:42.5 - 10:01:22.5,
 * 4 satellites), then crosses finish and start westwards.
 */
public class VirtualRunTest {

	/**
	 * The preference keys of the filters these tests change; removing them leaves each test with
	 * no filter set.
	 */
	private static final String[] FILTER_PREFS = { "minNsatsBox", "minNsats", "maxHdopBox",
			"restrainToTimeSelectionBox" };

	/**
	 * JUnit makes a new instance for each test, so this holds only the frames of the running test;
	 * they are disposed after it.
	 */
	private final List<Frame> opened = new ArrayList<Frame>();

	/**
	 * The same method runs before and after each test: before, it clears filters left by any
	 * earlier code; after, it also disposes this test's frames.
	 */
	@Before
	@After
	public void defaultFilters() {
		for (String key : FILTER_PREFS)
			MainWindow.prefs.remove(key);
		for (Frame f : opened)
			f.dispose();
	}

	@Test
	public void loadsTheGate() {
		Fixtures fx = new Fixtures();
		fx.load(fx.controller.virtualRunLoader, "vrun/gate.vrun");

		VirtualRunState gate = (VirtualRunState) fx.model.getLayer("virtualRun").items.get(0);
		assertEquals("Gate", gate.name);
		assertEquals(-4.49, gate.startPoint.x, 1e-9);
		assertEquals(-4.488, gate.endPoint.x, 1e-9);
		assertEquals(50.0, gate.width, 0);
		// 0.002 degrees of longitude at lat 48.39 make close to 148 m.
		assertEquals(148.1, gate.length, 0.5);
		// the start and finish lines cross the run, 25 m on each side
		assertEquals(50.0, gate.firstEdgeStart.distanceTo(gate.secondEdgeStart), 0.1);
		assertEquals(25.0, gate.startPoint.distanceTo(gate.firstEdgeStart), 0.1);
		// The first edge keeps one latitude, so it runs along the east-west run, beside it.
		assertEquals(gate.firstEdgeStart.y, gate.firstEdgeEnd.y, 1e-5);
	}

	@Test
	public void launchListsThePassesInTheRightDirection() throws Exception {
		Fixtures fx = new Fixtures();
		// load returns the fixtures, so loads chain in order.
		fx.load(fx.controller.virtualRunLoader, "vrun/gate.vrun").load(fx.controller.gpxReader, "vrun/rider.gpx");
		MainWindow main = new MainWindow(fx.controller, fx.clock);
		opened.add(main);
		main.launchVirtualRun(true);
		// The run's window is found, and registered for disposal, through its gate's start point.
		VirtualRunWindow window = window(fx);
		VirtualRunState gate = window.config;

		TableModel passes = runsPanel(window).tableModel;
		assertEquals(2, passes.getRowCount());
		// Each pass is named after its track with a number; 148 m in 20 s is about 7.4 m/s, 14.4
		// knots.
		assertPass(passes, 0, "Rider-1", 20.0, gate.length, "10:00:02.500");
		assertPass(passes, 1, "Rider-2", 40.0, gate.length, "10:00:42.500");

		// add runs makes them tracks; clear the created tracks removes them
		click(button(window, Messages.getString("addRuns")));
		// One track is added for each pass, after the loaded one.
		assertEquals("[Rider, Rider-1, Rider-2]", names(fx));
		click(button(window, Messages.getString("clearCreatedTracks")));
		assertEquals("[Rider]", names(fx));
	}

	@Test
	public void passesOutsideTheTimeBoundsOrUnderTheSatelliteFilterAreLeftOut() throws Exception {
		Fixtures fx = new Fixtures();
		fx.load(fx.controller.virtualRunLoader, "vrun/gate.vrun").load(fx.controller.gpxReader, "vrun/rider.gpx");
		VirtualRunWindow window = launch(fx);
		TableModel passes = runsPanel(window).tableModel;
		AbstractButton recompute = button(window, Messages.getString("recomputeAllButton"));

		// time bounds around the second pass
		window.config.setStartMillis(Instant.parse("2010-06-01T10:00:30Z").toEpochMilli());
		window.config.setFinishMillis(Instant.parse("2010-06-01T10:01:30Z").toEpochMilli());
		// The button turns the bounds on here and off again after the check.
		click(button(window, Messages.getString("timeBounds")));
		click(recompute);
		assertEquals(1, passes.getRowCount());
		// The only pass left is numbered 1 although it is the rider's second.
		assertPass(passes, 0, "Rider-1", 40.0, window.config.length, "10:00:42.500");
		click(button(window, Messages.getString("timeBounds")));

		// at least 6 satellites: the second pass (4) is left out
		JComboBox minimum = Fixtures.components(window, JComboBox.class).get(0);
		// The minimum is set on the event thread before its box is ticked.
		SwingUtilities.invokeAndWait(() -> minimum.setSelectedItem(Integer.valueOf(6)));
		click(button(window, Messages.getString("minNsatsBox")));
		click(recompute);
		assertEquals(1, passes.getRowCount());
		assertPass(passes, 0, "Rider-1", 20.0, window.config.length, "10:00:02.500");
	}

	@Test
	public void movedRunsPassesFollowIt() throws Exception {
		Fixtures fx = new Fixtures();
		fx.load(fx.controller.virtualRunLoader, "vrun/gate.vrun").load(fx.controller.gpxReader, "vrun/rider.gpx");
		VirtualRunWindow window = launch(fx);
		// the finish moved halfway, as a drag on the map moves it
		Ui.run(() -> window.config.endPoint.translate(-4.489, 48.39));
		TableModel passes = runsPanel(window).tableModel;
		assertEquals(2, passes.getRowCount());
		assertPass(passes, 0, "Rider-1", 10.0, window.config.length, "10:00:02.500");
		assertPass(passes, 1, "Rider-2", 20.0, window.config.length, "10:00:42.500");
		// a point of the track dragged off the finish gate: its pass is gone
		Ui.run(() -> fx.track(0).getPoint(3).translate(-4.48875, 48.392));
		assertEquals(1, passes.getRowCount());
		assertPass(passes, 0, "Rider-1", 20.0, window.config.length, "10:00:42.500");
	}

	@Test
	public void removedTrackLeavesTheReport() throws Exception {
		Fixtures fx = new Fixtures();
		fx.load(fx.controller.virtualRunLoader, "vrun/gate.vrun").load(fx.controller.gpxReader, "vrun/rider.gpx")
				.load(fx.controller.gpxReader, "tracks/sample.gpx");
		VirtualRunWindow window = launch(fx);
		// Removes Rider, the first track loaded, and leaves sample.
		Ui.run(() -> fx.model.getLayer("track").removeItem(fx.track(0)));
		File file = new File(Files.createTempDirectory("report").toFile(), "runs.html");
		Dialogs.writeTo(file, () -> Ui.click(button(window, Messages.getString("htmlButton"))));
		// The report is read as ISO-8859-1 and must list only the remaining track.
		String html = new String(Files.readAllBytes(file.toPath()), "ISO-8859-1");
		assertTrue(html, html.contains("<b>sample</b>") && !html.contains("<b>Rider</b>") && !html.contains("Rider-1"));
	}

	@Test
	public void runsLoadedAfterACourseKeepItsSteps() {
		Fixtures fx = new Fixtures();
		// The course is loaded first; loading the run afterwards must leave its four entries.
		fx.load(fx.controller.gpxLoader, "regatta/course.regatta").load(fx.controller.virtualRunLoader, "vrun/gate.vrun");
		assertEquals(4, fx.model.courseState.entries.size());
		assertEquals(1, fx.model.getLayer("virtualRun").items.size());
	}

	@Test
	public void savedRunLoadsTheSame() throws Exception {
		Fixtures fx = new Fixtures();
		fx.load(fx.controller.virtualRunLoader, "vrun/gate.vrun");
		VirtualRunState gate = (VirtualRunState) fx.model.getLayer("virtualRun").items.get(0);
		// The name holds & and < so the round trip goes through XML escaping.
		gate.name = "Gate & <Co>";
		gate.setWidth(72.5);
		gate.restrictToTime = true;
		gate.setStartMillis(1000L);
		gate.setFinishMillis(2000L);

		File saved = new File(Files.createTempDirectory("vrun").toFile(), "saved.vrun");
		fx.controller.virtualRunXmlWriter.onFileChosen(saved);
		Fixtures back = new Fixtures();
		// No message is shown while loading the saved file.
		assertEquals(List.of(), Dialogs.messagesOf(() -> back.controller.virtualRunLoader.onFileChosen(saved)));
		// describe reduces each model's run to one string, so any changed field shows as a
		// difference.
		assertEquals(describe(fx), describe(back));
	}

	@Test
	public void recomputingWithNoTrackLoadedSaysSo() {
		Fixtures fx = new Fixtures();
		fx.load(fx.controller.virtualRunLoader, "vrun/gate.vrun");
		VirtualRunWindow window = launch(fx);
		AbstractButton recompute = button(window, Messages.getString("recomputeAllButton"));
		// The click is expected to show exactly one message, the one for no track loaded.
		assertEquals(List.of(Messages.getString("noTrackLoaded")), Dialogs.messagesOf(recompute::doClick));
	}

	/** Launch virtual run as the main window does it: the window of the (one) run. */
	private VirtualRunWindow launch(Fixtures fx) {
		// Showing every window of the run layer opens one window for the run.
		new GraphWindowManager(null, fx.model, fx.model.getLayer("virtualRun"), fx.model.getLayer("track"), fx.clock)
				.setAllVisible(true);
		return window(fx);
	}

	private VirtualRunWindow window(Fixtures fx) {
		// Matched by the identity of the start point, so a frame of another fixture's run is never
		// picked.
		for (Frame f : Frame.getFrames())
			if (f instanceof VirtualRunWindow && f.isShowing() && ((VirtualRunWindow) f).config.startPoint
					== ((VirtualRunState) fx.model.getLayer("virtualRun").items.get(0)).startPoint) {
				opened.add(f);
				return (VirtualRunWindow) f;
			}
		throw new AssertionError("no window for the run");
	}

	private static void click(AbstractButton button) throws Exception {
		// invokeAndWait makes the click and its listeners finish before the test reads the table.
		SwingUtilities.invokeAndWait(button::doClick);
	}

	private static RunsPanel runsPanel(VirtualRunWindow window) {
		return Fixtures.components(window, RunsPanel.class).get(0);
	}

	private static AbstractButton button(VirtualRunWindow window, String text) {
		for (AbstractButton b : Fixtures.components(window, AbstractButton.class))
			if (text.equals(b.getText()))
				return b;
		throw new AssertionError("no button " + text);
	}

	/** A pass: name, time (s), speed = run length / time in knots, start time. */
	private static void assertPass(TableModel passes, int row, String name, double seconds, double length,
			String start) {
		assertTrue(String.valueOf(passes.getValueAt(row, 0)).contains(">" + name + "<"));
		// Column 7 holds the time in seconds, column 1 the speed in knots (1.9438... knots per
		// m/s), column 8 the start date, allowed 20 ms off.
		assertEquals(seconds, number(passes.getValueAt(row, 7)), 0.01);
		assertEquals(length / seconds * 1.9438444924406046, number(passes.getValueAt(row, 1)),
				0.01);
		assertEquals(Instant.parse("2010-06-01T" + start + "Z").toEpochMilli(),
				((java.util.Date) passes.getValueAt(row, 8)).getTime(), 20);
	}

	/** A number of the table, written with the default locale's decimal separator. */
	private static double number(Object cell) {
		// A cell written "20,00" under a comma locale reads as 20.0.
		return Double.parseDouble(cell.toString().replace(',', '.'));
	}

	private static String names(Fixtures fx) {
		List<String> names = new ArrayList<String>();
		for (Object t : fx.model.getLayer("track").items)
			names.add(((Track) t).name);
		return names.toString();
	}

	private static String describe(Fixtures fx) {
		VirtualRunState r = (VirtualRunState) fx.model.getLayer("virtualRun").items.get(0);
		return fx.model.getLayer("virtualRun").items.size() + " " + r.name + " " + r.startPoint + " " + r.endPoint + " "
				+ r.width + " " + r.restrictToTime + " " + r.startMillis + " " + r.finishMillis;
	}
}
