package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JSlider;
import javax.swing.JTable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Jibe and tack analysers (Speed menu) on tracks/manoeuvres.gpx, 8 m/s with the wind axis set east-west (wind from
 * the north): north-east, tack to north-west, bear away south-west, jibe to south-east, jibe to south-west.
 */
public class JibeTackTest {

	private Fixtures fx;
	private MainWindow window;

	@Before
	public void open() {
		fx = new Fixtures();
		window = fx.window();
		fx.load(fx.controller.gpxReader, "tracks/manoeuvres.gpx");
		// Direction 0 gives the east-west wind axis the track was recorded against.
		Ui.run(() -> fx.model.windModel.setDirection(0));
	}

	@After
	public void close() {
		Fixtures.closeWindows();
	}

	/** Opens the analyser from the menu, sets its settings and recomputes: the table of the results. */
	private JTable analyse(String menuItem) {
		Ui.menu(window.getJMenuBar(), menuItem);
		Settings settings = Ui.frameContent(Settings.class);
		Ui.run(() -> {
			for (JSlider s : Fixtures.components(settings, JSlider.class))
				s.setValue(s.getMaximum() == 250 ? 50 : 10); // 50 m analysed, 10 best, speeds over / under 10 knots
		});
		// The Doppler option is cleared before recomputing, so the results use the setting the
		// test picks.
		Ui.check(settings, "Doppler", false);
		Ui.click(Ui.find(settings, JButton.class, Messages.getString("recomputeAllButton")));
		return Ui.find(settings, JTable.class, null);
	}

	private static String cell(JTable table, int row, int column) {
		return Ui.edt(() -> table.getValueAt(row, column).toString());
	}

	@Test
	public void jibeAnalyserCountsTheTwoJibes() {
		JTable table = analyse("jibeAnalyzor");
		// Rows 0 and 1 hold averages; each manoeuvre follows in its own row, with its type in
		// column 16.
		assertEquals("two rows of averages, then one per jibe", 4, table.getRowCount());
		assertEquals("Jibe", cell(table, 2, 16));
		assertEquals("Jibe", cell(table, 3, 16));
		assertEquals("15.6", cell(table, 2, 6)); // begin speed, knots
		// fewer jibes than the 10 best: the best ones' average is the average of all
		for (int column = 1; column < 16; column++)
			assertEquals(cell(table, 0, column), cell(table, 1, column));
	}

	@Test
	public void tackAnalyserCountsTheTackAndReportsTheTable() throws Exception {
		JTable table = analyse("tackAnalyzor");
		assertEquals(3, table.getRowCount());
		assertEquals("Tack", cell(table, 2, 16));
		Settings settings = Ui.frameContent(Settings.class);
		File file = new File(Files.createTempDirectory("report").toFile(), "tacks.html");
		// Waits until the report is written to the chosen file before reading it.
		Dialogs.writeTo(file, () -> Ui.click(Ui.find(settings, JButton.class, Messages.getString("htmlButton"))));
		String html = new String(Files.readAllBytes(file.toPath()), "ISO-8859-1");
		assertTrue(html.contains("Min start speed allowed : 10 knots"));
		for (int row = 0; row < table.getRowCount(); row++) {
			StringBuilder cells = new StringBuilder();
			for (int column = 0; column < table.getColumnCount(); column++)
				cells.append("<td>").append(cell(table, row, column)).append("</td>");
			// Each table row must appear in the report with the same cell texts, in the same
			// order.
			assertTrue(cells + " in the report", html.contains(cells.toString()));
		}
	}
}
