/*
 * A table over caller-owned row and value lists. Its second column is drawn as a color swatch, and
 * edits to its third column replace booleans in the values list. The owner view is told to update
 * after every edit. setColumnBooleans fills a whole boolean column by going through the same edit
 * path row by row.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

public  final class SelectableTable extends BaseTable {
  private ArrayList rows;
  private ArrayList values;
  private AnimatedTrackView owner;
  private TableModel tableModel;
  
  /**
   * Create a new SelectableTable for given owner.
   *
   * @param owner view notified of changes
   * @param rows rows
   * @param values values corresponding to rows
   * @param tableModel model of table
   */
  public SelectableTable(AnimatedTrackView owner,
                         ArrayList rows,
                         ArrayList values, TableModel tableModel) {
    super(tableModel);
    this.tableModel = tableModel;
    this.owner = owner;
    this.rows = rows;
    this.values = values;
    setRowSelectionAllowed(false);
    setCellSelectionEnabled(false);
    // A single JPanel is reused for every cell in this column. Each cell value is cast to Color.
    getColumnModel().getColumn(1).setCellRenderer(new TableCellRenderer() {
                                                               private JPanel panel = new JPanel();
                                                               public  final Component getTableCellRendererComponent(JTable table,
                                                                                       Object value,
                                                                                       boolean isSelected,
                                                                                       boolean hasFocus,
                                                                                       int row,
                                                                                       int column) {
                                                                 panel.setBackground((Color)value);
                                                                 return panel;
                                                               }
                                                             });
  }
  /**
   * Every cell reports itself editable, but setValueAt only stores edits to column 2. Edits to
   * other columns are dropped, yet they still refresh the owner.
   */
  public  final boolean isCellEditable(int row, int col) {
    return true;
  }
  public  final void setValueAt(Object value, int row, int col) {
    switch (col) {
      default: break;
      // The view row index is used directly as an index into values, which must therefore hold at
      // least as many entries as the table has rows.
      case 2: values.set(row, new Boolean(((Boolean)value).booleanValue())); break;
    }
    // This runs once per cell, so a column-wide fill from setColumnBooleans updates the owner once
    // for each row.
    owner.updateView();
  }
  public  final void setColumnBooleans(int col, int value) {
    // An empty rows list returns at once, without a repaint.
    if (rows.size() <= 0) return;
    if (tableModel.getColumnClass(col) == Boolean.class) {
      // A value of 1 sets true and any other number sets false. Only columns that the model
      // declares as Boolean are changed.
      for (int i = 0; i < rows.size(); i++) setValueAt(new Boolean(value == 1), i, col);
    }
    repaint();
  }
}
