package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

/**
 * Rows follow the model: rows 0 and 1 are the two extra runs, and model row k from 2 on is
 * segments.get(k - 2).
 */
public  final class SegmentTable extends JTable  {
  private ArrayList segments;
  private TableModel model;
  private TableSorter sortedModel;
  private PlaybackClock controller;
  private Track track;
  private RunStatistics firstSegment;
  private RunStatistics secondSegment;
  
  /**
   * Create a new segmentTable with given segment list.
   *
   * @param segments runs shown from the third row type on
   * @param firstSegment run shown for rows of type 0
   * @param secondSegment run shown for rows of type 1
   * @param track track handed to the controller when a row is selected
   * @param controller the playback controller
   * @param firstRow first extra run for the table model
   * @param secondRow second extra run for the table model
   * @param settings current program settings
   */
  public SegmentTable(RunStatisticsList segments,
                      RunStatistics firstSegment,
                      RunStatistics secondSegment,
                      Track track,
                      PlaybackClock controller,
                      RunStatistics firstRow,
                      RunStatistics secondRow,
                      Settings settings) {
    this.controller = controller;
    this.firstSegment = firstSegment;
    this.secondSegment = secondSegment;
    this.segments = segments;
    this.track = track;
    model = new RunStatisticsTableModel(segments,
                            firstRow,
                            secondRow, settings);
    // The sorter can reorder view rows, so every lookup first maps through toModelRow.
    sortedModel = new TableSorter(model);
    setModel(sortedModel);
    getColumnModel().getColumn(0).setPreferredWidth(200);
    setRowSelectionAllowed(true);
    setColumnSelectionAllowed(false);
    setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    sortedModel.setTableHeader(getTableHeader());
    setDefaultRenderer(Object.class,
                       new DefaultTableCellRenderer() {
                        public  final java.awt.Component getTableCellRendererComponent(javax.swing.JTable table,
                                                Object value,
                                                boolean isSelected,
                                                boolean hasFocus,
                                                int row,
                                                int column) {
                          Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                          int type;
                          // Colour follows the model row so the two extra runs stay marked after
                          // sorting. The renderer is reused for every cell, so each branch sets
                          // the background; selected ordinary rows keep the selection colour set
                          // by super.
                          if ((type = sortedModel.toModelRow(row)) == 0) c.setBackground(Color.ORANGE);
                          else if (type == 1) c.setBackground(Color.YELLOW);
                          else if (!isSelected) c.setBackground(Color.WHITE);
                          return c;
                        }
                      });
  }
  
  /**
   * Seeks the playback to the run of the selected row.
   *
   * @param e selection event
   */
  public  final void valueChanged(ListSelectionEvent e) {
    int row;
    // No selection gives -1. This replaces JTable's own selection handler without calling super,
    // hence the repaint below.
    if ((row = getSelectedRow()) < 0) return;
    int type;
    // Rows 0 and 1 are not in segments and do not seek.
    if ((type = sortedModel.toModelRow(row) - 2) < 0) return;
    RunStatistics s;
    long centerTime = (s = (RunStatistics)segments.get(type)).date.getTime() - s.getInDuration();
    controller.moveTo(track, centerTime);
    repaint();
  }
  
  /**
   * Returns the rows as an html table.
   *
   * @return stringified html
   */
  public  final String toHtml() {
    String ret = "<table border=\"1\" width=\"100%\">" + "<tr>" + "<th>n°</th>" + "<th>Duration</th>" + "<th>Min Speed</th>" + "<th>Width</th>" + "<th>in-T</th>" + "<th>out-T</th>" + "<th>Begin S</th>" + "<th>end S</th>" + "<th>AVG S</th>" + "<th>Score</th>" + "<th>T under</th>" + "<th>T 2-Knots</th>" + "<th>Centrifuge</th>" + "<th>Centri-4sec</th>" + "<th>Radius-4sec</th>" + "<th>run Length</th>" + "<th>Type</th>" + "<th>Amure</th>" + "</tr>";
    for (int i = 0; i < sortedModel.getRowCount(); i++) {
      String start = "";
      String end = "";
      RunStatistics s;
      int type;
      // Rows 0 and 1 print firstSegment and secondSegment, not the firstRow and secondRow given to
      // the model, coloured as in the table.
      if ((type = sortedModel.toModelRow(i)) == 0) {
        start = "<span style='color:orange'>";
        end = "</span>";
        s = firstSegment;
      } else if (type == 1) {
        start = "<span style='color:yellow'>";
        end = "</span>";
        s = secondSegment;
      } else s = (RunStatistics)segments.get(type - 2);
      // Rows come in sorted order, but toHtmlRow gets the model row, so numbering ignores sorting.
      ret += start + s.toHtmlRow(sortedModel.toModelRow(i)) + end;
    }
    return ret += "</table>";
  }
}
