/*
 * Table model listing the client's sources, one row each, with their track name and how long ago
 * they last sent data. Every change from the client triggers a full table refresh.
 */
package unnamed;

import java.util.Date;

import javax.swing.JButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.AbstractTableModel;

public final class RemoteDataTableModel extends AbstractTableModel implements ChangeListener {
	private RaceClient model;

	private static final String[] columnNames = {"remoteName", "remoteLastDate"};
	/**
	 * Maps a displayed column to the case handled in getValueAt and to the header key in
	 * columnNames.
	 */
	private static final int[] columnIndices = {0, 1, 2};

	public RemoteDataTableModel(RaceClient model) {
		this.model = model;
		model.addChangeListener(this);
	}
	
	public final int getColumnCount() { return columnNames.length; }
	
	public final String getColumnName(int column) {
		return Messages.getString(columnNames[columnIndices[column]]);
	}

	public final Object getValueAt(int row, int column) {
		TrackFileReader source = (TrackFileReader) model.sources.get(row);
		switch (columnIndices[column]) {
			case 0:
				return source.getTrackName();
			case 1:
				return formatElapsed(source.lastTimestamp);
			case 2:
				return new JButton("to do");
		}
		return "to do";
	}

	/**
	 * A negative timestamp means nothing has arrived yet. Otherwise the timestamp is shifted by
	 * the session's hour offset and subtracted from now in seconds. For example, 3725 seconds
	 * becomes "1 hours 2 minutes 5 seconds ago", and the days count is added only from 24 hours
	 * on.
	 */
	private String formatElapsed(long time) {
		long utcOffset = model.session.getHourOffset() * 3600000L;
		if (time < 0)
			return Messages.getString("noDataYet");
		time = (new Date().getTime() - (time + utcOffset)) / 1000;
		String txt = time % 60 + " " + Messages.getString("seconds");
		if (time < 60)
			return txt + " ago";
		time /= 60;
		txt = time % 60 + " " + Messages.getString("minutes") + " " + txt;
		if (time < 60)
			return txt + " ago";
		time /= 60;
		txt = time % 24 + " " + Messages.getString("hours") + " " + txt + " ago";
		if (time < 24)
			return txt;
		time /= 24;
		return "" + time + " " + Messages.getString("days") + " " + txt;
	}
	
	public final int getRowCount() { return model.sources.size(); }
	
 	/**
 	 * Called whenever the underlying model impacted the table model and requires to be repainted.
 	 */
	private void fireDataChanged() { fireTableDataChanged(); }
	
	/**
	 * Any client change redraws every row, since rows and timestamps may both have changed.
	 */
	public final void stateChanged(ChangeEvent e) { fireDataChanged(); }
	public final Class getColumnClass(int column) { return getValueAt(0, column).getClass(); }
}
