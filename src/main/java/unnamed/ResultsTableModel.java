package unnamed;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public final class ResultsTableModel extends AbstractTableModel {
    private Vector results;
    private int bestCount;
    private int averageCount;

    public ResultsTableModel(int i, int j) {
        bestCount = i;
        averageCount = j;
        results = new Vector();
    }

    public final int getColumnCount() {
        return SummaryRow.COLUMN_COUNT + bestCount + 1;
    }

    public final int getRowCount() {
        return results.size();
    }

    public final String getColumnName(int i) {
        if(i < SummaryRow.COLUMN_NAMES.length)
            return SummaryRow.COLUMN_NAMES[i];
        int j;
        if((j = i - SummaryRow.COLUMN_NAMES.length) < bestCount)
            return new StringBuffer().append("Best n°").append(j + 1).toString();
        else
            return new StringBuffer().append("Average ").append(averageCount).append(" bests").toString();
    }

    public final Object getValueAt(int i, int j) {
        SummaryRow row;
        return (row = (SummaryRow)results.elementAt(i)).getCell(j);
    }

    public final void addResult(SummaryRow row) {
        results.add(row);
    }

    public final void clearResults() {
        results.clear();
    }
}
