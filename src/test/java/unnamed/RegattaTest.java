package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

import org.junit.Test;

import com.beldetec.core.main.GpsarPro;

/**
 * Regatta: the course from a .regatta file, the ranking and step times of tracks sailing it, the course saved and
 * loaded again, the HTML results page, and the course editor's own message.
 * Course (regatta/course.regatta, wind from the north): start door, upwind buoy B1, downwind buoy B2, finish door.
 * Fleet (regatta/fleet.gpx): Fast and Slow sail the same course (legs of 30, 30, 20 s and 36, 36, 24 s, start at
 * 10:00:05 and 10:00:06), Misser starts at 10:00:05, goes past B1 without rounding it and is the first to cross the
 * finish line.
 */
public class RegattaTest {

	/**
	 * Fleet times are on 2010-06-01 UTC; at("10:00:05") gives that instant in epoch milliseconds.
	 */
	private static long at(String time) {
		return Instant.parse("2010-06-01T" + time + "Z").toEpochMilli();
	}

	@Test
	public void loadsTheCourseMarksAndSteps() {
		Fixtures fx = new Fixtures();
		fx.load(fx.controller.gpxLoader, "regatta/course.regatta");

		List marks = fx.model.getLayer("steps").items;
		assertEquals(4, marks.size());
		DoorLine start = (DoorLine) marks.get(0);
		assertEquals("Start", start.name);
		assertPosition(-4.49, 48.39, start.start);
		assertPosition(-4.49, 48.391, start.end);
		UpwindBuoy b1 = (UpwindBuoy) marks.get(1);
		assertEquals("B1", b1.name);
		assertPosition(-4.485, 48.395, b1.position);
		DownwindBuoy b2 = (DownwindBuoy) marks.get(2);
		assertPosition(-4.48, 48.39, b2.position);
		DoorLine finish = (DoorLine) marks.get(3);
		assertPosition(-4.476, 48.387, finish.start);
		assertPosition(-4.476, 48.389, finish.end);
		// the rounding lines go upwind from B1 and downwind from B2 (wind from the north)
		assertTrue(b1.offsetPoint.y > b1.position.y + 0.004);
		assertTrue(b2.offsetPoint.y < b2.position.y - 0.004);

		assertEquals("[1 - Start (Line) , 2 - B1 (Upwind buoy) , 3 - B2 (Downwind buoy) , 4 - Finish (Line) ]",
				fx.model.courseState.entries.toString());
		assertTrue(fx.model.courseState.dirty);

		// the model's extents (min x, max x, min y, max y) gather the marks', and a proximity mark's added later
		assertArrayEquals(new double[] { -4.49, -4.476, 48.387, 48.395 },
				new double[] { fx.model.minX, fx.model.maxX, fx.model.minY, fx.model.maxY }, 1e-9);
		// The extents grow to take in a new mark: min y drops to 48.38 and max x rises to -4.47.
		fx.model.addItem(new ProximityPoint(new GeoPoint(-4.47, 48.38), 30));
		assertArrayEquals(new double[] { -4.49, -4.47, 48.38, 48.395 },
				new double[] { fx.model.minX, fx.model.maxX, fx.model.minY, fx.model.maxY }, 1e-9);
	}

	@Test
	public void ranksTracksByTheMarksCrossedInStepOrder() {
		Fixtures fx = new Fixtures();
		// as MainWindow joins them: the ranking builds the contest that the step details show
		TrackTablePanel rankingPanel = new TrackTablePanel(fx.model, fx.clock);
		ContestResultsPanel details = new ContestResultsPanel(fx.model.contest);
		fx.load(fx.controller.gpxReader, "regatta/fleet.gpx").load(fx.controller.gpxLoader, "regatta/course.regatta");
		TableModel ranking = Fixtures.components(rankingPanel, JTable.class).get(0).getModel();

		// straight to the end: finishers by finish time, Misser never rounded B1
		fx.clock.setCurrentTime(at("10:05:00"));
		assertEquals("Fast|Completed Slow|Completed Misser|Step 1", ranks(ranking));
		// Slow's 0:01:37 is its finish (10:00:06 + 96 s) less 10:00:05, the earliest start; column
		// 4 is the gap behind the leader, 1:37 - 1:20 = 17 s.
		assertEquals("0:01:20", ranking.getValueAt(0, 3));
		assertEquals("0:01:37", ranking.getValueAt(1, 3));
		assertEquals("0:00:17", ranking.getValueAt(1, 4));
		// Misser is already past the finish, but ranks behind Slow, still before B1
		fx.clock.setCurrentTime(at("10:00:40"));
		assertEquals("Fast|Step 2 Slow|Step 1 Misser|Step 1", ranks(ranking));

		// step details: rows in track order, the time of each leg and overall
		TableModel steps = details.tableModel;
		assertEquals("Overall", steps.getColumnName(4));
		assertDurations(steps, 0, "Slow", 36, 36, 24, 96);
		assertDurations(steps, 1, "Fast", 30, 30, 20, 80);
		assertDurations(steps, 2, "Misser", -1, -1, -1, -1);

		// B1 moved where nobody rounds it: the ranking follows the course
		fx.clock.setCurrentTime(at("10:05:00"));
		Buoy b1 = (Buoy) fx.model.getLayer("steps").items.get(1);
		b1.position.translate(-4.47, 48.395);
		// The rounding line is placed from the position, so it is rebuilt after the buoy moves.
		b1.updateOffsetPoint();
		String moved = ranks(ranking);
		// With B1 out of reach nobody passes step 1, so the order of the rows is left unchecked.
		assertTrue(moved, moved.contains("Fast|Step 1") && moved.contains("Slow|Step 1"));
		assertDurations(steps, 1, "Fast", -1, -1, -1, -1);
	}

	@Test
	public void courseLoadedPastTheFinishesRanksAtOnce() {
		Fixtures fx = new Fixtures();
		TrackTablePanel rankingPanel = new TrackTablePanel(fx.model, fx.clock);
		fx.load(fx.controller.gpxReader, "regatta/fleet.gpx");
		fx.clock.setCurrentTime(at("10:05:00"));
		// The clock is already past every finish when the course arrives, so the ranking must be
		// worked out when the course loads, not only when the clock moves.
		fx.load(fx.controller.gpxLoader, "regatta/course.regatta");
		TableModel ranking = Fixtures.components(rankingPanel, JTable.class).get(0).getModel();
		assertEquals("Fast|Completed Slow|Completed Misser|Step 1", ranks(ranking));
		assertEquals("0:00:00", ranking.getValueAt(0, 4));
		assertEquals("0:00:17", ranking.getValueAt(1, 4));
		// all tracks removed at once leave the ranking
		fx.model.clearLayer("track");
		assertEquals(0, ranking.getRowCount());
	}

	@Test
	public void marksFollowingOneBoatKeepTheirOwnLines() {
		Fixtures fx = new Fixtures();
		fx.load(fx.controller.gpxReader, "regatta/fleet.gpx").load(fx.controller.gpxLoader, "regatta/course.regatta");
		List marks = fx.model.getLayer("steps").items;
		Buoy b1 = (Buoy) marks.get(1), b2 = (Buoy) marks.get(2);
		// Both buoys follow track 0, yet each keeps its own direction: upwind for B1, downwind for
		// B2.
		b1.setFirstTrack(fx.track(0));
		b2.setFirstTrack(fx.track(0));
		// at 10:00 the boat is at -4.491, 48.3905: a leg 170 m south of it crosses B2's downwind line only
		java.util.Date t = new java.util.Date(at("10:00:00"));
		TrackPoint a = new TrackPoint(-4.492, 48.389, 0, t), b = new TrackPoint(-4.49, 48.389, 0, t);
		assertFalse(b1.isBetween(a, b));
		assertTrue(b2.isBetween(a, b));
		// so do two doors 300 m wider from it: a leg 220 m west of the boat crosses the finish line only
		DoorLine start = (DoorLine) marks.get(0), finish = (DoorLine) marks.get(3);
		for (DoorLine door : new DoorLine[] { start, finish }) {
			door.setFirstTrack(fx.track(0));
			door.setTolerance(300);
		}
		a = new TrackPoint(-4.494, 48.3905, 0, t);
		b = new TrackPoint(-4.494, 48.391, 0, t);
		assertFalse(start.isBetween(a, b));
		assertTrue(finish.isBetween(a, b));
	}

	@Test
	public void savedCourseLoadsTheSame() throws Exception {
		Fixtures fx = new Fixtures();
		fx.load(fx.controller.gpxLoader, "regatta/course.regatta");
		// marks of the two kinds the file has none of, as the map modes add them
		ProximityPoint near = new ProximityPoint(new GeoPoint(-4.478, 48.392), 30);
		near.setName("Near");
		fx.model.addItem(near);
		EscapeZone zone = new EscapeZone(new GeoPoint(-4.47, 48.38), 120.5);
		fx.model.addItem(zone);
		fx.model.courseState.addEntry(near);
		fx.model.courseState.addEntry(zone);
		((CourseMark) fx.model.getLayer("steps").items.get(2)).setFirstMovingPoint(3);
		// Every course setting is set away from its default, so a field the writer or the loader
		// drops shows up in the comparison.
		fx.model.courseState.setTolerance(4);
		fx.model.courseState.setScheduled(true);
		fx.model.courseState.setStartTime(at("10:00:00"));
		fx.model.courseState.setEndTime(at("11:00:00"));
		fx.model.windModel.setDirection(0.5);

		File dir = Files.createTempDirectory("regatta").toFile();
		File saved = new File(dir, "saved.regatta");
		fx.controller.regattaWriterWithSteps.onFileChosen(saved);
		// A fresh Fixtures holds only what the file gives, so nothing carries over from fx.
		Fixtures back = new Fixtures();
		back.controller.gpxLoader.onFileChosen(saved);
		assertEquals(course(fx.model), course(back.model));

		// the marks-only writer leaves the steps out
		File marks = new File(dir, "marks.regatta");
		fx.controller.regattaWriter.onFileChosen(marks);
		Fixtures marksOnly = new Fixtures();
		marksOnly.controller.gpxLoader.onFileChosen(marks);
		assertEquals(marks(fx.model), marks(marksOnly.model));
		assertEquals(0, marksOnly.model.courseState.entries.size());
		// a full disk: the save says it failed
		assertEquals(1, Dialogs.messagesOf(() -> fx.controller.regattaWriter.onFileChosen(new File("/dev/full"))).size());
	}

	@Test
	public void resultsPageHoldsTheRanking() throws Exception {
		Fixtures fx = new Fixtures();
		new TrackTablePanel(fx.model, fx.clock);
		ContestResultsPanel details = new ContestResultsPanel(fx.model.contest);
		fx.load(fx.controller.gpxReader, "regatta/fleet.gpx").load(fx.controller.gpxLoader, "regatta/course.regatta");
		Fixtures.components(details, JTextField.class).get(0).setText("Brest Cup");
		// a click on the Overall header ranks the rows by their overall time
		JTableHeader header = details.table.getTableHeader();
		header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED, 0, 0, header.getHeaderRect(4).x + 2, 2, 1,
				false));

		File page = new File(Files.createTempDirectory("regatta").toFile(), "results.html");
		Dialogs.writeTo(page, () -> details.htmlButton.doClick());
		// ISO-8859-1 decodes any byte; only ASCII names and times are searched.
		String html = new String(Files.readAllBytes(page.toPath()), "ISO-8859-1");
		assertTrue(html.contains("Brest Cup"));
		int fast = html.indexOf("<td>Fast</td>"), slow = html.indexOf("<td>Slow</td>"),
				misser = html.indexOf("<td>Misser</td>");
		// Misser's overall time is unreached (negative), yet it must sort after the finishers'
		// times.
		assertTrue(html, 0 < fast && fast < slow && slow < misser);
		assertTrue(html.substring(fast, slow).contains("0:01:20"));
		// Here Slow shows its overall step time, 36 + 36 + 24 = 96 s, not the ranking's 0:01:37.
		assertTrue(html.substring(slow, misser).contains("0:01:36"));

		// in the applet the page cannot be written: no button
		GpsarPro.appletMode = true;
		try {
			ContestResultsPanel applet = new ContestResultsPanel(fx.model.contest);
			assertFalse(javax.swing.SwingUtilities.isDescendingFrom(applet.htmlButton, applet));
		} finally {
			GpsarPro.appletMode = false;
		}
	}

	@Test
	public void associatingAMovingPointNeedsAMark() {
		Fixtures fx = new Fixtures();
		MainWindow window = new MainWindow(fx.controller, fx.clock);
		try {
			fx.load(fx.controller.gpxLoader, "regatta/course.regatta");
			window.defineRegatta();
			RegattaEditPanel editor = null;
			for (java.awt.Frame f : java.awt.Frame.getFrames())
				if (f.isShowing() && !Fixtures.components(f, RegattaEditPanel.class).isEmpty())
					editor = Fixtures.components(f, RegattaEditPanel.class).get(0);
			javax.swing.AbstractButton associate = null;
			for (javax.swing.AbstractButton b : Fixtures.components(editor, javax.swing.AbstractButton.class))
				if ("associateMovingPoint".equals(b.getName()))
					associate = b;
			final javax.swing.AbstractButton button = associate;
			// With no mark selected the button only shows the noSelectedTrack message, and every
			// mark keeps moving point -1.
			assertEquals(List.of(Messages.getString("noSelectedTrack")), Dialogs.messagesOf(button::doClick));
			for (Object mark : fx.model.getLayer("steps").items)
				assertEquals(-1, ((CourseMark) mark).getFirstMovingPoint());
			// B1 gets moving point 0: the steps list (the second list) measures its labels again
			javax.swing.JList marks = Fixtures.components(editor, javax.swing.JList.class).get(0);
			javax.swing.JList steps = Fixtures.components(editor, javax.swing.JList.class).get(1);
			Ui.run(() -> marks.setSelectedIndex(1));
			int width = Ui.edt(() -> steps.getPreferredSize().width);
			Dialogs.answersOf(button::doClick);
			assertEquals("2 - B1 (Upwind buoy) [mp:0]", steps.getModel().getElementAt(1).toString());
			assertTrue(Ui.edt(() -> steps.getPreferredSize().width) > width);
		} finally {
			// Disposes the main window and any editor frame defineRegatta opened, even after a
			// failed assertion.
			for (java.awt.Frame f : java.awt.Frame.getFrames())
				if (f == window || !Fixtures.components(f, RegattaEditPanel.class).isEmpty())
					f.dispose();
		}
	}

	private static void assertPosition(double lon, double lat, GeoPoint p) {
		assertEquals(lon, p.x, 1e-9);
		assertEquals(lat, p.y, 1e-9);
	}

	/** Name|step of each row of the ranking. */
	private static String ranks(TableModel ranking) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < ranking.getRowCount(); i++)
			rows.add(ranking.getValueAt(i, 1) + "|" + ranking.getValueAt(i, 2));
		return String.join(" ", rows);
	}

	/** The legs' and overall durations of a row in seconds (-1: not reached), to half a second. */
	private static void assertDurations(TableModel steps, int row, String name, int... seconds) {
		assertEquals(name, steps.getValueAt(row, 0));
		for (int i = 0; i < seconds.length; i++) {
			// Column 0 holds the name, so leg i sits in column i + 1.
			TimedValue cell = (TimedValue) steps.getValueAt(row, i + 1);
			if (seconds[i] < 0)
				assertTrue(cell.duration < 0);
			else
				assertEquals(seconds[i] * 1000.0, cell.duration, 500);
		}
	}

	private static String marks(TrackModel model) {
		StringBuilder s = new StringBuilder();
		for (Object o : model.getLayer("steps").items) {
			Mark m = (Mark) o;
			// Each mark as a string with its moving points and geometry, so two models compare by
			// equality.
			s.append(m).append(m.getFirstMovingPoint()).append('/').append(m.getSecondMovingPoint());
			if (m instanceof DoorLine)
				s.append(((DoorLine) m).start).append(((DoorLine) m).end);
			if (m instanceof Buoy)
				s.append(((Buoy) m).position);
			if (m instanceof ProximityPoint)
				s.append(((ProximityPoint) m).center).append(" r=").append(((ProximityPoint) m).radius);
			s.append('\n');
		}
		return s.toString();
	}

	private static String course(TrackModel model) {
		TrackCollection c = model.courseState;
		// Every saved setting in one string, so a field lost on the way back fails with both
		// values shown.
		return marks(model) + c.entries + " tolerance=" + c.tolerance + " scheduled=" + c.scheduled + " " + c.startTime
				+ "-" + c.endTime + " wind=" + model.windModel.direction;
	}
}
