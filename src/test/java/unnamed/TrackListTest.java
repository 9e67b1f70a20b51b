/*
 * Checks the track list panel's actions on tracks in a fresh fixture window. tracks() loads the
 * files, opens the panel with the tool bar's tracks button and selects list indices, and action()
 * clicks a panel button. trackLayer() and seconds() then read the result from the model's track
 * layer, with point times counted from T0. speedruns.gpx has 126 points, point i at T0 + i s,
 * which gives the counts below.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JSlider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The track list (the Tracks button of the tool bar) and its actions on tracks loaded before it is opened. */
public class TrackListTest {

	private static final long T0 = Date.UTC(110, 5, 1, 10, 0, 0);

	private Fixtures fx;
	private MainWindow window;
	private TrackListPanel panel;
	/**
	 * The panel's list of loaded tracks; its selection picks the tracks an action works on.
	 */
	private JList list;

	@Before
	public void open() {
		fx = new Fixtures();
		window = fx.window();
	}

	@After
	public void close() {
		Fixtures.closeWindows();
	}

	/** Loads the files, opens the list and selects the tracks of the given indices. */
	private void tracks(String[] files, int... selected) {
		for (String f : files)
			fx.load(fx.controller.gpxReader, "tracks/" + f);
		Ui.click(Ui.find(window, AbstractButton.class, "tracksButton"));
		panel = Ui.frameContent(TrackListPanel.class);
		list = Ui.find(panel, JList.class, null);
		Ui.run(() -> list.setSelectedIndices(selected));
	}

	private void action(String name) {
		Ui.click(Ui.find(panel, JButton.class, name));
	}

	private List<Track> trackLayer() {
		List<Track> tracks = new ArrayList<Track>();
		for (Object o : fx.model.getLayer("track").items)
			tracks.add((Track) o);
		return tracks;
	}

	private static long seconds(Track t, int i) {
		// Whole seconds after T0; integer division truncates, so a point at 30.5 s would read as
		// 30.
		return (t.getPoint(i).time.getTime() - T0) / 1000;
	}

	@Test
	public void actionWithoutSelectedTrackSaysNoSelectedTrack() {
		tracks(new String[] { "sample.gpx" });
		assertEquals(1, list.getModel().getSize());
		Ui.run(list::clearSelection);
		assertEquals(Collections.singletonList(Messages.getString("noSelectedTrack")),
				Dialogs.messagesOf(() -> action("split")));
	}

	@Test
	public void splitAtTheCurrentTime() {
		tracks(new String[] { "speedruns.gpx" }, 0);
		Ui.run(() -> fx.clock.setCurrentTime(T0 + 50000));
		// Splitting at 50 s puts points 0–49 in runs_begin (50) and 50–125 in runs_end (76), 126
		// in all.
		action("split");
		List<Track> tracks = trackLayer();
		assertEquals(2, tracks.size());
		Track begin = tracks.get(0), end = tracks.get(1);
		assertEquals("runs_begin", begin.name);
		assertEquals(50, begin.getPointCount());
		assertEquals(49, seconds(begin, 49));
		assertEquals("runs_end", end.name);
		assertEquals(76, end.getPointCount());
		assertEquals(50, seconds(end, 0));
		assertEquals(2, list.getModel().getSize());
	}

	@Test
	public void mergeAveragesThePointsOfTheSameTime() {
		// sample: 10:00:00-05 along 48.3900; beside: 10:00:03-08 along 48.3902, same longitudes at the same times
		tracks(new String[] { "sample.gpx", "beside.gpx" }, 0, 1);
		action("merge");
		// The merged track is added as the third item. sample covers 0–5 s and beside 3–8 s, which
		// gives 9 points at 0–8 s. At 3–5 s both tracks have a point, and their latitudes average
		// to 48.3901.
		Track merged = trackLayer().get(2);
		assertEquals("merge(sample,beside)", merged.name);
		assertEquals(9, merged.getPointCount());
		for (int i = 0; i < 9; i++) {
			assertEquals(i, seconds(merged, i));
			assertEquals(i < 3 ? 48.39 : i < 6 ? 48.3901 : 48.3902, merged.getPoint(i).y, 1e-9);
			assertEquals(-4.49 + 0.0002 * i, merged.getPoint(i).x, 1e-9);
		}
	}

	@Test
	public void eraseTheTimeSelectionThenEraseAndShift() {
		tracks(new String[] { "speedruns.gpx" }, 0);
		Track t = fx.track(0);
		// a drag on a graph: the clock's marks
		Ui.run(() -> {
			fx.clock.setMarkA(T0 + 20000);
			fx.clock.setMarkB(T0 + 30000);
		});
		// Marks at 20 and 30 s erase 11 points: index 19 stays at 19 s and index 20 is now the 31
		// s point.
		action("eraseTimeSelection");
		assertEquals(126 - 11, t.getPointCount());
		assertEquals(19, seconds(t, 19));
		assertEquals(31, seconds(t, 20));
		Ui.run(() -> {
			fx.clock.setMarkA(T0 + 40000);
			fx.clock.setMarkB(T0 + 50000);
		});
		// Erasing 40–50 s removes 11 more points (104 left) and moves the later ones back by 10 s.
		// So 51 s becomes 41 s and the last point moves from 125 s to 115 s; index 28 is the 39 s
		// point.
		action("eraseTimeSelectionAndShift");
		assertEquals(126 - 22, t.getPointCount());
		assertEquals(39, seconds(t, 28));
		assertEquals("the point of 10:00:51 now at 10:00:41", 41, seconds(t, 29));
		assertEquals(125 - 10, seconds(t, t.getPointCount() - 1));
		Ui.run(fx.clock::clearMarks);
		assertFalse(Ui.find(panel, JButton.class, "keepTimeSelection").isEnabled());
	}

	@Test
	public void removeAfterKeepsThePointBeforeTheCursor() {
		tracks(new String[] { "speedruns.gpx" }, 0);
		Track t = fx.track(0);
		Ui.run(() -> fx.clock.setCurrentTime(T0 + 30500));
		// At 30.5 s, points 0–30 are kept: 31 points.
		action("removeAfter");
		assertEquals(31, t.getPointCount());
		assertEquals(30, seconds(t, 30));
	}

	@Test
	public void timeShiftingStartsTheTrackAtTheCurrentTime() {
		tracks(new String[] { "speedruns.gpx" }, 0);
		Track t = fx.track(0);
		double distance = t.distance;
		Ui.run(() -> fx.clock.setCurrentTime(T0 + 40000));
		// The first point moves to 40 s and the last from 125 s to 165 s. Only times change, so
		// the distance stays the same.
		action("timeShifting");
		assertEquals(40, seconds(t, 0));
		assertEquals(125 + 40, seconds(t, t.getPointCount() - 1));
		assertEquals(distance, t.distance, 1e-6);
	}

	@Test
	public void spikeFilterRemovesTheSpikeAndSaysHowManyPointsWereOverTheSpeed() {
		// 10 points at 6 m/s (11.7 knots), the 6th 111 m off the way
		tracks(new String[] { "spike.gpx" }, 0);
		// The slider whose maximum is 50 sets the limit to 30 knots. All other filters are off, so
		// only the speed-over filter removes points.
		FilterDialog filter = filter();
		Ui.run(() -> {
			for (JSlider s : Fixtures.components(filter, JSlider.class))
				if (s.getMaximum() == 50)
					s.setValue(30); // speed over 30 knots: checks its box
		});
		for (String box : new String[] { "accelerationOverChecked", "speedUnderChecked", "frequencyChecked" })
			Ui.check(filter, box, false);
		Ui.check(filter, "speedOverChecked", true);
		List<String> messages = Dialogs.messagesOf(
				() -> Ui.click(Ui.find(filter, JButton.class, Messages.getString("okFilter"))));
		assertEquals(messages.toString(), 1, messages.size());
		assertTrue(messages.get(0), messages.get(0).contains("Track name = spike<br>2 points over speed"));
		Track t = fx.track(0);
		// 10 − 3 = 7: the spike and its neighbours go. Every remaining point lies on 48.39, and
		// none is over 30 knots (1.9438… converts m/s to knots).
		assertEquals("the spike and the points on both sides", 7, t.getPointCount());
		for (int i = 0; i < t.getPointCount(); i++) {
			assertEquals(48.39, t.getPoint(i).y, 1e-9);
			assertFalse(t.getPoint(i).averageSpeed * 1.9438444924406046 > 30);
		}
	}

	private FilterDialog filter() {
		action("filter");
		for (Window w : Window.getWindows())
			if (w instanceof FilterDialog && w.isShowing())
				return (FilterDialog) w;
		throw new AssertionError("no filter dialog");
	}

	@Test
	public void filterKeepsTheStoredIntervalAndSpeedUnder() {
		// the values the sliders start at, left there at the last use
		MainWindow.prefs.putInt("frequency", 5);
		MainWindow.prefs.putInt("speedUnder", 4);
		tracks(new String[] { "speedruns.gpx" }, 0);
		FilterDialog filter = filter();
		StringBuilder labels = new StringBuilder();
		for (JLabel label : Fixtures.components(filter, JLabel.class))
			labels.append(label.getText()).append('|');
		assertTrue(labels.toString(), labels.toString().contains("|04 knots|") && labels.toString().endsWith("|5 sec.|"));
		for (String box : new String[] { "accelerationOverChecked", "speedUnderChecked", "speedOverChecked" })
			Ui.check(filter, box, false);
		Ui.check(filter, "frequencyChecked", true);
		List<String> messages = Dialogs.messagesOf(
				() -> Ui.click(Ui.find(filter, JButton.class, Messages.getString("okFilter"))));
		assertTrue(messages.toString(), messages.get(0).endsWith("<br>100 points removed to cope lap"));
		// Keeping one point each 5 s leaves indices 0, 5, …, 125: 26 points, with 100 removed.
		assertEquals("a point each 5 s of the 126", 26, fx.track(0).getPointCount());
	}

	@Test
	public void deleteATrackWhileATimeSelectionShows() {
		tracks(new String[] { "sample.gpx", "beside.gpx" }, 0);
		Ui.run(() -> {
			fx.clock.setMarkA(T0 + 1000);
			fx.clock.setMarkB(T0 + 4000);
		});
		// Deletes sample, the only selected track, while a time selection shows; beside becomes
		// the first track.
		Dialogs.answersOf(() -> action("deleteTracks"));
		assertEquals("beside", trackLayer().get(0).name);
		// Each graph's labels are copied, then the graph is painted and its stats are recomputed.
		// The labels must come out the same, since they already hold the selection averages of the
		// remaining track.
		for (TrackGraphPanel graph : Fixtures.components(window, TrackGraphPanel.class)) {
			List<Object> left = new ArrayList<Object>(graph.labels);
			Ui.run(() -> ViewTilesTest.paint(graph));
			graph.updateStats();
			assertEquals("the selection's average of the track left", graph.labels, left);
		}
	}
}
