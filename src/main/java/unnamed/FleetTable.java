/*
 * Shows one row per TrackDisplayState in the rows list, which must match the FleetTableModel row
 * for row. Ticking or unticking a box in setValueAt changes that track or the map's selected
 * routes, then refreshes the model and repaints the map. The displayed columns go through
 * FleetTableModel.columnIndexes to logical columns, and the switch uses the logical ones.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Table of the tracks of the 2D map: a row per track (FleetTableModel), whose
 * check boxes set how the track is drawn.
 */
public final class FleetTable extends BaseTable {
	private RegattaMapPanel map;
	private ArrayList rows;
	private FleetTableModel tableModel;

	public FleetTable(RegattaMapPanel map, ArrayList rows, FleetTableModel tableModel) {
		super(tableModel);
		this.map = map;
		this.rows = rows;
		this.tableModel = tableModel;
		setRowSelectionAllowed(false);
		setCellSelectionEnabled(false);
		// One panel is reused for every cell of column 1, recoloured each time; the cell value
		// must be a Color or the cast fails.
		getColumnModel().getColumn(1).setCellRenderer(new TableCellRenderer() {
			private JPanel panel = new JPanel();

			public final Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
					boolean hasFocus, int row, int column) {
				panel.setBackground((Color) value);
				return panel;
			}
		});
	}

	/**
	 * Logical columns 3 and up are the check boxes; the lower ones are read-only.
	 */
	public final boolean isCellEditable(int row, int col) {
		return FleetTableModel.columnIndexes[col] >= 3;
	}

	public final void setValueAt(Object value, int row, int col) {
		TrackDisplayState track = (TrackDisplayState) rows.get(row);
		// Every editable column holds a Boolean, so this cast holds for all cases below.
		boolean on = ((Boolean) value).booleanValue();
		switch (FleetTableModel.columnIndexes[col]) {
			case 3:
				track.setVisible(on);
				break;
			case 4:
				if (on)
					map.addSelectedRoute(track.getTrack());
				else
					map.removeSelectedRoute(track.getTrack());
				break;
			// Logical columns 5 to 9 each pick one drawing mode. Unticking does nothing, so a mode
			// is left only by ticking another; ticking column 7 sets mode 2.
			case 5:
				if (on)
					track.setMode(1);
				break;
			case 6:
				if (on)
					track.setMode(0);
				break;
			case 7:
				if (on)
					track.setMode(2);
				break;
			case 8:
				if (on)
					track.setMode(3);
				break;
			case 9:
				if (on)
					track.setMode(4);
				break;
			case 10:
				track.setLevel(on ? 1 : 0);
				break;
			case 11:
				track.setLocked(on);
				break;
			case 12:
				track.flagged = on;
				track.fireStateChanged();
				break;
		}
		// Refreshing redraws the other mode boxes, which the new mode may have changed.
		tableModel.refresh();
		map.repaint();
	}
}
