/*
 * Shows a contest's entries as a string table with six columns: rank, name, step, duration, gap to
 * the leader and time to next. Row i shows the entry at sortedOrder[i], so rank follows the
 * contest's ordering. The model registers itself with the contest and refreshes on each
 * notification, but only while there are both entries and segments.
 */
package unnamed;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.AbstractTableModel;

public final class RankingTableModel extends AbstractTableModel implements
		ChangeListener {
	private TrackContest regatta;

	private TrackModel settings;

	private static final SimpleDateFormat timeFormat = new SimpleDateFormat(
			"HH:mm:ss,SSS");


	public static final String COLUMN_KEYS[] = { "rank", "name", "step",
			"duration", "diff", "timeToNext" };

	public static final int COLUMN_INDEXES[] = { 0, 1, 2, 3, 4, 5 };

	private ArrayList competitors;

	public RankingTableModel(TrackContest regatta) {
		super();
		Date dStartTime = new Date();
		this.regatta = regatta;
		// The contest's entries list is read directly; the model keeps no list of its own.
		competitors = this.regatta.entries;
		this.settings = this.regatta.model;
		settings.getLayer("track");
		this.regatta.addChangeListener(this);
		this.regatta.addListener(this);
	}

	public final int getRowCount() {
		// With no segments there are zero rows, however many entries exist.
		if (regatta.segments.entries.size() == 0)
			return 0;

		return competitors.size();
	}

	public final int getColumnCount() {
		return COLUMN_KEYS.length;
	}

	public final Class getColumnClass(int columnIndex) {

		return String.class;
	}

	public final Object getValueAt(int rowIndex, int columnIndex) {
		if (regatta.segments.entries.size() == 0)
			return "no regatta";
		ContestEntry contestEntry = null;
		try {
			// Any failure here, such as a row beyond sortedOrder, shows "undefined" for that cell.
			contestEntry = (ContestEntry) competitors
					.get(regatta.sortedOrder[rowIndex]);
		} catch (Exception e) {
			return "undefined";
		}
		switch (columnIndex) {
		case 0:
			return new Integer(rowIndex + 1);
		case 1:
			return contestEntry.track.name;
		case 2:
			if (contestEntry.isFinished())
				return Messages.getString("completed");
			if (contestEntry.segmentIndex == -1)
				return Messages.getString("notStarted");
			else
				return "Step " + (contestEntry.currentSegment.order + 1);
		case 3:
			// In replay, the entry's start offset from the earliest start is removed. Example:
			// 600000 ms elapsed, started 30000 ms after the earliest, shows 570000 ms.
			if (contestEntry.segmentIndex == -1)
				return "--";
			else
				return TimeFormat
						.formatDuration((contestEntry.getElapsedTime())
								- (regatta.options.isUsingReplay() ? (contestEntry.startTime - regatta.earliestStart)
										: 0));
		case 4:
			// A finished entry's gap is its finish minus the leader's finish, with no sign prefix.
			// Example: 1045000 minus 1000000 gives 45000; the leader shows 0.
			if (contestEntry.isFinished()) {
				long entryTimeFinal = 0;
				if (contestEntry != regatta.getLeaderEntry())
					entryTimeFinal = -(regatta.getLeaderEntry().finishTime - contestEntry.finishTime);
				return TimeFormat.formatDuration(entryTimeFinal);
			} else {
				if (contestEntry.segmentIndex >= 0) {
					ContestEntry leader = regatta.getLeaderEntry();
					if (leader == null)
						return "--";
					// Both times are taken at this entry's current segment. Example: leader 300000
					// and entry 320000 give +20000; in replay, if the entry started 5000 later,
					// the result is +15000.
					long leaderTime = leader.getEntryTime(contestEntry.segmentIndex);
					long entryTime = contestEntry
							.getEntryTime(contestEntry.segmentIndex);
					long elapsedTime = -(leaderTime - entryTime);
					if (regatta.options.isUsingReplay())
						elapsedTime -= (contestEntry.startTime - leader.startTime);
					return (elapsedTime >= 0 ? "+" : "-")
							+ TimeFormat.formatDuration(Math.abs(elapsedTime));
				} else
					return "--";
			}
		case 5:
			if (contestEntry.estimatedTime < 0)
				return "--";
			else
				return TimeFormat.formatDuration(contestEntry.estimatedTime);
		case 6:
			// Index 6 lies beyond the six columns reported by getColumnCount.
			return new Double(contestEntry.remainingFraction);
		default:
			return null;
		}
	}

	public final String getColumnName(int column) {
		// COLUMN_INDEXES maps view columns to message keys, currently one to one.
		return Messages.getString(COLUMN_KEYS[COLUMN_INDEXES[column]]);
	}

	public final void refresh() {
		fireUpdate();
	}

	public final void stateChanged(ChangeEvent arg0) {
		fireUpdate();
	}

	/**
	 * No update is fired while either the entries or the segments are empty.
	 */
	private void fireUpdate() {
		if (competitors.size() > 0
				&& (regatta.segments.entries.size() > 0))
			fireTableDataChanged();
	}
}
