package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.GregorianCalendar;
import java.util.concurrent.locks.LockSupport;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

/**
 * Each reader reads a small hand-made file through the listener MapController attaches to it, into the model;
 * each one drops the malformed input it checks for. The files hold a track along lat 48.39 from lon -4.4900,
 * 0.0002 deg (14.8 m) and 1 s apart from 2010-06-01 10:00:00, at 28.75 knots (14.79 m/s) where the format has a speed.
 */
public class TrackReadersTest {

	/** A time of the test files: the readers give wall-clock times in the default time zone. */
	private static long at(int second) {
		// GregorianCalendar counts months from 0, so 5 is June. The time is read in the default
		// time zone, like the readers' times.
		return new GregorianCalendar(2010, 5, 1, 10, 0, second).getTimeInMillis();
	}

	private static void assertTrack(Track t, int count, double firstLon, long firstTime, double lastLon, long lastTime) {
		assertEquals("points", count, t.getPointCount());
		// Only the first and last points are checked, so count must be at least 1.
		TrackPoint first = t.getPoint(0), last = t.getPoint(count - 1);
		assertEquals(firstLon, first.x, 1e-6);
		assertEquals(48.39, first.y, 1e-6);
		assertEquals(firstTime, first.time.getTime());
		assertEquals(lastLon, last.x, 1e-6);
		assertEquals(48.39, last.y, 1e-6);
		assertEquals(lastTime, last.time.getTime());
		// the speed the model computes between the points
		assertEquals(14.81, first.averageSpeed, 0.01);
	}

	private static int trackCount(Fixtures fx) {
		return fx.model.getLayer("track").items.size();
	}

	@Test
	public void gpxTracksAndWaypoints() {
		Fixtures fx = new Fixtures();
		fx.load(fx.controller.gpxReader, "tracks/sample.gpx");
		assertEquals(1, trackCount(fx));
		assertEquals("sample", fx.track(0).name);
		assertTrack(fx.track(0), 6, -4.49, at(0), -4.489, at(5));
		assertEquals("tracks only", 0, fx.model.getLayer("waypoint").items.size());
		assertTrue("the playback knows the track", fx.clock.hasTracks);

		fx.load(fx.controller.gpxReaderLenient, "tracks/sample.gpx");
		// The model keeps what each load adds, so a count still at 1 means the lenient reader
		// added no track.
		assertEquals("waypoints only", 1, trackCount(fx));
		Waypoint w = (Waypoint) fx.model.getLayer("waypoint").items.get(0);
		assertEquals("WP1", w.name);
		assertEquals(-4.49, w.x, 1e-9);
		assertEquals(48.39, w.y, 1e-9);

		// the extents of each track (min x, max x, min y, max y), and of the model that gathers them
		fx.load(fx.controller.gpxReader, "tracks/beside.gpx");
		// Index 1, because the lenient load before it added no track.
		Track b = fx.track(1);
		assertArrayEquals(new double[] { -4.4894, -4.4884, 48.3902, 48.3902 },
				new double[] { b.getMinX(), b.getMaxX(), b.getMinY(), b.getMaxY() }, 1e-9);
		// The model's extents are the union of both tracks: min x -4.49 comes from sample.gpx and
		// max x -4.4884 from beside.gpx.
		assertArrayEquals(new double[] { -4.49, -4.4884, 48.39, 48.3902 },
				new double[] { fx.model.minX, fx.model.maxX, fx.model.minY, fx.model.maxY }, 1e-9);
	}

	@Test
	public void gpxTrackSettingsBeforeItsPoints() throws IOException {
		// The settings precede the trkseg, so the reader has to apply them to a track that has no
		// point yet.
		File f = new File(Files.createTempDirectory("gpsarpro").toFile(), "notes.gpx");
		Files.write(f.toPath(), ("<gpx><trk><name>notes</name><gpsarPro:comments>light wind</gpsarPro:comments>"
				+ "<gpsarPro:nGPS>2</gpsarPro:nGPS><gpsarPro:maxNoDataDuration>5000</gpsarPro:maxNoDataDuration><trkseg>"
				+ "<trkpt lat=\"48.39\" lon=\"-4.49\"><time>2010-06-01T10:00:00Z</time></trkpt>"
				+ "<trkpt lat=\"48.39\" lon=\"-4.4898\"><time>2010-06-01T10:00:01Z</time></trkpt></trkseg></trk></gpx>").getBytes());
		Fixtures fx = new Fixtures();
		fx.controller.gpxReader.onFileChosen(f);
		assertEquals("light wind", fx.track(0).comments);
		assertEquals(2, fx.track(0).nGps);
		assertEquals(5000, fx.track(0).maxGapMillis);
	}

	@Test
	public void gpxPointWithoutLatitudeEndsTheFileKeepingTheTracksBefore() {
		Fixtures fx = new Fixtures();
		fx.load(fx.controller.gpxReader, "tracks/nolat.gpx");
		assertEquals(1, trackCount(fx));
		assertEquals("good", fx.track(0).name);
		assertEquals(2, fx.track(0).getPointCount());
	}

	@Test
	public void nmeaKeepsValidFixesAndDropsFixesWithStatusV() {
		Fixtures fx = new Fixtures();
		fx.load(fx.controller.nmeaReader, "tracks/sample.nmea");
		// the first fix only starts the clock of the reader: the points are the fixes 2 to 5 (times hhmmss[.ss[s]])
		assertTrack(fx.track(0), 4, -4.4898, at(1), -4.4892, at(4));
		// 28.75 knots is 14.79 m/s, and course 90 is due east along the parallel.
		assertEquals(14.79, fx.track(0).getPoint(0).speed, 0.001);
		assertEquals(90, fx.track(0).getPoint(0).course, 0);

		fx.load(fx.controller.nmeaReader, "tracks/nofix.nmea");
		// The count still covers sample.nmea's track only.
		assertEquals("a log without valid fix adds no track", 1, trackCount(fx));
	}

	@Test
	public void sbpRecordsAndHeaderWithoutRecords() throws IOException {
		Fixtures fx = new Fixtures();
		fx.load(fx.controller.dataFileReader, "tracks/sample.sbp");
		Track t = fx.track(0);
		assertEquals("sbpsample", t.name);
		assertEquals("GT31 test)", t.description);
		assertTrack(t, 5, -4.49, at(0), -4.4892, at(4));
		TrackPoint p = t.getPoint(0);
		assertEquals(14.79, p.speed, 1e-9);
		assertEquals(1.5, p.elevation, 1e-9);
		assertEquals(1.2, p.hdop, 1e-9);
		assertEquals(8, p.satellites);

		fx.load(fx.controller.dataFileReader, "tracks/header-only.sbp");
		assertEquals("a log without record adds no track", 1, trackCount(fx));

		// as the applet loads it from its web page, over a connection that brings the bytes a few at a time
		byte[] sbp = Files.readAllBytes(Fixtures.file("tracks/sample.sbp").toPath());
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", x -> {
			// A length of 0 sends the body chunked, with no size known in advance.
			x.sendResponseHeaders(200, 0);
			try (OutputStream out = x.getResponseBody()) {
				for (byte c : sbp) {
					out.write(c);
					out.flush();
					// One byte every 1 ms, so the reader gets short reads and must keep reading
					// until the record is whole.
					LockSupport.parkNanos(1000000);
				}
			}
		});
		server.start();
		try {
			fx.controller.dataFileReader.load(new URL("http://localhost:" + server.getAddress().getPort() + "/log.sbp"));
		} finally {
			// The server is stopped in finally, so it ends even when load throws.
			server.stop(0);
		}
		// Index 1, because header-only.sbp added no track.
		assertTrack(fx.track(1), 5, -4.49, at(0), -4.4892, at(4));
	}

	@Test
	public void ubxEpochsAndPositionWithoutLongitude() {
		Fixtures fx = new Fixtures();
		fx.load(fx.controller.binaryTrackReader, "tracks/sample.ubx");
		// the checksum of the first epoch's time record ends in B5, the first byte of each record's start
		assertTrack(fx.track(0), 5, -4.49, at(0), -4.4892, at(4));
		assertEquals(14.79, fx.track(0).getPoint(4).speed, 1e-9);
		assertEquals(1.5, fx.track(0).getPoint(4).elevation, 1e-9);

		// epochs at lon 0 hold no position: dropped
		fx.load(fx.controller.binaryTrackReader, "tracks/nolon.ubx");
		assertEquals("a log without position adds no track", 1, trackCount(fx));
	}

	@Test
	public void vccTrackAfterByteOrderMarkAndEmptyTrack() {
		Fixtures fx = new Fixtures();
		fx.load(fx.controller.xmlTrackLoader, "tracks/sample.vcc");
		assertEquals("the empty CapturedTrack adds nothing", 1, trackCount(fx));
		assertEquals("vccsample", fx.track(0).name);
		// 12:00 at +02:00 is 10:00 UTC
		assertTrack(fx.track(0), 5, -4.49, at(0), -4.4892, at(4));
		assertEquals(14.79, fx.track(0).getPoint(0).speed, 0.001);
	}

	@Test
	public void sirfGeodeticNavigationMessagesAndBadChecksum() {
		Fixtures fx = new Fixtures();
		fx.load(fx.controller.sirfReader, "tracks/sample.sbn");
		assertTrack(fx.track(0), 5, -4.49, at(0), -4.4892, at(4));
		TrackPoint p = fx.track(0).getPoint(0);
		assertEquals(14.79, p.speed, 1e-9);
		assertEquals(1.5, p.elevation, 1e-9);
		assertEquals(8, p.satellites);
		assertEquals(1.2, p.hdop, 1e-9);

		fx.load(fx.controller.sirfReader, "tracks/badsum.sbn");
		// The file yields a second track, left with one point after the bad message is dropped.
		assertEquals("the message with a wrong checksum is dropped", 1, fx.track(1).getPointCount());
	}

	@Test
	public void remoteTrackTextAndTruncatedLine() throws IOException {
		Fixtures fx = new Fixtures();
		// This reader is not attached to the controller, so the test adds its track to the model
		// itself.
		TrackFileReader reader = new TrackFileReader("remote1");
		// as RaceClient.pollSources hands the race server's answers to the reader
		try (BufferedReader in = new BufferedReader(new FileReader(Fixtures.file("tracks/remote.txt")))) {
			// True only when the reader has made a new track. The later poll returns false and
			// grows the same Track in place.
			if (reader.readTrack(in))
				fx.model.addItem(reader.track);
		}
		assertEquals(3, reader.version);
		assertEquals("remote1", fx.track(0).name);
		// Unlike at(), this is an absolute UTC time, so it does not depend on the default zone.
		long start = 1275386400000L; // absolute time of the first fix, 2010-06-01T10:00:00Z
		assertTrack(fx.track(0), 5, -4.49, start, -4.4892, start + 4000);
		assertEquals(14.79, fx.track(0).getPoint(4).speed, 1e-9);

		// the next poll: a truncated line is dropped, the next delta follows the last fix
		assertFalse(reader.readTrack(new BufferedReader(new StringReader("3#2000#0\n3#2000#0#0#1000#14.79\n"))));
		assertEquals(1, trackCount(fx));
		// The delta 2000 moved lon by 0.0002 deg (-4.4892 to -4.489), and 1000 moved time by 1 s
		// (start + 4000 to start + 5000).
		assertTrack(fx.track(0), 6, -4.49, start, -4.489, start + 5000);
		// its figures are those of the same points computed at once
		Track grown = fx.track(0);
		// distance and duration are grown point by point. recalculateAll rebuilds them from all
		// points, so they must match.
		double distance = grown.distance;
		long duration = grown.duration;
		grown.recalculateAll();
		assertEquals(grown.distance, distance, 1e-9);
		assertEquals(grown.duration, duration);

		// a fix above 214.7 m, and a delta fix after it
		TrackFileReader high = new TrackFileReader("remote2");
		high.readTrack(new BufferedReader(new StringReader("2#-4.49#48.39#300#1275386400000\n3#2000#0#0#1000\n")));
		// The delta fix keeps the 300 m elevation of the absolute fix before it.
		assertEquals(300, high.track.getPoint(1).elevation, 1e-9);
	}

	@Test
	public void gpxWrittenByGpxWriterReadsBackToTheSamePoints() throws IOException {
		Fixtures fx = new Fixtures();
		fx.load(fx.controller.dataFileReader, "tracks/sample.sbp");
		// The & and < check that the writer escapes the text and the reader restores it.
		fx.model.marks.add(new Annotation(at(2), "gybe & <go>"));
		File out = new File(Files.createTempDirectory("gpsarpro").toFile(), "out.gpx");
		fx.controller.gpxWriter.onFileChosen(out);

		Fixtures back = new Fixtures();
		back.controller.gpxReader.onFileChosen(out);
		Track a = fx.track(0), b = back.track(0);
		assertEquals(a.name, b.name);
		assertEquals(a.color, b.color);
		assertEquals(a.getPointCount(), b.getPointCount());
		for (int i = 0; i < a.getPointCount(); i++) {
			TrackPoint p = a.getPoint(i), q = b.getPoint(i);
			// A delta of 0: the round trip must give back exactly the same numbers.
			assertEquals(p.x, q.x, 0);
			assertEquals(p.y, q.y, 0);
			assertEquals(p.elevation, q.elevation, 0);
			assertEquals(p.time, q.time);
			assertEquals(p.speed, q.speed, 0);
			assertEquals(p.hdop, q.hdop, 0);
			assertEquals(p.satellites, q.satellites);
			assertEquals(p.satsInView, q.satsInView);
		}
		Annotation n = (Annotation) back.model.marks.entries.get(0);
		assertEquals(at(2), n.timestamp);
		assertEquals("gybe & <go>", n.text);
	}
}
