/*
 * Presents the rows of a wrapped table model in sorted order without copying its data. A click on
 * the header picks the sort column and direction and drops the cached row map. That map is rebuilt
 * lazily the next time a row is looked up. Every cell access goes through toModelRow, so reads,
 * writes and editability all reach the right row of the wrapped model. Changes reported by the
 * wrapped model also drop the map and are passed on to this model's listeners.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

/**
 * Sorting view of a table model: a click on a column header sorts the rows by that
 * column, a second click on the same header reverses the order.
 */
public final class TableSorter extends AbstractTableModel implements TableModelListener {

    private TableModel model;
    private JTableHeader tableHeader;
    /**
     * A value of -1 means unsorted, and toModelRow then maps each row to itself.
     */
    private int sortColumn = -1;
    private boolean ascending = true;
    private int[] viewToModel; // null while the sort has to be redone

    private MouseListener headerListener = new MouseAdapter() {
        public void mouseClicked(MouseEvent e) {
            // getColumnIndexAtX gives -1 when the click falls past the last column; the view index
            // is turned into a model index so sorting still works after columns are dragged.
            int viewColumn = tableHeader.getColumnModel().getColumnIndexAtX(e.getX());
            if (viewColumn < 0) return;
            int column = tableHeader.getColumnModel().getColumn(viewColumn).getModelIndex();
            if (column == sortColumn) ascending = !ascending;
            else {
                sortColumn = column;
                ascending = true;
            }
            // The map is dropped so the next row lookup sorts again, and the data-change event
            // makes the table fetch every row anew.
            viewToModel = null;
            fireTableDataChanged();
        }
    };

    public TableSorter(TableModel model) {
        this.model = model;
        // Registers this sorter so that tableChanged hears every change of the wrapped model.
        model.addTableModelListener(this);
    }

    /**
     * Sorts on clicks on the given header (the header of the table showing this model).
     */
    public final void setTableHeader(JTableHeader header) {
        // The listener is first removed from the previous header so one click never sorts twice;
        // passing null turns click sorting off.
        if (tableHeader != null) tableHeader.removeMouseListener(headerListener);
        tableHeader = header;
        if (tableHeader != null) tableHeader.addMouseListener(headerListener);
    }

    /**
     * Row of the wrapped model shown at the given row of this model.
     */
    public final int toModelRow(int viewRow) {
        if (sortColumn < 0) return viewRow;
        // The map is also rebuilt when the row count no longer matches, for example after rows
        // were added without an event.
        if (viewToModel == null || viewToModel.length != model.getRowCount()) sort();
        return viewToModel[viewRow];
    }

    private void sort() {
        // The row indices are boxed so the object Arrays.sort, which is stable, can use a
        // comparator; rows with equal values keep their model order.
        Integer[] rows = new Integer[model.getRowCount()];
        for (int i = 0; i < rows.length; i++) rows[i] = new Integer(i);
        Arrays.sort(rows, new Comparator() {
            public int compare(Object a, Object b) {
                int c = compareValues(model.getValueAt(((Integer) a).intValue(), sortColumn),
                        model.getValueAt(((Integer) b).intValue(), sortColumn));
                return ascending ? c : -c;
            }
        });
        viewToModel = new int[rows.length];
        for (int i = 0; i < rows.length; i++) viewToModel[i] = rows[i].intValue();
    }

    private static int compareValues(Object a, Object b) {
        // Null values sort first. Values of the same Comparable class use compareTo; anything else
        // is compared as text, so Integer 10 against Double 9.5 compares "10" with "9.5", and 10
        // comes first.
        if (a == null) return b == null ? 0 : -1;
        if (b == null) return 1;
        if (a instanceof Comparable && a.getClass() == b.getClass()) return ((Comparable) a).compareTo(b);
        return a.toString().compareTo(b.toString());
    }

    public final void tableChanged(TableModelEvent e) {
        viewToModel = null;
        // HEADER_ROW signals a structure change. When unsorted, view rows equal model rows, so the
        // same range is forwarded; when sorted, any row may have moved, so the whole table is
        // refreshed.
        if (e.getFirstRow() == TableModelEvent.HEADER_ROW) fireTableStructureChanged();
        else if (sortColumn < 0) fireTableChanged(new TableModelEvent(this, e.getFirstRow(), e.getLastRow(), e.getColumn(), e.getType()));
        else fireTableDataChanged();
    }

    public final int getRowCount() {
        return model.getRowCount();
    }

    public final int getColumnCount() {
        return model.getColumnCount();
    }

    public final String getColumnName(int column) {
        return model.getColumnName(column);
    }

    public final Class getColumnClass(int column) {
        return model.getColumnClass(column);
    }

    public final boolean isCellEditable(int row, int column) {
        return model.isCellEditable(toModelRow(row), column);
    }

    public final Object getValueAt(int row, int column) {
        return model.getValueAt(toModelRow(row), column);
    }

    public final void setValueAt(Object value, int row, int column) {
        model.setValueAt(value, toModelRow(row), column);
    }
}
