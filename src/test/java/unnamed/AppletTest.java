/*
 * Runs the applet in a host frame whose document base is the local race server, and reads the
 * applet's private fields by reflection. After each test the saved preferences are put back, the
 * static appletMode and reserved flags are cleared and the frame is disposed, since those statics
 * outlive a test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.prefs.Preferences;

import javax.swing.JFrame;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.beldetec.core.gui.AppletHost;
import com.beldetec.core.gui.GUIApplet;
import com.beldetec.core.main.GpsarPro;

/** GUIApplet in the example host, over a document base served by the race server stand-in. */
public class AppletTest {

	static RaceStandIn server;
	Preferences prefs;
	JFrame frame;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new RaceStandIn("race").asProxy();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void keepPreferences() {
		// MainWindow.prefs is static, so the value from before the test is kept here to be put
		// back in restore.
		prefs = MainWindow.prefs;
	}

	@After
	public void restore() {
		MainWindow.prefs = prefs;
		GpsarPro.appletMode = false;
		GpsarPro.reserved = false;
		if (frame != null)
			frame.dispose();
	}

	/** Starts the applet as the host does, and waits until its thread loading the files has ended. */
	GUIApplet start(String... parameters) throws Exception {
		Map<String, String> values = new HashMap<String, String>();
		// Each parameter is split at its first '=', so "raceName=r1" gives raceName and r1, and a
		// value may itself contain '='.
		for (String p : parameters)
			values.put(p.substring(0, p.indexOf('=')), p.substring(p.indexOf('=') + 1));
		GUIApplet applet = new GUIApplet();
		frame = new AppletHost(new URL("http://localhost:" + server.port + "/applet/"), values).start(applet);
		// The loading thread is picked out as a thread whose class is declared inside
		// GUIApplet.loadFiles; each is joined for at most 20 seconds, so this method can return
		// while loading still runs.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getClass().getEnclosingClass() == GUIApplet.class
					&& t.getClass().getEnclosingMethod().getName().equals("loadFiles"))
				t.join(20000);
		return applet;
	}

	static Object field(GUIApplet applet, String name) throws Exception {
		Field f = GUIApplet.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(applet);
	}

	@Test
	public void documentBaseFilesArriveWithItsPreferences() throws Exception {
		GUIApplet applet = start("load=b.gpx");
		TrackModel model = (TrackModel) field(applet, "model");

		List<String> names = new ArrayList<String>();
		for (Object t : model.getLayer("track").items)
			names.add(((Track) t).name + " " + ((Track) t).getPointCount());
		// Sorted so the check does not depend on the order in which the tracks were loaded.
		Collections.sort(names);
		assertEquals(Arrays.asList("A 3", "B 3"), names);
		assertEquals(2, model.getLayer("steps").items.size());
		assertTrue(LiveManagerTest.button(Arrays.asList(frame), "stepDetails").isShowing());
		assertEquals(3.6, ((MapController) field(applet, "controller")).speedUnitFactor, 0);
	}

	@Test
	public void adminSendsTheVirtualRunsToTheRace() throws Exception {
		GUIApplet applet = start("admin=true", "raceName=r1");
		((MapController) field(applet, "controller")).virtualRunLoader.onFileChosen(Fixtures.file("vrun/gate.vrun"));
		Ui.run(() -> applet.showVirtualRun(true));
		for (java.awt.Window w : java.awt.Window.getWindows())
			if (w instanceof VirtualRunWindow && w.isShowing()) {
				Ui.click(Ui.find(w, javax.swing.AbstractButton.class, Messages.getString("sendVirtualRunToServer")));
				w.dispose();
			}
		String stored = new String(java.nio.file.Files.readAllBytes(new java.io.File(server.data, "races/r1.data").toPath()),
				"ISO-8859-1");
		// The stored race data must hold a header line of digits, the race name and 3, followed by
		// the XML of the virtual run named Gate.
		assertTrue(stored, stored.matches("(?s).*header=\\d+=r1=3\n<\\?xml.*<virtualRun><name>Gate</name>.*"));
	}

	@Test
	public void unknownRaceNameGivesTheProgramsMessage() {
		// Checked exceptions from start are wrapped, since a Runnable cannot throw them.
		List<String> messages = Dialogs.messagesOf(() -> {
			try {
				start("raceName=nosuchrace");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		assertEquals(Arrays.asList(Messages.getString("remoteRaceDoesntExist")), messages);
	}
}
