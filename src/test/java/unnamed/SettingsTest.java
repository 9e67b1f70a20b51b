/*
 * Starts the real main window, changes settings through its menus, dialogs and tile buttons,
 * checks what each change shows, then starts a second window and checks that every choice came
 * back from MainWindow.prefs. Other tests export and import colour scales through a file chooser
 * answered from a helper thread, and read the two inspector windows after a synthetic mouse move.
 * clear runs before and after each test, so windows, preferences and locale never carry over
 * between tests.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Color;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The Settings menu and the tile settings, kept for the next start; the inspectors. */
public class SettingsTest {

	/**
	 * Set by the tests that start the main window; menuItem and playbackText read it.
	 */
	private MainWindow window;

	@Before
	@After
	public void clear() throws Exception {
		// Windows are disposed on the event thread and waited for, so no window is still open when
		// the preferences are cleared.
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows())
				w.dispose();
		});
		window = null;
		MainWindow.prefs.clear();
		Messages.setLocale(Locale.ENGLISH);
	}

	@Test
	public void eachSettingChangesWhatIsShownAndComesBackAtTheNextStart() throws Exception {
		window = StartTest.start();
		window.map.gpxReader.onFileChosen(Fixtures.file("tracks/sample.gpx"));
		ViewPanel tiles = (ViewPanel) StartTest.find(window, ViewPanel.class);
		RegattaMapPanel map = (RegattaMapPanel) tiles.getView(0);
		SpeedGraph graph = (SpeedGraph) tiles.getView(1);
		PlaybackClock clock = window.timeSource;
		clock.setMarkA(clock.getStartTime().getTime());
		clock.setMarkB(clock.getEndTime().getTime());
		// The graph's first value is in knots before any unit is chosen.
		double knots = (Double) graph.values.get(0);

		click(menuItem(m -> "KMH".equals(m.getName())));
		// Knots are divided by 1.9438… to get m/s, then multiplied by 3.6: 10 kn gives 5.144 m/s,
		// then 18.52 km/h.
		assertEquals(knots / 1.9438444924406046 * 3.6, (Double) graph.values.get(0), 1e-9);

		assertTrue(playbackText().contains("10:00:00"));
		// An hour offset of one moves every time the playback panel shows, so 10:00:00 becomes
		// 11:00:00.
		click(menuItem(m -> "UT1".equals(m.getName())));
		assertTrue(playbackText(), playbackText().contains("11:00:00"));
		assertFalse(playbackText().contains("10:00:00"));

		// Counts the distinct pixel colours of the map as it paints; the item named "Off" must
		// lower that count.
		int smooth = colours(map);
		click(menuItem(m -> "Off".equals(m.getName())));
		assertTrue(colours(map) < smooth);

		click(menuItem(m -> Messages.getString("duration2").equals(m.getText())));
		window.map.gpxReader.onFileChosen(Fixtures.file("tracks/gap.gpx"));
		Track gap = (Track) window.position.getLayer("track").items.get(1);
		assertTrue(graph.computeValue(gap, 0) > 0);
		// The second track of gap.gpx has a 3 s hole in its data, where the chosen duration gives
		// no speed.
		assertEquals(0, graph.computeValue(gap, 1), 0); // 3 s without data: no speed

		// The colour scale button named "3" selects the scale titled by the "formula" message.
		click(StartProbe.find(window.map.speedColorsFrame.getContentPane(), c -> "3".equals(c.getName())));
		assertEquals(Messages.getString("formula"), window.map.speedColorsFrame.getSelectedSettings().name);

		click(menuItem(m -> "view2DSettings".equals(m.getName())));
		Window settings2D = showing(TrackSettingsFrame.class);
		click(StartProbe.find(((TrackSettingsFrame) settings2D).getContentPane(), c -> "GRID0".equals(c.getName())));
		assertEquals(0, window.map.displayMode);

		click(StartProbe.find(map, TrackViewSettingsButton.class::isInstance));
		TrackViewSettingsDialog tileSettings = (TrackViewSettingsDialog) showing(TrackViewSettingsDialog.class);
		assertTrue(map.grid);
		click(StartProbe.find(tileSettings.getContentPane(), c -> c instanceof JCheckBox && Messages.getString("grid").equals(((JCheckBox) c).getText())));
		assertFalse(map.grid);

		// the next start, with a new MapController
		SwingUtilities.invokeAndWait(window::dispose);
		window = StartTest.start();
		assertEquals(3.6, window.map.speedUnitFactor, 0);
		assertEquals(1, window.timeSource.getHourOffset());
		assertTrue(menuItem(m -> "Off".equals(m.getName())).isSelected());
		// After the "duration2" choice and the restart, the test expects an inactivity timeout of
		// 2005.
		assertEquals(2005, MainWindow.getInactivityTimeout());
		assertTrue(menuItem(m -> Messages.getString("duration2").equals(m.getText())).isSelected());
		assertEquals(Messages.getString("formula"), window.map.speedColorsFrame.getSelectedSettings().name);
		assertEquals(0, window.map.displayMode);
		tiles = (ViewPanel) StartTest.find(window, ViewPanel.class);
		assertFalse(((RegattaMapPanel) tiles.getView(0)).grid);
	}

	@Test
	public void noLanguageGivenFallsBackToEnglish() {
		Messages.setLocale(null);
		assertEquals("Print", Messages.getString("print"));
	}

	@Test
	public void exportedColoursImportBack() throws Exception {
		final SpeedColorsFrame frame = new SpeedColorsFrame();
		ColorScale scale = frame.getSelectedSettings();
		scale.setName("Mine");
		scale.setUpValue(0, 3);
		scale.setColor(15, Color.RED);
		// A snapshot of the edited scale, which the import must restore exactly.
		String mine = scale.toConfigString();
		File file = new File(Files.createTempDirectory("gpsarpro").toFile(), "mine.colors");

		answerFileChooser(file, () -> button(frame, "exportColors"));
		// Waits up to 250 × 20 ms = 5 s until the exported file holds all 5 × 33 = 165 lines, so
		// the import never reads a partial file.
		for (int t = 0; t < 250 && !(file.exists() && Files.readAllLines(file.toPath()).size() == 5 * 33); t++)
			Thread.sleep(20);
		// Resetting must change the scale; otherwise an equal string after the import would prove
		// nothing.
		button(frame, "resetColors");
		assertFalse(mine.equals(scale.toConfigString()));
		answerFileChooser(file, () -> button(frame, "importColors"));
		assertEquals(mine, scale.toConfigString());
		click(StartProbe.find(frame.getContentPane(), c -> "4".equals(c.getName())));
		assertEquals(Messages.getString("sailBoat"), frame.getSelectedSettings().name);

		// a file without the colours over the last limit is read too
		StringBuilder text = new StringBuilder();
		// Each scale has a name and 15 limit/colour pairs, which is 31 lines instead of 33. The
		// last scale read, "E", ends up selected, and its limit at index 14 is 15.
		for (String name : new String[] { "A", "B", "C", "D", "E" }) {
			text.append(name).append('\n');
			for (int i = 1; i <= 15; i++)
				text.append(i).append('\n').append(-1).append('\n');
		}
		frame.readSettings(new BufferedReader(new StringReader(text.toString())));
		assertEquals("E", frame.getSelectedSettings().name);
		assertEquals(15, frame.getSelectedSettings().getUpValue(14));
	}

	@Test
	public void theInspectorsShowThePointUnderTheMouse() throws Exception {
		window = StartTest.start();
		window.map.gpxReader.onFileChosen(Fixtures.file("tracks/sample.gpx"));
		click(menuItem(m -> "latLong".equals(m.getName())));
		click(menuItem(m -> "xY".equals(m.getName())));
		Window latLong = showing(Messages.getString("latLong"));
		Window xy = showing(Messages.getString("xY"));

		final RegattaMapPanel map = (RegattaMapPanel) ((ViewPanel) StartTest.find(window, ViewPanel.class)).getView(0);
		TrackPoint p = ((Track) window.position.getLayer("track").items.get(0)).getPoint(3);
		// The point is projected to world coordinates and then to screen coordinates, and a
		// MOUSE_MOVED event at that pixel is dispatched on the event thread.
		Position world = map.dataSource.project(p);
		final int x = map.toScreenX(world.x, world.y), y = map.toScreenY(world.x, world.y);
		SwingUtilities.invokeAndWait(() -> map.dispatchEvent(new MouseEvent(map, MouseEvent.MOUSE_MOVED, 0, 0, x, y, 0, false)));

		double[] lonLat = values(latLong), xY = values(xy);
		// The tolerances grow with map.scale because one screen pixel rounds the position.
		assertEquals(p.x, lonLat[0], map.scale * 2e-5);
		assertEquals(p.y, lonLat[1], map.scale * 2e-5);
		assertEquals(world.x, xY[0], map.scale * 2);
		assertEquals(world.y, xY[1], map.scale * 2);
	}

	/** The two numbers an inspector shows ("Longitude : -4.49..."). */
	private static double[] values(Window w) throws Exception {
		// Parses the text after ':' of each label in the LabelBase panel, which must hold exactly
		// two labels.
		double[] v = new double[2];
		int i = 0;
		for (Component c : ((LabelBase) StartProbe.find((Container) w, LabelBase.class::isInstance)).getComponents()) {
			String text = ((JLabel) c).getText();
			v[i++] = NumberFormats.tenDecimals.parse(text.substring(text.indexOf(':') + 1).trim()).doubleValue();
		}
		return v;
	}

	/**
	 * Searches each top-level menu in turn and fails the test when nothing matches.
	 */
	private JMenuItem menuItem(Predicate<JMenuItem> p) {
		for (int i = 0; i < window.getJMenuBar().getMenuCount(); i++) {
			JMenuItem found = menuItem(window.getJMenuBar().getMenu(i), p);
			if (found != null)
				return found;
		}
		throw new AssertionError("no such menu item");
	}

	/**
	 * Submenus are searched depth-first before the item itself is tested. Because a JMenu is also
	 * a JMenuItem, a matching submenu is returned only when nothing inside it matches.
	 */
	private static JMenuItem menuItem(JMenu menu, Predicate<JMenuItem> p) {
		for (Component c : menu.getMenuComponents()) {
			JMenuItem found = c instanceof JMenu ? menuItem((JMenu) c, p) : null;
			if (found == null && c instanceof JMenuItem && p.test((JMenuItem) c))
				found = (JMenuItem) c;
			if (found != null)
				return found;
		}
		return null;
	}

	private static void click(Component button) throws Exception {
		assertNotNull(button);
		// The click runs on the event thread and the call waits for its listeners to finish.
		SwingUtilities.invokeAndWait(((AbstractButton) button)::doClick);
	}

	/**
	 * Finds the button by its localised text and clicks it on the calling thread.
	 */
	private static void button(SpeedColorsFrame frame, String key) {
		((AbstractButton) StartProbe.find(frame.getContentPane(),
				c -> c instanceof AbstractButton && Messages.getString(key).equals(((AbstractButton) c).getText()))).doClick();
	}

	/** Runs an action on the event thread that opens a file chooser, and chooses the file there. */
	private static void answerFileChooser(final File file, Runnable action) throws Exception {
		// Polls the windows every 20 ms, for up to 10 s, for a showing JFileChooser. Both setters
		// are called so that single-file and multi-file choosers take the file, and approval is
		// queued with invokeLater, which runs while the modal chooser pumps events.
		Thread chooser = new Thread(() -> {
			for (int t = 0; t < 500; t++) {
				for (Window w : Window.getWindows()) {
					final JFileChooser fc = w.isShowing() ? (JFileChooser) StartProbe.find(w, JFileChooser.class::isInstance) : null;
					if (fc != null) {
						SwingUtilities.invokeLater(() -> {
							fc.setSelectedFile(file);
							fc.setSelectedFiles(new File[] { file });
							fc.approveSelection();
						});
						return;
					}
				}
				try { Thread.sleep(20); } catch (InterruptedException e) { return; }
			}
		});
		chooser.start();
		// invokeAndWait blocks until the action, and the chooser it opens, has finished; the join
		// then waits at most 10 s for the helper thread.
		SwingUtilities.invokeAndWait(action);
		chooser.join(10000);
	}

	private String playbackText() {
		StringBuilder text = new StringBuilder();
		collectLabels((Container) StartTest.find(window, PlaybackPanel.class), text);
		return text.toString();
	}

	/**
	 * Walks the tree recursively, appending each label's text followed by a space, and also
	 * descends into labels since they are containers too.
	 */
	private static void collectLabels(Container c, StringBuilder text) {
		for (Component child : c.getComponents()) {
			if (child instanceof JLabel)
				text.append(((JLabel) child).getText()).append(' ');
			if (child instanceof Container)
				collectLabels((Container) child, text);
		}
	}

	/** The number of colours of the view as it paints now. */
	private static int colours(final Component view) throws Exception {
		// The view must already have a nonzero size, because BufferedImage rejects a zero width or
		// height. Painting happens on the event thread.
		final BufferedImage image = new BufferedImage(view.getWidth(), view.getHeight(), BufferedImage.TYPE_INT_RGB);
		SwingUtilities.invokeAndWait(() -> {
			java.awt.Graphics g = image.getGraphics();
			view.paint(g);
			g.dispose();
		});
		Set<Integer> colours = new HashSet<Integer>();
		for (int x = 0; x < image.getWidth(); x++)
			for (int y = 0; y < image.getHeight(); y++)
				colours.add(image.getRGB(x, y));
		return colours.size();
	}

	/**
	 * Returns the first showing window of the given type.
	 */
	private static Window showing(Class<?> type) {
		for (Window w : Window.getWindows())
			if (type.isInstance(w) && w.isShowing())
				return w;
		throw new AssertionError("no " + type.getSimpleName() + " shown");
	}

	/**
	 * Looks up showing frames by exact title.
	 */
	private static Window showing(String title) {
		for (Window w : Window.getWindows())
			if (w instanceof java.awt.Frame && title.equals(((java.awt.Frame) w).getTitle()) && w.isShowing())
				return w;
		throw new AssertionError("no window " + title);
	}
}
