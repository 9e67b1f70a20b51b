package unnamed;

import javax.swing.JTable;
import javax.swing.table.TableModel;

// common base of the small settings tables (ColoredTable, SelectableTable)
public class BaseTable extends JTable {
  public BaseTable(TableModel model) {
    super(model);
  }
}
