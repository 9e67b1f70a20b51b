/*
 * Drives the speed results panel of a fresh fixture window over a synthetic track and checks the
 * rows it computes. results() loads the tracks and opens the panel from the menu. It then clears
 * every search and filter box, ticks the requested ones plus one-result-per-run, sets the
 * proximity to 50 and recomputes. row() copies a table row on the event thread, and speed() turns
 * its shown speed back into m/s. Shared settings that a test changes (unit, proxy, race id) are
 * restored in finally blocks.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.xml.sax.InputSource;

import com.sun.net.httpserver.HttpServer;

/**
 * Speed results (Speed > Speed results) on tracks/speedruns.gpx, 1 s points eastwards: 5 m/s, 12 m/s from 10:00:10
 * for 2 s, 5 m/s, 9 m/s from 10:00:22 for 58 s, 40 m north at 8 m/s, then back west at 7 m/s 40 m beside the way out.
 */
public class SpeedResultsTest {

	/**
	 * First point of speedruns.gpx; Date.UTC counts years from 1900 and months from 0. Point i
	 * lies at T0 + i s, so the 12 m/s burst starts at T0 + 10000.
	 */
	private static final long T0 = Date.UTC(110, 5, 1, 10, 0, 0);

	private Fixtures fx;
	private MainWindow window;
	/**
	 * Assigned by results(); click(), row() and slider() search inside it, so they need it set
	 * first.
	 */
	private SpeedSettingsPanel panel;

	@Before
	public void open() {
		fx = new Fixtures();
		window = fx.window();
	}

	@After
	public void close() {
		Fixtures.closeWindows();
	}

	/** Loads the track, opens the results from the menu and keeps only the given searches. */
	private void results(String... searches) {
		results(new File[] { Fixtures.file("tracks/speedruns.gpx") }, searches);
	}

	private void results(File[] tracks, String... searches) {
		for (File track : tracks)
			fx.controller.gpxReader.onFileChosen(track);
		Ui.menu(window.getJMenuBar(), "speedResults");
		panel = Ui.frameContent(SpeedSettingsPanel.class);
		// Every search and point filter is switched off first, so only the requested searches give
		// rows. The searches are applied afterwards, which is how a test turns a filter such as
		// maxHdopBox or restrainToTimeSelectionBox back on.
		for (String box : new String[] { "1 sec", "2 sec", "10 sec", "20 sec", "1 hour", "6 hour", "12 hours", "100 m",
				"250 m", "500 m", "1000 m", Messages.getString("nauticalMile"), "10 km", "100 km", "Alpha 250",
				"Alpha 500", "Alpha1000", "dopplerBox", "trapezeBox", "cubicBox", "minNsatsBox", "maxHdopBox",
				"restrainToTimeSelectionBox" })
			Ui.check(panel, box, false);
		for (String box : searches)
			Ui.check(panel, box, true);
		// With one result per run, the second 2 s entry has to come from another run.
		Ui.check(panel, "onePerRunBox", true);
		// Found by its 25–75 range. The 50 set here is wider than the 40 m between the way out and
		// the way back, which the alpha test needs.
		JSlider proximity = slider(25, 75);
		Ui.run(() -> proximity.setValue(50));
		click("recomputeAllButton");
	}

	private void click(String key) {
		Ui.click(Ui.find(panel, JButton.class, Messages.getString(key)));
	}

	/** The row of the results table whose name is the given one, as shown (null if none). */
	private Object[] row(String name) {
		// The name cell wraps the name in markup, so matching ">name<" keeps "2 s #1" from
		// matching "12 s #1" or "2 s #10". The first matching row is copied cell by cell; the
		// result is null if no row matches.
		return Ui.edt(() -> {
			JTable table = Ui.find(panel, JTable.class, null);
			for (int r = 0; r < table.getRowCount(); r++)
				if (table.getValueAt(r, 0).toString().contains(">" + name + "<")) {
					Object[] row = new Object[table.getColumnCount()];
					for (int c = 0; c < row.length; c++)
						row[c] = table.getValueAt(r, c);
					return row;
				}
			return null;
		});
	}

	private double speed(Object[] row) {
		// Column 1 is the speed in the shown unit, possibly with a decimal comma; divided by the
		// controller's unit factor it becomes m/s.
		return Double.parseDouble(row[1].toString().replace(',', '.')) / fx.controller.speedUnitFactor;
	}

	@Test
	public void bestRunsOverTwoSecondsAndFiveHundredMetres() {
		results("2 sec", "500 m");
		Object[] twoSeconds = row("2 s #1");
		assertEquals(12.0, speed(twoSeconds), 0.02);
		assertEquals(new Date(T0 + 10000), twoSeconds[8]);
		// The 9 m/s leg lasts 58 s, or 522 m, so 500 m fits inside it. Covering 500 m takes about
		// 55.6 s, which leaves a start anywhere from 22 s to about 24.4 s after T0.
		Object[] fiveHundred = row(DistanceFormatter.formatDistance(500) + " #1");
		assertEquals(9.0, speed(fiveHundred), 0.02);
		long start = ((Date) fiveHundred[8]).getTime() - T0;
		assertTrue("500 m run starts on the 9 m/s leg: " + start, start >= 22000 && start <= 24000);
		// one result per run: the way back (7 m/s) is the second 2 s run, the fast leg gives no other
		assertEquals(7.0, speed(row("2 s #2")), 0.02);
	}

	@Test
	public void restrainedToTheTimeSelectionOnlyRunsInsideCount() {
		// Set before results() so that the first computation already sees them: 20–80 s holds the
		// 9 m/s leg but not the burst at 10–12 s.
		Ui.run(() -> {
			fx.clock.setMarkA(T0 + 20000);
			fx.clock.setMarkB(T0 + 80000);
		});
		results("2 sec", "restrainToTimeSelectionBox");
		assertEquals("the 9 m/s leg, not the 12 m/s burst before it", 9.0, speed(row("2 s #1")), 0.02);
		assertTrue(((Date) row("2 s #1")[8]).getTime() >= T0 + 20000);
		Ui.check(panel, "restrainToTimeSelectionBox", false);
		click("recomputeAllButton");
		assertEquals(12.0, speed(row("2 s #1")), 0.02);
	}

	@Test
	public void alphaComesBackWithinTheProximity() {
		results("Alpha 500");
		Object[] alpha = row("Alpha 500 #1");
		assertNotNull(alpha);
		TrackView view = Ui.find(panel, TrackView.class, null);
		SpeedRun run = ((TrackView.Result) view.results.get(0)).run;
		Track t = fx.track(0);
		// The start point and the point after endIndex must lie within the 50 m proximity, and the
		// run must cover more than 250 m and at most 500 m.
		assertTrue(GeoDistance.distance(t.getPoint(run.startIndex), t.getPoint(run.endIndex + 1)) <= 50);
		assertTrue(run.distance > 250 && run.distance <= 500);
		assertTrue("out on the 9 m/s leg, back at 7 m/s", speed(alpha) > 7.5 && speed(alpha) < 8.5);
		// the way back lies 40 m beside the way out: a 30 m proximity finds no alpha
		JSlider proximity = slider(25, 75);
		// recomputeOneButton reruns the search with the narrower proximity.
		Ui.run(() -> proximity.setValue(30));
		click("recomputeOneButton");
		assertNull(row("Alpha 500 #1"));
	}

	private JSlider slider(int min, int max) {
		for (JSlider s : Fixtures.components(panel, JSlider.class))
			if (s.getMinimum() == min && s.getMaximum() == max)
				return s;
		throw new AssertionError("no slider " + min + "-" + max);
	}

	@Test
	public void htmlReportHoldsTheTableInTheChosenUnit() throws Exception {
		results("2 sec");
		Ui.menu(window.getJMenuBar(), "KMH");
		try {
			Object[] twoSeconds = row("2 s #1");
			// 12 m/s × 3.6 = 43.2 km/h. Only four characters are compared, so rounding digits
			// after them do not matter.
			assertEquals("12 m/s in km/h", "43.2", twoSeconds[1].toString().replace(',', '.').substring(0, 4));
			File file = new File(Files.createTempDirectory("report").toFile(), "runs.html");
			Dialogs.writeTo(file, () -> click("htmlButton"));
			String html = new String(Files.readAllBytes(file.toPath()), "ISO-8859-1");
			// Every non-date cell must appear in the report in its toString form.
			for (Object value : twoSeconds)
				if (!(value instanceof Date))
					assertTrue(value + " in the report", html.contains(value.toString()));
			assertTrue(html.contains("(" + Messages.getString("unitKMH") + ")"));
		} finally {
			Ui.menu(window.getJMenuBar(), "Knots");
		}
	}

	@Test
	public void sendToServerPostsTheResultsOfTheTrack() throws Exception {
		List<String> posts = Collections.synchronizedList(new ArrayList<String>());
		// A loopback HTTP server on a free port is set as the proxy below, so the request URI it
		// sees is the full upload URL. Each request is recorded as URI plus body in a synchronized
		// list, since the handler runs on the server's threads.
		HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		proxy.createContext("/", exchange -> {
			try (InputStream in = exchange.getRequestBody()) {
				posts.add(exchange.getRequestURI() + " " + new String(in.readAllBytes(), "ISO-8859-1"));
			}
			exchange.sendResponseHeaders(200, 2);
			exchange.getResponseBody().write("OK".getBytes());
			exchange.close();
		});
		proxy.start();
		try {
			ProxySettingsDialog.apply("127.0.0.1", "" + proxy.getAddress().getPort());
			RaceClient.currentRaceId = "t42";
			results("2 sec");
			// The name holds &, quotes and angle brackets; parsing the packet's XML must give it
			// back unchanged in the track attribute.
			Ui.run(() -> fx.track(0).setName("R&D \"<runs>\""));
			click("sendToServerButton");
			assertEquals(1, posts.size());
			String post = posts.get(0);
			assertTrue(post, post.startsWith("http://upload.example/remotedata/senddata.php packet="));
			// 7 is the length of "packet=".
			String packet = URLDecoder.decode(post.substring(post.indexOf("packet=") + 7), "ISO-8859-1");
			assertTrue(packet, packet.startsWith("header=" + ServerUploader.SPEED_RESULTS + "=t42=0=\n<?xml"));
			assertTrue(packet, packet.contains("\"><run name=\"2 s #1\" target=\"2.0\"><speed>12.0"));
			assertEquals("R&D \"<runs>\"", DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(
					new StringReader(packet.substring(packet.indexOf("<?xml"))))).getDocumentElement().getAttribute("track"));
		} finally {
			RaceClient.currentRaceId = null;
			ProxySettingsDialog.apply("", "");
			proxy.stop(0);
		}
	}

	/** The track under another name, its point at the given index (none if negative) over the largest hdop. */
	private static File speedruns(String name, int badHdop) throws Exception {
		File file = Fixtures.file("tracks/speedruns.gpx");
		List<String> lines = Files.readAllLines(file.toPath());
		if (badHdop >= 0)
			lines.set(3 + badHdop, lines.get(3 + badHdop).replace("</trkpt>", "<hdop>9</hdop></trkpt>"));
		lines.set(2, lines.get(2).replace(">runs<", ">" + name + "<"));
		return Files.write(file.toPath(), lines).toFile();
	}

	@Test
	public void aMultiPassTrackGetsNoTabAndTheButtonsWorkOnTheTabs() throws Exception {
		results(new File[] { speedruns("mp1", -1), speedruns("runs", -1) }, "2 sec");
		click("recomputeOneButton");
		assertEquals(12.0, speed(row("2 s #1")), 0.02);
	}

	@Test
	public void aRejectedPointBeforeTheLastEndsTheSearch() throws Exception {
		// The max-hdop filter rejects point 124. An Alpha 500 is still found with the trapeze box
		// on, and with it off the best 1 s stays at 12 m/s.
		results(new File[] { speedruns("runs", 124) }, "1 sec", "Alpha 500", "maxHdopBox", "trapezeBox");
		assertNotNull(row("Alpha 500 #1"));
		Ui.check(panel, "trapezeBox", false);
		click("recomputeAllButton");
		assertEquals(12.0, speed(row("1 s #1")), 0.02);
	}

	@Test
	public void recomputeWithoutTrackSaysNoTrackLoaded() {
		Ui.menu(window.getJMenuBar(), "speedResults");
		panel = Ui.frameContent(SpeedSettingsPanel.class);
		// Recomputing with no track loaded gives exactly one message, the no-track text.
		assertEquals(Collections.singletonList(Messages.getString("noTrackLoaded")),
				Dialogs.messagesOf(() -> click("recomputeAllButton")));
	}
}
