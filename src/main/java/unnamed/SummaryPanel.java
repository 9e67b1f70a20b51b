package unnamed;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * Summary of the virtual run results: one row per track with its number of runs, its best speeds
 * and the average of its two best speeds.
 */
public final class SummaryPanel extends JPanel {

    /** Number of best speeds shown (RunsPanel.topSpeeds). */
    private static final int BEST_COUNT = 5;

    /** Number of best speeds averaged (RunsPanel.averageSpeed). */
    private static final int AVERAGE_COUNT = 2;

    public ResultsTableModel topRuns;

    private ArrayList runs;

    public SummaryPanel() {
        runs = new ArrayList();
        topRuns = new ResultsTableModel(BEST_COUNT, AVERAGE_COUNT);
        JTable table = new JTable(topRuns);
        JScrollPane scrollPane = new JScrollPane(table);
        scrollPane.setPreferredSize(new Dimension(800, 120));
        setLayout(new BorderLayout());
        add(scrollPane, BorderLayout.CENTER);
    }

    public final void addRun(RunsPanel panel) {
        // A panel already listed is not added twice, but the rows are rebuilt either way.
        if (!runs.contains(panel))
            runs.add(panel);
        refresh();
    }

    public final void removeRun(RunsPanel panel) {
        runs.remove(panel);
        refresh();
    }

    /** Rebuilds the rows from the runs of each track. */
    public final void refresh() {
        // Rows are rebuilt from scratch in list order, reading each panel's current values. A
        // change in a panel shows only after the next refresh.
        topRuns.clearResults();
        for (int i = 0; i < runs.size(); i++) {
            RunsPanel panel = (RunsPanel) runs.get(i);
            topRuns.addResult(new SummaryRow(panel.track.name, panel.track.color, panel.candidateCount,
                    panel.topSpeeds, panel.averageSpeed));
        }
        topRuns.fireTableDataChanged();
    }
}
