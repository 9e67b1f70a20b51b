/*
 * Drives ConnectionFrame without a network: a stored key it must refuse, received lines fed
 * straight into its private parseFix and recordFix through reflection, and a reader whose stream
 * ends. Each test builds its own frame and disposes it; the key test also goes through the shared
 * MainWindow.prefs.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Calendar;

import javax.swing.JButton;
import javax.swing.JTextField;

import org.junit.Test;

/** The local RF receiver (Live > Remote RF): its key check, and its reading of the received lines behind it. */
public class RfReceiverTest {

	@Test
	public void wrongKeyIsRefused() {
		// Each key is stored before the frame is built, because the frame checks it when it is
		// constructed; the test expects the key to be blanked in the preferences after the check.
		for (String key : new String[] { "bdfhjlnprt", "not a key" }) {
			MainWindow.prefs.put("keyF", key);
			ConnectionFrame frame = new ConnectionFrame(new TrackModel());
			// The casts rely on the content pane holding the connect button first and the status
			// field second.
			JButton connect = (JButton) frame.getContentPane().getComponent(0);
			JTextField status = (JTextField) frame.getContentPane().getComponent(1);
			assertFalse(connect.isEnabled());
			assertEquals("Wrong or expired key. Enter a new one.", status.getText());
			assertEquals("", MainWindow.prefs.get("keyF", null));
			frame.dispose();
		}
	}

	/** What the reading thread does with one received line once the key is accepted. */
	static void receive(ConnectionFrame frame, String line) throws Exception {
		// A line has the form "T<sender>$<sentence>". Splitting on the escaped '$' and dropping
		// the leading 'T' gives, for "T27$GPRMC,...", sender 27 and "GPRMC,...". parseFix is
		// invoked with a null receiver, so it must be static.
		Method parseFix = ConnectionFrame.class.getDeclaredMethod("parseFix", String.class);
		Method recordFix = ConnectionFrame.class.getDeclaredMethod("recordFix", int.class, TrackPoint.class);
		parseFix.setAccessible(true);
		recordFix.setAccessible(true);
		String[] elements = line.split("\\$");
		recordFix.invoke(frame, Integer.parseInt(elements[0].substring(1)), parseFix.invoke(null, elements[1]));
	}

	@Test
	public void receivedLinesBecomeTracksAndMovingPoints() throws Exception {
		Fixtures fx = new Fixtures();
		ConnectionFrame frame = new ConnectionFrame(fx.model);
		// Sender 1 sends fixes at 10:00:00 to 10:00:09 and sender 27 sends three fixes half a
		// second later. The layer stays empty until i == 2, when each sender has three fixes and
		// both tracks appear together.
		for (int i = 0; i < 10; i++) {
			receive(frame, "T1$GPRMC,10000" + i + ",A,4823.400,N,00429.4" + i + "0,W,10.0,90.0,010610,,*00");
			if (i < 3)
				receive(frame, "T27$GPRMC,10000" + i + ".500,A,4824.000,S,00130.000,E,5.0,45.0,010610,,*00");
			assertEquals(i < 2 ? 0 : 2, fx.model.getLayer("track").items.size());
		}
		// The order of the two tracks in the layer is not fixed, so they are told apart by name.
		Track rf = fx.track(0).name.equals("RF_TRACK_1") ? fx.track(0) : fx.track(1);
		Track mark = rf == fx.track(0) ? fx.track(1) : fx.track(0);
		assertEquals("mp2", mark.name);
		assertEquals(10, rf.getPointCount());
		assertEquals(3, mark.getPointCount());

		TrackPoint p = rf.getPoint(9);
		// Position fields are degrees and minutes: 00429.490 W gives -(4 + 29.49/60). The 10 knots
		// become 10 × 1.852 / 3.6 ≈ 5.144 m/s, and the time of day is read in the default time
		// zone.
		assertEquals(-(4 + 29.49 / 60), p.x, 1e-9);
		assertEquals(48 + 23.4 / 60, p.y, 1e-9);
		assertEquals(10 * 1.852 / 3.6, p.speed, 1e-9);
		Calendar local = Calendar.getInstance();
		local.clear();
		local.set(2010, Calendar.JUNE, 1, 10, 0, 9);
		assertEquals(local.getTimeInMillis(), p.time.getTime());
		assertEquals(1.5, mark.getPoint(0).x, 1e-9);
		assertEquals(-48.4, mark.getPoint(0).y, 1e-9);
		// Sender 27's first fix is 100000.500, which is 9 s before point 9 plus 500 ms; 4824.000 S
		// gives -48.4 and 00130.000 E gives 1.5.
		assertEquals(local.getTimeInMillis() - 9000 + 500, mark.getPoint(0).time.getTime());
		assertTrue(rf.getPoint(9).time.after(rf.getPoint(8).time));
		// ten more fixes: the track's figures are those of its points computed at once
		for (int i = 0; i < 10; i++)
			receive(frame, "T1$GPRMC,1000" + (10 + i) + ",A,4823.400,N,00429.5" + i + "0,W,10.0,90.0,010610,,*00");
		// The distance accumulated fix by fix must equal the one recalculateAll derives from all
		// twenty points.
		double distance = rf.distance;
		rf.recalculateAll();
		assertEquals(rf.distance, distance, 1e-9);
		frame.dispose();
	}

	@Test
	public void connectionClosedByTheServerEndsTheReading() throws Exception {
		ConnectionFrame frame = new ConnectionFrame(new TrackModel());
		Field reader = ConnectionFrame.class.getDeclaredField("reader");
		Method startReader = ConnectionFrame.class.getDeclaredMethod("startReader");
		reader.setAccessible(true);
		startReader.setAccessible(true);
		// An empty reader returns null on its first readLine, as a connection closed by the server
		// would. The status is then polled every 50 ms for up to 5 s, because reading runs on its
		// own thread.
		reader.set(frame, new BufferedReader(new StringReader("")));
		startReader.invoke(frame);
		JTextField status = (JTextField) frame.getContentPane().getComponent(1);
		for (long end = System.currentTimeMillis() + 5000; !"Not connected.".equals(status.getText())
				&& System.currentTimeMillis() < end; )
			Thread.sleep(50);
		assertEquals("Not connected.", status.getText());
		frame.dispose();
	}
}
