/*
 * Holds RunRow objects in insertion order and serves them to a JTable, asking each row for its
 * column values and taking the column count and names from RunRow.
 */
package unnamed;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

/**
 * Table model listing RunRow objects, one per row, with the RunRow columns.
 */
public final class RowList extends AbstractTableModel {

	private ArrayList rows = new ArrayList();

	public final void clear() {
		rows.clear();
		fireTableDataChanged();
	}

	public final void addRow(RunRow row) {
		rows.add(row);
		// Signals only the one new row at the last index, so the table updates without a full
		// reload.
		fireTableRowsInserted(rows.size() - 1, rows.size() - 1);
	}

	public final int getRowCount() {
		return rows.size();
	}

	public final int getColumnCount() {
		return RunRow.columnCount;
	}

	public final String getColumnName(int column) {
		return RunRow.columnNames[column];
	}

	public final Object getValueAt(int row, int column) {
		return ((RunRow) rows.get(row)).getColumnValue(column);
	}
}
