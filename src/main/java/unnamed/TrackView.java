/*
 * Shows, for one track, the best runs found for each duration, distance and alpha target selected
 * in the settings. recompute runs a SegmentFinder per target and fills results. refresh then turns
 * results into RunRow rows in the current speed unit and builds the threshold header and the html
 * summary. The table reads rowList through a TableSorter, so a selected row is mapped back through
 * toModelRow before it indexes results. A settings change only calls refresh; a new search needs
 * recompute.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Tab of the speed results window for one track: the best runs over the times, distances and
 * alpha distances chosen in the SpeedSettingsPanel, and the time and distance above the threshold.
 */
public final class TrackView extends JPanel implements ChangeListener, ListSelectionListener {

	/** One best run: what was searched (label, time in s or distance in m) and the run found. */
	public static final class Result {
		/**
		 * label reads as in "10 s #1"; target is the searched time in seconds or distance in
		 * metres.
		 */
		public String label;
		public double target;
		public SpeedRun run;

		Result(String label, double target, SpeedRun run) {
			this.label = label;
			this.target = target;
			this.run = run;
		}
	}

	public Track track;
	/**
	 * Results are kept in the order their rows are added to rowList, so a row index of rowList is
	 * also an index here.
	 */
	public ArrayList results = new ArrayList();
	/** the results as html, for the report */
	public String summary = "";

	private MapController session;
	private SpeedSettingsPanel settings;
	private PlaybackClock clock;
	private RowList rowList = new RowList();
	private TableSorter tableModel;
	private JTable table;
	private JLabel header = new JLabel();

	public TrackView(Track track, MapController session, SpeedSettingsPanel settings, PlaybackClock clock) {
		this.track = track;
		this.session = session;
		this.settings = settings;
		this.clock = clock;
		// The sorter wraps rowList, and setTableHeader lets header clicks sort the rows.
		tableModel = new TableSorter(rowList);
		table = new JTable(tableModel);
		tableModel.setTableHeader(table.getTableHeader());
		// Widths are applied by position, one per entry of RunRow.columnWidths.
		for (int i = 0; i < RunRow.columnWidths.length; i++) {
			table.getColumnModel().getColumn(i).setPreferredWidth(RunRow.columnWidths[i]);
		}
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.getSelectionModel().addListSelectionListener(this);
		setLayout(new BorderLayout());
		add(header, BorderLayout.NORTH);
		add(new JScrollPane(table), BorderLayout.CENTER);
		// Searched at once so the tab is filled when it is created.
		recompute();
	}

	public final String getName() {
		return track.name;
	}

	/**
	 * Searches the best runs again with the current settings.
	 */
	public final void recompute() {
		results.clear();
		// With fewer than three points no search runs; results stays empty, but refresh still
		// rebuilds the header.
		if (track.getPointCount() > 2) {
			SegmentFinder finder = new SegmentFinder();
			// The playback range limits the search only when the clock is ready; otherwise the
			// finder keeps its own bounds.
			if (settings.isRestrainToTimeSelected() && clock.isReady()) {
				finder.fromTime = clock.getMinTime();
				finder.toTime = clock.getMaxTime();
			}
			// Method codes are 2 for cubic, 1 for trapeze and 0 otherwise; cubic wins when both
			// are selected.
			int method = settings.isCubicSelected() ? 2 : settings.isTrapezeSelected() ? 1 : 0;
			for (int i = 0; i < settings.timeCount(); i++) {
				if (!settings.isTimeSelected(i)) continue;
				double seconds = settings.timeAt(i);
				// Labels are truncated: 10 s gives "10 s", 7200 s gives "2 h", and 5400 s gives "1
				// h".
				addResults(seconds < 3600 ? (int) seconds + " s" : (int) (seconds / 3600) + " h", seconds,
						finder.findSegmentsByTime(track, method, seconds, false, 0, settings.getNshow(),
								settings.isOnePerRunSelected(), settings.isDopplerSelected(), settings.isMinNsatsSelected(),
								settings.getMinNsats(), settings.isMaxHdopSelected(), settings.getHdop()));
			}
			// the cubic spline only applies to runs over a duration
			for (int i = 0; i < settings.distanceCount(); i++) {
				if (!settings.isDistanceSelected(i)) continue;
				double meters = settings.distanceAt(i);
				// With cubic selected, method 2 becomes 1, so distances are searched with the
				// trapeze method.
				addResults(DistanceFormatter.formatDistance(meters), meters,
						finder.findSegmentsByTime(track, method == 2 ? 1 : method, meters, true, 0, settings.getNshow(),
								settings.isOnePerRunSelected(), settings.isDopplerSelected(), settings.isMinNsatsSelected(),
								settings.getMinNsats(), settings.isMaxHdopSelected(), settings.getHdop()));
			}
			for (int i = 0; i < settings.alphaCount(); i++) {
				if (!settings.isAlphaSelected(i)) continue;
				double meters = settings.alphaAt(i);
				// The alpha label keeps whole metres, so 500.0 gives "Alpha 500"; false is passed
				// where the time and distance searches pass the one-per-run setting.
				addResults("Alpha " + (int) meters, meters,
						finder.findSegmentsByDistance(settings.getAlphaProximity(), track, settings.isTrapezeSelected(), meters, 0,
								settings.getNshow(), false, settings.isDopplerSelected(), settings.isMinNsatsSelected(),
								settings.getMinNsats(), settings.isMaxHdopSelected(), settings.getHdop()));
			}
		}
		// Refresh runs even with no results, so stale rows are cleared.
		refresh();
	}

	private void addResults(String label, double target, ArrayList runs) {
		for (int i = 0; i < runs.size(); i++) {
			// Runs are ranked within their target starting at 1, giving labels such as "10 s #1"
			// and "10 s #2".
			results.add(new Result(label + " #" + (i + 1), target, (SpeedRun) runs.get(i)));
		}
	}

	/**
	 * Shows the results in the current speed unit with the current threshold.
	 */
	private void refresh() {
		// Every speed in a row is multiplied by this factor to show the chosen unit.
		double factor = session.speedUnitFactor;
		boolean doppler = settings.isDopplerSelected();
		rowList.clear();
		for (int i = 0; i < results.size(); i++) {
			Result r = (Result) results.get(i);
			TrackPoint first = track.getPoint(r.run.startIndex);
			// The end point is the one after endIndex, clamped to the last point of the track.
			TrackPoint last = track.getPoint(Math.min(r.run.endIndex + 1, track.getPointCount() - 1));
			double minSpeed = first.getSpeedValue(doppler);
			double maxSpeed = minSpeed;
			// The minimum and maximum are taken over the points startIndex through endIndex, using
			// Doppler or ground speed as the setting chooses.
			for (int j = r.run.startIndex; j <= r.run.endIndex; j++) {
				minSpeed = Math.min(minSpeed, track.getPoint(j).getSpeedValue(doppler));
				maxSpeed = Math.max(maxSpeed, track.getPoint(j).getSpeedValue(doppler));
			}
			double seconds = r.run.durationMs / 1000.0;
			// Straight-line distance from the first point to the last, divided by the run
			// duration; a zero duration gives 0 instead of dividing by zero.
			double linearSpeed = seconds > 0 ? GeoDistance.distance(first, last) / seconds : 0;
			rowList.addRow(new RunRow(r.label, track.color, Color.white, r.run.speed * factor, linearSpeed * factor,
					minSpeed * factor, maxSpeed * factor, r.target, r.run.distance, seconds, first.time));
		}
		// For example, 20 knots becomes about 10.29 m/s.
		double threshold = settings.getThreshold() / 1.9438444924406046; // knots to m/s
		// Doppler selects the sensor figures; otherwise the ground figures are used.
		long timeAbove = doppler ? track.sensorTimeAbove(threshold) : track.groundTimeAbove(threshold);
		double distanceAbove = doppler ? track.sensorDistanceAbove(threshold) : track.groundDistanceAbove(threshold);
		// The threshold is shown truncated, so 20.7 knots reads as 20.
		String text = Messages.getString("threeshold") + " " + (int) settings.getThreshold() + " " + Messages.getString("knots")
				+ " : " + TimeFormat.formatDuration(timeAbove) + " , " + DistanceFormatter.formatDistance(distanceAbove)
				+ " &nbsp; &nbsp; (" + session.getSpeedUnitLabel() + ")";
		// Wrapped in html so the JLabel renders the &nbsp; spacing.
		header.setText("<html><p>" + text + "</p></html>");
		// The header text plus the html of the table rows, kept for the report.
		summary = "<p>" + text + "</p>" + new TableHtmlFormatter(rowList);
	}

	/**
	 * The threshold or the speed unit changed.
	 */
	public final void stateChanged(ChangeEvent e) {
		// Only refresh runs here: neither the unit nor the threshold changes which runs are found.
		refresh();
	}

	/**
	 * Moves the playback to the start of the selected run.
	 */
	public final void valueChanged(ListSelectionEvent e) {
		int row = table.getSelectedRow();
		// Events are skipped while the selection is still adjusting and when no row is selected
		// (-1).
		if (e.getValueIsAdjusting() || row < 0) return;
		// The view row is mapped to its rowList row, which is the same index in results.
		Result r = (Result) results.get(tableModel.toModelRow(row));
		clock.moveTo(track, track.getPoint(r.run.startIndex).time.getTime());
	}
}
