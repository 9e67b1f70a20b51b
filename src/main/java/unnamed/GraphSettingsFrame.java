/*
 * Window with a localized heading over a scrollable colored table that sets the given graph's
 * display per run. The table and the kept RunTableModel share the layer's items and the
 * classification list.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

public final class GraphSettingsFrame extends JFrame {

    private RunTableModel model;

    public GraphSettingsFrame(TrackGraphPanel graph, LayerList parent, ArrayList classification) {
        model = new RunTableModel(parent, classification);
        Container c = this.getContentPane();
        c.setLayout(new BorderLayout());
        JScrollPane scrollPane = new JScrollPane(new ColoredTable(graph, parent.items, classification, model));
        scrollPane.setPreferredSize(new Dimension(500, 80));
        c.add(scrollPane, (BorderLayout.CENTER));
        c.add(new JLabel(Messages.getString("graphDisplaySetter")), BorderLayout.NORTH);
        this.pack();
    }

    /**
     * Goes through the same model instance the table was built with.
     */
    public void applyChanges() {
        this.model.refresh();
    }
}
