/*
 * Checks the start-up in two ways. In this JVM, start() builds the main window through the
 * application class's constructor on the event thread, and a test checks its menus, tool bar, view
 * tiles and playback. The licence and registration flow runs in a child JVM through runStart().
 * That method launches StartProbe with its own preferences root and compares the lines it prints
 * plus its exit code. close() runs before and after each test, disposing the window and clearing
 * the stored preferences so that no test sees another's values.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Frame;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.beldetec.core.main.GpsarPro;

/** The start: the window behind the licence and registration checks, and the checks themselves. */
public class StartTest {

	private MainWindow window;

	@Before
	@After
	public void close() throws Exception {
		if (window != null)
			SwingUtilities.invokeAndWait(window::dispose);
		MainWindow.prefs.clear();
	}

	/** Builds the window as GpsarPro's constructor does (behind the checks), returning it. */
	static MainWindow start() throws Exception {
		// The window is looked up among all frames, keeping a displayable MainWindow so that
		// windows disposed earlier are skipped; the result is null if none is found.
		SwingUtilities.invokeAndWait(() -> new GpsarPro(false));
		MainWindow found = null;
		for (Frame f : Frame.getFrames())
			if (f instanceof MainWindow && f.isDisplayable())
				found = (MainWindow) f;
		return found;
	}

	static Component find(MainWindow w, Class<?> type) {
		return StartProbe.find(w.getContentPane(), type::isInstance);
	}

	@Test
	public void theWindowShowsMenusToolbarTilesAndPlaysALoadedTrack() throws Exception {
		window = start();
		assertTrue(window.isShowing());
		JMenuBar bar = window.getJMenuBar();
		List<String> menus = new ArrayList<String>();
		for (int i = 0; i < bar.getMenuCount(); i++)
			menus.add(bar.getMenu(i).getName());
		assertEquals("[file, maps, osm, regatta, virtualRun, speedMenu, settings, inspectors, live, infoMenu]", menus.toString());
		MapToolBar toolBar = (MapToolBar) find(window, MapToolBar.class);
		assertNotNull(StartProbe.find(toolBar, PanelCountChooser.class::isInstance));
		assertNotNull(StartProbe.find(toolBar, HeadingDial.class::isInstance));
		ViewPanel tiles = (ViewPanel) find(window, ViewPanel.class);
		// The first five tiles belong to the projections, in projectionNames order.
		for (int i = 0; i < 5; i++)
			assertEquals(MainWindow.projectionNames[i], tiles.getView(i).owner.getName());

		// File > Open hands the chosen file to this loader
		window.map.gpxReader.onFileChosen(Fixtures.file("tracks/sample.gpx"));
		assertEquals(1, window.position.getLayer("track").items.size());
		RegattaMapPanel map = (RegattaMapPanel) tiles.getView(0);
		assertEquals(1, map.routeModels.size());

		PlaybackClock clock = window.timeSource;
		long start = clock.getStartTime().getTime();
		assertEquals(start, clock.getDisplayDate().getTime());
		PlayerControls player = (PlayerControls) find(window, PlayerControls.class);
		press(player, "play");
		// Polls for up to 100 × 20 ms, two seconds, until the shown time moves off the start.
		for (int t = 0; t < 100 && clock.getDisplayDate().getTime() == start; t++)
			Thread.sleep(20);
		assertTrue(clock.getDisplayDate().getTime() > start);
		press(player, "stop");
		assertTrue(clock.paused);
		// After stop, the clock is paused and back at the start. The 200 ms wait checks that no
		// late tick moves it again.
		Thread.sleep(200);
		assertEquals(start, clock.getDisplayDate().getTime());
	}

	static void press(java.awt.Container c, String name) throws Exception {
		// Found by component name, not by label text.
		AbstractButton b = (AbstractButton) StartProbe.find(c, x -> name.equals(x.getName()));
		SwingUtilities.invokeAndWait(b::doClick);
	}

	@Test
	public void wrongKeysAreRefused() {
		assertFalse(LicenseVerifier.verify(""));
		assertFalse(LicenseVerifier.verify("12345"));
		assertFalse(LicenseVerifier.verify("not a key"));
	}

	@Test
	public void aNewUserGetsTheLicenceThenTheRegistrationFormAndFiveWrongKeysQuit() throws Exception {
		// The first argument "keys" makes the probe type wrong keys, and "reset" is passed to the
		// application. The licence shows no stored keys although the probe stored three, and only
		// licenceAccepted is stored by the time the form appears. Only four "form open" lines
		// appear: the fifth wrong key ends the JVM with code 0 before its line is printed.
		List<String> out = runStart("keys", "reset");
		String id = "ID=" + LicenseVerifier.getChecksum();
		// reset emptied the stored preferences (licence acceptance, unit, key) before the licence terms
		assertEquals("[licence keys=[], registration " + id + " keys=[licenceAccepted], wrong key 1 form open,"
				+ " wrong key 2 form open, wrong key 3 form open, wrong key 4 form open, exit 0]", out.toString());
	}

	@Test
	public void closingTheRegistrationFormQuits() throws Exception {
		// Closing the form ends the JVM right after the registration line, so only that line and
		// exit 0 remain.
		List<String> out = runStart("close");
		assertEquals(2, out.size());
		assertTrue(out.get(0), out.get(0).startsWith("registration ID=" + LicenseVerifier.getChecksum() + " keys=["));
		assertEquals("exit 0", out.get(1));
	}

	/** Runs StartProbe in a JVM of its own, with its own preferences; its output lines and exit code. */
	private static List<String> runStart(String... args) throws Exception {
		// A temporary preferences root keeps the child's reset away from this JVM's preferences.
		File prefs = Files.createTempDirectory("gpsarpro-prefs").toFile();
		// The class path joins the code sources of the application classes and of the test
		// classes.
		String classPath = new File(GpsarPro.class.getProtectionDomain().getCodeSource().getLocation().toURI())
				+ File.pathSeparator
				+ new File(StartProbe.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		List<String> command = new ArrayList<String>();
		command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		command.add("-Djava.util.prefs.userRoot=" + prefs);
		command.add("-Duser.language=en");
		command.add("-cp");
		command.add(classPath);
		command.add(StartProbe.class.getName());
		for (String a : args)
			command.add(a);
		Process p = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
		// A child still running after 90 s is killed, and its exit code is then appended like any
		// other.
		if (!p.waitFor(90, TimeUnit.SECONDS))
			p.destroyForcibly().waitFor();
		List<String> lines = new ArrayList<String>();
		try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
			for (String line; (line = r.readLine()) != null;)
				if (!line.trim().isEmpty())
					lines.add(line);
		}
		lines.add("exit " + p.exitValue());
		return lines;
	}
}
