package unnamed;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

/**
 * Table model of the jibe/tack runs: row 0 is the average over all runs, row 1 the
 * average over the best runs, the following rows are the runs of the list.
 */
public final class RunStatisticsTableModel extends AbstractTableModel {

    private static final String[] columnNames = { "n°", "Duration", "Min Speed", "Width", "in-T", "out-T", "Begin S", "end S",
            "AVG S", "Score", "T under", "T 2-Knots", "Centrifuge", "Centri-4sec", "Radius-4sec", "run Length", "Type", "Amure" };

    private ArrayList segments;
    private RunStatistics firstRow;
    private RunStatistics secondRow;

    /**
     * @param segments the runs, shown from row 2 on; the table is refreshed when the list runs its actions
     * @param firstRow averages over all runs
     * @param secondRow averages over the best runs
     * @param settings the jibe/tack settings the runs were computed with
     */
    public RunStatisticsTableModel(RunStatisticsList segments, RunStatistics firstRow, RunStatistics secondRow, Settings settings) {
        this.segments = segments;
        this.firstRow = firstRow;
        this.secondRow = secondRow;
        segments.addAction(new Runnable() {
            public void run() {
                fireTableDataChanged();
            }
        });
    }

    public final int getRowCount() {
        // Two average rows come before the runs, so an empty list still shows two rows.
        return segments.size() + 2;
    }

    public final int getColumnCount() {
        return columnNames.length;
    }

    public final String getColumnName(int column) {
        return columnNames[column];
    }

    public final Object getValueAt(int row, int column) {
        // Rows from 2 on map to list index row - 2.
        RunStatistics s = row == 0 ? firstRow : row == 1 ? secondRow : (RunStatistics) segments.get(row - 2);
        switch (column) {
        // Runs are numbered from 1, so row 2 shows "1". The row index is the sort key, which keeps
        // the average rows first in ascending order.
        case 0: return new SortableValue(row == 0 ? "TotalAvg" : row == 1 ? "BestAvg" : "" + (row - 1), row);
        // Durations are held in ms and shown in seconds. The sort uses the raw ms value.
        case 1: return new SortableValue(TimeFormat.formatDuration(s.duration / 1000D), s.duration);
        // Speeds are shown in knots but sorted on the raw m/s value: 10 m/s shows 19.4.
        case 2: return new SortableValue(NumberFormats.oneDecimal.format(s.minSpeed * 1.9438444924406046), s.minSpeed);
        case 3: return new SortableValue(DistanceFormatter.formatDistance(s.getWidth()), s.getWidth());
        case 4: return new SortableValue(TimeFormat.formatClock(s.inDuration / 1000D), s.inDuration);
        case 5: return new SortableValue(TimeFormat.formatClock(s.outDuration / 1000D), s.outDuration);
        case 6: return new SortableValue(NumberFormats.oneDecimal.format(s.beginSpeed * 1.9438444924406046), s.beginSpeed);
        case 7: return new SortableValue(NumberFormats.oneDecimal.format(s.endSpeed * 1.9438444924406046), s.endSpeed);
        case 8: return new SortableValue(NumberFormats.twoDecimals.format(s.averageSpeed * 1.9438444924406046), s.averageSpeed);
        case 9:
            // Minimum speed as a percentage of the entry speed, truncated: 4 m/s with an entry
            // speed of 5 m/s gives 80 %. A zero entry speed gives 0.
            int score = s.beginSpeed != 0.0D ? (int) (s.minSpeed / s.beginSpeed * 100D) : 0;
            return new SortableValue(score + " %", score);
        case 10: return new SortableValue(TimeFormat.formatDuration(s.underDuration / 1000D), s.underDuration);
        case 11: return new SortableValue(TimeFormat.formatDuration(s.withinOneKnotDuration / 1000D), s.withinOneKnotDuration);
        case 12: return new SortableValue(NumberFormats.twoDecimals.format(s.centrifuge) + " G", s.centrifuge);
        case 13: return new SortableValue(NumberFormats.twoDecimals.format(s.meanCentrifuge) + " G", s.meanCentrifuge);
        case 14: return new SortableValue(NumberFormats.twoDecimals.format(s.meanRadius) + " M", s.meanRadius);
        case 15: return new SortableValue(DistanceFormatter.formatDistance(s.runLength), s.runLength);
        // Type and side are plain strings, so the sorter compares them as text.
        case 16: return s.tack != 0 ? "Tack" : "Jibe";
        default: return s.getAmure() != 0 ? Messages.getString("starboard") : Messages.getString("port");
        }
    }
}
