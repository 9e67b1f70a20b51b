/*
 * Shows one row per entry with column 1 painted as a solid swatch of the Color stored in that cell
 * and column 2 holding editable booleans. Edits to column 2 are written into the shared selections
 * list, and the track graph panel is then marked dirty so it redraws.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public final class ColoredTable extends BaseTable {
	/**
	 * Read only for its size, which sets how many rows setColumnValues updates.
	 */
	private ArrayList rowData;
	/**
	 * Indexed by row and written in place, so the caller's list sees each checkbox change.
	 */
	private ArrayList selections;
	private TableModel tableModel;
	private TrackGraphPanel trackGraphPanel;

	public ColoredTable(TrackGraphPanel trackGraphPanel, ArrayList rows,
			ArrayList selections, TableModel dtm) {
		super(dtm);
		this.trackGraphPanel = trackGraphPanel;
		this.rowData = rows;
		this.selections = selections;
		tableModel = dtm;
		setRowSelectionAllowed(false);
		this.setCellSelectionEnabled(false);
		TableColumnModel cm = getColumnModel();
		TableColumn column = cm.getColumn(1);

		// One JPanel is reused for every cell; the cell value must be a Color or the cast fails.
		column.setCellRenderer(new TableCellRenderer() {
			private JPanel panel = new JPanel();

			public final Component getTableCellRendererComponent(JTable table, Object value,
					boolean isSelected, boolean hasFocus, int row, int column) {
				panel.setBackground((Color) value);
				return panel;
			}
		});
	}

	public final boolean isCellEditable(int row, int col) {
		if (col == 2) {
			return true;
		}

		return false;
	}

	public final void setValueAt(Object value, int row, int col) {
		switch (col) {
		case 2:
			// Only column 2 is stored, and its value must be a Boolean; the graph is marked dirty
			// for any column.
			selections.set(row, new Boolean(((Boolean) value).booleanValue()));
			break;
		}

		//mark the graph as dirty so it will be redrawn
		trackGraphPanel.markDirty();
	}

	/**
	 * Sets every row of a Boolean column at once: a value of 1 gives true, and any other value
	 * gives false. An empty row list returns before repainting.
	 */
	public final void setColumnValues(int column, int value) {
		if (rowData.size() <= 0) {
			return;
		}

		Class columnClass = tableModel.getColumnClass(column);

		if (columnClass == Boolean.class) {
			for (int i = 0; i < rowData.size(); i++) {
				setValueAt(new Boolean(value == 1), i, column);
			}
		}

		repaint();
	}
}
