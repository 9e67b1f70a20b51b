/*
 * Creates a contest for the given track model, marks it active and attaches it to the project,
 * then shows it in a ranking table. String cells are tinted by the segment order of the entry in
 * that ranked row, cycling through six pastel colors. In debug mode a button calls seekAll on the
 * contest.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

public final class TrackTablePanel extends JPanel implements ActionListener {
  public TrackTablePanel(TrackModel project, PlaybackClock playback) {
    model= new TrackContest(project, playback);
    model.active= true;
    project.contest= model;

    JTable table= new JTable(new RankingTableModel(model));

    // Only the first three columns get preferred widths, so the table model must have at least
    // three columns.
    for (int i= 0; i < columnWidths.length; i++) {
      TableColumn column;

      (column= table.getColumnModel().getColumn(i)).
        setPreferredWidth(columnWidths[i]);
    }

    // Applies only to columns whose class is String.
    table.setDefaultRenderer(String.class,
                             new DefaultTableCellRenderer() {
        public final Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
          Component component=
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

          ContestEntry entry= null;

          // Maps the view row through sortedOrder to the entry; if that lookup throws, the cell
          // keeps the default colors.
          try {
            entry= (ContestEntry) model.entries.get(model.sortedOrder[row]);
          } catch (Exception e) {
            return component;
          }

          // Order -1 gives white; any other order wraps over the palette, so order 7 uses color 1.
          int colorIndex= entry.currentSegment.order;

          if (colorIndex == -1)
            component.setBackground(Color.WHITE);
          else
            component.setBackground(getRowColors()[colorIndex % getRowColors().length]);

          return component;
        }
      });

    setLayout(new BorderLayout());
    add(tableScroll= new JScrollPane(table), BorderLayout.CENTER);

    // The preferred size is set only in debug mode, alongside the button.
    if (MapController.debugMode) {
      JButton button;

      (button= new JButton(Messages.getString("generateTracks"))).addActionListener(this);
      add(button, BorderLayout.SOUTH);
      setPreferredSize(new Dimension(450, 350));
    }
  }

  public final void actionPerformed(ActionEvent e) {
    model.seekAll();
  }

  private static Color rowColors[]= new Color[6];

  static {
    rowColors[0]= new Color(255, 250, 190);
    rowColors[1]= new Color(250, 230, 195);
    rowColors[2]= new Color(245, 210, 200);
    rowColors[3]= new Color(255, 230, 240);
    rowColors[4]= new Color(225, 225, 250);
    rowColors[5]= new Color(230, 255, 230);
  }

  private static int[] columnWidths= new int[] { 12, 50, 30 };
  public JScrollPane tableScroll;
  private TrackContest model;

  /**
   * Returns the shared static array itself, so a caller that changes it changes the tint for every
   * table.
   */
  public static Color[] getRowColors() { return rowColors; }
}
