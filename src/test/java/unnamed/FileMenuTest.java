/*
 * Drives the File menu of a menu bar built over the fixture parts: a watcher is armed to answer
 * the next file chooser, the item is clicked on the event thread, and the test polls the model,
 * the preferences or the written files until the background work shows. It covers opening each
 * format, recent files, GPX saving with its extension check, subtitle export and printing.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** The File menu's jobs, from its items through the file chooser to the loaders and savers MapController holds. */
public class FileMenuTest {

	private final Fixtures fx = new Fixtures();
	private final MainMenuBar menu = new MainMenuBar(fx.controller, null);

	private JMenuItem item(String name) {
		// Items are matched by component name, not by label, and separator slots come back null
		// and are skipped. The result is null when no item has that name, which lets waitFor see a
		// recent file appear.
		JMenu file = menu.getMenu(0);
		for (int i = 0; i < file.getItemCount(); i++)
			if (file.getItem(i) != null && name.equals(file.getItem(i).getName()))
				return file.getItem(i);
		return null;
	}

	/** Clicks the item and picks the files in the chooser it opens; gives the chooser. */
	private JFileChooser pick(String item, File... files) throws Exception {
		// The watcher is armed before the click, because invokeAndWait returns only once the click
		// handler does, and that handler may wait on the chooser.
		CompletableFuture<JFileChooser> chooser = Dialogs.choose(files);
		SwingUtilities.invokeAndWait(item(item)::doClick);
		return chooser.get(10, TimeUnit.SECONDS);
	}

	private static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
		// Up to 250 polls 20 ms apart, about 5 seconds, then one last check so that a late success
		// still passes.
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++)
			Thread.sleep(20);
		assertTrue(what, done.getAsBoolean());
	}

	private static String text(File f) {
		try {
			return new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1);
		} catch (IOException e) {
			// A missing file reads as empty, so polling on its text just keeps waiting.
			return "";
		}
	}

	private int tracks() {
		return fx.model.getLayer("track").items.size();
	}

	private static boolean offers(JFileChooser chooser, File file) {
		// Only ExtensionFileFilter entries count, so the chooser's accept-all filter cannot make
		// this true.
		return Arrays.stream(chooser.getChoosableFileFilters())
				.anyMatch(f -> f instanceof ExtensionFileFilter && f.accept(file));
	}

	@Test
	public void openEachFormatFromItsMenuItem() throws Exception {
		File gpx = Fixtures.file("tracks/sample.gpx");
		// Each Fixtures.file call copies into a new temporary folder, so the two picks are
		// distinct files with the same name.
		JFileChooser chooser = pick("open", gpx, Fixtures.file("tracks/sample.gpx"));
		assertTrue(chooser.isMultiSelectionEnabled());
		waitFor("two GPX files at once", () -> tracks() == 2);

		pick("openWayPoints", gpx);
		waitFor("the waypoint", () -> fx.model.getLayer("waypoint").items.size() == 1);
		assertEquals(2, tracks());

		// Each row gives the menu item, the sample file, and the point count its single new track
		// must have.
		String[][] formats = { { "openNmea", "tracks/sample.nmea", "4" }, { "openBin", "tracks/sample.sbp", "5" },
				{ "openUbx", "tracks/sample.ubx", "5" }, { "openVCC", "tracks/sample.vcc", "5" },
				{ "openSirf", "tracks/sample.sbn", "5" } };
		for (String[] format : formats) {
			File f = Fixtures.file(format[1]);
			int before = tracks();
			assertTrue(format[0] + " offers its files", offers(pick(format[0], f), f));
			waitFor(format[0], () -> tracks() == before + 1);
			assertEquals(format[0], Integer.parseInt(format[2]), fx.track(before).getPointCount());
		}
		// Seven: the two GPX tracks plus one for each of the five formats.
		assertEquals("the playback runs over the tracks", 7, fx.clock.sources.size());
	}

	@Test
	public void recentFilesAreKeptInThePreferencesAndReopenWithTheLoaderOfTheirExtension() throws Exception {
		File dir = Files.createTempDirectory("recent.files").toFile();
		File sbp = new File(dir, "log.sbp");
		Files.copy(Fixtures.file("tracks/sample.sbp").toPath(), sbp.toPath());
		pick("openBin", sbp);
		waitFor("the .sbp file listed in the File menu", () -> item(sbp.getPath()) != null);
		assertEquals(1, tracks());
		// The loaded path is stored under the preference key lastloads0-0.
		assertEquals(sbp.getPath(), MainWindow.prefs.get("lastloads0-0", null));

		JMenuItem recent = item(sbp.getPath());
		// The item text shows the list position and the file name, while its component name is the
		// full path.
		assertEquals("1 log.sbp", recent.getText());
		SwingUtilities.invokeAndWait(recent::doClick);
		waitFor("reopened by the .sbp reader", () -> tracks() == 2);
		// The name sbpsample shows that the .sbp reader was chosen from the extension alone.
		assertEquals("sbpsample", fx.track(1).name);
	}

	@Test
	public void saveTracksAndWaypointsWithTheExtensionCheck() throws Exception {
		// Loaded through both GPX readers, as the reload below is, so the saved and reloaded data
		// are comparable.
		fx.load(fx.controller.gpxReader, "tracks/sample.gpx").load(fx.controller.gpxReaderLenient, "tracks/sample.gpx");
		File dir = Files.createTempDirectory("gpsarpro").toFile();

		List<String> messages = Dialogs.messagesOf(() -> {
			// A .txt name is chosen here: the exporter must show the suffix message and write
			// nothing.
			Dialogs.choose(new File(dir, "all.txt"));
			FileExporter.export(fx.controller.gpxWriter, 0, false);
		});
		assertEquals(Arrays.asList(Messages.getString("suffixError") + " .gpx"), messages);
		assertEquals("nothing written", 0, dir.list().length);

		// A name with no extension is saved as all.gpx.
		pick("saveTracks", new File(dir, "all"));
		File all = new File(dir, "all.gpx");
		pick("saveTracksOnly", new File(dir, "tracks.gpx"));
		// An upper-case .GPX extension is kept as given.
		pick("saveWayPointsOnly", new File(dir, "waypoints.GPX"));
		// A file counts as finished once it ends with the closing gpx tag and a newline.
		for (String name : new String[] { "all.gpx", "tracks.gpx", "waypoints.GPX" })
			waitFor(name, () -> text(new File(dir, name)).endsWith("</gpx>\n"));

		Fixtures back = new Fixtures();
		back.controller.gpxReader.onFileChosen(all);
		back.controller.gpxReaderLenient.onFileChosen(all);
		assertEquals(6, back.track(0).getPointCount());
		assertEquals(fx.track(0).getPoint(5).time, back.track(0).getPoint(5).time);
		assertEquals(fx.track(0).getPoint(5).x, back.track(0).getPoint(5).x, 0);
		assertEquals(1, back.model.getLayer("waypoint").items.size());

		String tracksOnly = text(new File(dir, "tracks.gpx")), waypointsOnly = text(new File(dir, "waypoints.GPX"));
		assertTrue(tracksOnly.contains("<trk>") && !tracksOnly.contains("<wpt"));
		assertTrue(waypointsOnly.contains("<wpt") && !waypointsOnly.contains("<trk>"));
	}

	@Test
	public void exportSubtitlesOneCuePerSecondInTheTimeShownByThePlayback() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		// The zone is fixed so that the cues show 10:00:00 local time, and it is restored in
		// finally because the default zone is shared by the whole JVM.
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));
		try {
			fx.load(fx.controller.gpxReader, "tracks/sample.gpx");
			File dir = Files.createTempDirectory("gpsarpro").toFile();
			CompletableFuture<JFileChooser> chooser = Dialogs.choose(new File(dir, "session"));
			// what the exportSrt item does with the main window's model and clock
			new SubtitleBuilder(fx.model, fx.clock);
			assertTrue(offers(chooser.get(10, TimeUnit.SECONDS), new File("a.srt")));
			File srt = new File(dir, "session.srt");
			waitFor("the .srt file", () -> text(srt).endsWith("\r\n\r\n"));
			String[] cues = text(srt).split("\r\n\r\n");
			// Splitting on blank lines leaves one cue per element: its number, its time range, the
			// clock time, then the track's text line.
			assertEquals("one cue per second from 10:00:00 to 10:00:05", 6, cues.length);
			assertEquals("1\r\n00:00:00,000 --> 00:00:01,000\r\n10:00:00\r\nsample : 28.79 knots  90\u00b0", cues[0]);
			assertEquals("6\r\n00:00:05,000 --> 00:00:06,000\r\n10:00:05\r\nsample : 28.79 knots  90\u00b0", cues[5]);
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void printPagesTheViewsLandscapeOrPortrait() throws Exception {
		// a tall view: red above, blue below
		JPanel views = new JPanel() {
			protected void paintComponent(java.awt.Graphics g) {
				g.setColor(Color.RED);
				g.fillRect(0, 0, 400, 600);
				g.setColor(Color.BLUE);
				g.fillRect(0, 600, 400, 600);
			}
		};
		views.setSize(400, 1200);
		ComponentPrinter printer = new ComponentPrinter(views);
		int[] pages = new int[2];
		for (int orientation : new int[] { PageFormat.LANDSCAPE, PageFormat.PORTRAIT }) {
			PageFormat page = new PageFormat();
			page.setOrientation(orientation);
			printer.setOrientation(orientation);
			int n = 0;
			// Pages are counted until print stops returning PAGE_EXISTS, with a cap of 20 so that
			// the loop always ends.
			while (n < 20 && printer.print(print(page).createGraphics(), page, n) == Printable.PAGE_EXISTS)
				n++;
			pages[orientation == PageFormat.LANDSCAPE ? 0 : 1] = n;
			// the view at page width, cut into pages from its top to its bottom
			int x = (int) page.getImageableX() + 20, y = (int) page.getImageableY() + 30;
			assertEquals(Color.RED.getRGB(), print(printer, page, 0).getRGB(x, y));
			assertEquals(Color.BLUE.getRGB(), print(printer, page, n - 1).getRGB(x, y));
		}
		// With the view fitted to page width, a landscape page holds fewer rows, so it needs more
		// pages; portrait must still need more than one.
		assertTrue("landscape pages are shorter: " + pages[0] + " > " + pages[1], pages[0] > pages[1] && pages[1] > 1);
	}

	private static BufferedImage print(PageFormat page) {
		return new BufferedImage((int) page.getWidth(), (int) page.getHeight(), BufferedImage.TYPE_INT_RGB);
	}

	private static BufferedImage print(ComponentPrinter printer, PageFormat page, int index) throws Exception {
		BufferedImage image = print(page);
		Graphics2D g = image.createGraphics();
		assertEquals(Printable.PAGE_EXISTS, printer.print(g, page, index));
		g.dispose();
		return image;
	}
}
