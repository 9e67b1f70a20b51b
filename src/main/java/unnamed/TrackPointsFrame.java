/*
 * Window that shows a track's points in a sortable table with an erase button. Selecting a row
 * moves the playback clock to the midpoint between that point's time and the next point's.
 * Backspace or the button removes the selected points but leaves at least two. The frame listens
 * to the track, repainting on reset and closing on a wind change, and each new frame opens 50
 * pixels further down and right, wrapping past 600.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Date;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public final class TrackPointsFrame extends JFrame implements ItemRangeListener, ListSelectionListener, KeyListener, ActionListener {

    private JTable table;
    private TrackPointsTableModel tableModel;
    private PlaybackClock controller;
    private Track track;
    /**
     * Cascade origin; nextX and nextY are static and shared by every frame, and each constructor
     * adds 50 before placing, so the first frame opens at 150,150.
     */
    private static int baseX = 100;
    private static int baseY = 100;
    private static int nextX = baseX;
    private static int nextY = baseY;

    public TrackPointsFrame(PlaybackClock controller, Track track) {
        super(Messages.getString("trackPointsTable") + track.name);
        this.controller = controller;
        this.track = track;
        this.track.addListener(this);
        // Closing disposes the table model as well as the frame.
        this.addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent e) {
                tableModel.dispose();
                dispose();
            }
        });
        Container c = getContentPane();
        c.setLayout(new BoxLayout(c, BoxLayout.Y_AXIS));
        Box box = Box.createHorizontalBox();
        box.add(Box.createHorizontalGlue());
        JLabel l = new JLabel("<html><center><p style='font:15;'>BeldeTec-Pro -- " + Messages.getString("trackPointsTable") + this.track.name + "</p><br></center></html>", JLabel.CENTER);
        box.add(l, BorderLayout.NORTH);
        box.add(Box.createHorizontalGlue());
        c.add(box);
        c.add(Box.createVerticalStrut(5));
        JButton b = new JButton(Messages.getString("eraseButton"));
        b.addActionListener(this);
        box = Box.createHorizontalBox();
        box.add(Box.createHorizontalGlue());
        box.add(b);
        box.add(Box.createHorizontalGlue());
        box.add(new JLabel(Messages.getString("eraseButtonHelp")));
        box.add(Box.createHorizontalGlue());
        c.add(box);
        c.add(Box.createVerticalStrut(5));

        tableModel = new TrackPointsTableModel(track);
        // The table reads through a TableSorter tied to its header, so handlers take the point
        // number from column 0 rather than trusting the row position.
        TableSorter satelliteTableModel = new TableSorter(tableModel);
        table = new JTable(satelliteTableModel);
        table.addKeyListener(this);
        ListSelectionModel rowSM = table.getSelectionModel();
        rowSM.addListSelectionListener(this);
        satelliteTableModel.setTableHeader(table.getTableHeader());
        JScrollPane scrollPane = new JScrollPane(table);
        scrollPane.setPreferredSize(new Dimension(800, 600));
        c.add(scrollPane, (BorderLayout.CENTER));
        pack();
        // Shown before setLocation, so the frame moves to its cascade spot after appearing.
        setVisible(true);
        nextX += 50;
        nextY += 50;
        // E.g. 550 becomes 600 and stays; the next frame gives 650, which wraps to 100.
        if (nextX > 600) {
            nextX = baseX;
        }
        if (nextY > 600) {
            nextY = baseY;
        }
        setLocation(nextX, nextY);
    }

    public void valueChanged(ListSelectionEvent listSelectionEvent) {
        int index = table.getSelectedRow();
        if (index < 0) {
            return;
        }

        Date st = ((Date) table.getModel().getValueAt(index, 1));
        Date nd;

        // A row whose position is last has no following point, so the interval shrinks to its own
        // time.
        if ((index + 1) >= track.getPointCount()) {
            nd = st;
        } else {
            // The unsorted model is read at the row given by column 0; deletion treats that value
            // minus one as the point index, so this row is the following point.
            int previousIndex = ((Integer) table.getModel().getValueAt(index, 0));
            nd = (Date) tableModel.getValueAt(previousIndex, 1);
        }

        // Midpoint in milliseconds; e.g. 10,000 and 12,000 give 11,000.
        long time = (st.getTime() + nd.getTime()) / 2;
        // The track is cast to TimeWindowSource, so its class must implement that interface.
        controller.moveTo((TimeWindowSource) track, time);
        repaint();
    }

    public void keyPressed(KeyEvent e) {
    }

    public void keyReleased(KeyEvent e) {
    }

    public void keyTyped(KeyEvent e) {
        // Backspace deletes the same way the erase button does.
        if (e.getKeyChar() == KeyEvent.VK_BACK_SPACE) {
            deleteSelectedRows();
        }
    }

    /**
     * Resolves all selected points before removing any, since each removal shifts later indices,
     * then removes each by its current position in the point list.
     */
    private void deleteSelectedRows() {
        //on garde tout cela en memoire pour supprimer ensuite
        final int[] sc = table.getSelectedRows();
        final TrackPoint[] toDelete = new TrackPoint[sc.length];
        //recuperation des indices
        for (int i = 0; i < sc.length; i++) {
            // Column 0 holds a 1-based point number, so a row showing 5 maps to point index 4.
            int index = ((Integer) table.getModel().getValueAt(sc[i], 0)) - 1;
            toDelete[i] = this.track.getPoint(index);
        }

        for (int i = 0; i < sc.length; i++) {
            //on ne peut supprimer un point que s'il reste au moins 2 points
            if (this.track.getPointCount() > 2) {
                int index = this.track.points.indexOf(toDelete[i]);
                this.track.removePoint(index);
            }
        }
    }

    public void actionPerformed(ActionEvent actionEvent) {
        deleteSelectedRows();
    }

    public void itemsAdded(RangeChangeEvent e) {
    }

    public void itemsRemoved(RangeChangeEvent e) {
    }

    public void itemsChanged(RangeChangeEvent e) {
    }

    public void itemsMoved(RangeChangeEvent e) {
    }

    /**
     * Only a reset repaints; the other range events are ignored.
     */
    public void itemsReset(RangeChangeEvent e) {
        this.repaint();
    }

    /**
     * A wind change closes this window.
     */
    public void onWindChanged(ModelEvent e) {
        this.dispose();
    }
}
