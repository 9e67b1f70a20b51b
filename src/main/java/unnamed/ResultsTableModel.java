/*
 * Table model over a list of summary rows. The fixed summary columns come first, then one column
 * per best result, then one last average column; each cell value comes from the row's own getCell.
 */
package unnamed;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public final class ResultsTableModel extends AbstractTableModel {
    private Vector results;
    private int bestCount;
    private int averageCount;

    public ResultsTableModel(int bestCount, int averageCount) {
        this.bestCount = bestCount;
        this.averageCount = averageCount;
        results = new Vector();
    }

    public final int getColumnCount() {
        return SummaryRow.COLUMN_COUNT + bestCount + 1;
    }

    public final int getRowCount() {
        return results.size();
    }

    public final String getColumnName(int column) {
        if(column < SummaryRow.COLUMN_NAMES.length)
            return SummaryRow.COLUMN_NAMES[column];
        // Names after the fixed ones are numbered from 1. With three fixed names and bestCount 2,
        // columns 3 and 4 read Best n°1 and n°2, and column 5 names the average.
        int best = column - SummaryRow.COLUMN_NAMES.length;
        if(best < bestCount)
            return new StringBuffer().append("Best n°").append(best + 1).toString();
        else
            return new StringBuffer().append("Average ").append(averageCount).append(" bests").toString();
    }

    public final Object getValueAt(int row, int column) {
        return ((SummaryRow)results.elementAt(row)).getCell(column);
    }

    public final void addResult(SummaryRow row) {
        // Rows keep the order of the calls, and row indexes follow that order until clearResults.
        results.add(row);
    }

    public final void clearResults() {
        results.clear();
    }
}
