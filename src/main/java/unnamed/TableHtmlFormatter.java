/*
 * Renders a whole TableModel as one HTML table string: a header row of column names, then one row
 * per model row, each cell's text passed through escapeHtml.
 */
package unnamed;

import javax.swing.table.TableModel;

/**
 * Used for generating HTML representations of columns in a TableModel.
 */
public final class TableHtmlFormatter {

    private TableModel model;

    public TableHtmlFormatter(TableModel model) {
        this.model = model;
    }

    public final String toString() {
        String result = "<table width=100% border=1>\n<tr>";
        // The column count is read once and reused for the header and every row.
        int columns = model.getColumnCount();

        for (int i = 0; i < columns; i++)  {
            result += "<th>" + model.getColumnName(i) + "</th>";
        }
        result += "</tr>\n";

        for (int i = 0; i < model.getRowCount(); i++) {
            result += "<tr>";
            for (int j = 0; j < columns; j++)
                result += "<td>" + escapeHtml(java.util.Objects.toString(model.getValueAt(i, j), "")) + "</td>";
            result += "</tr>\n";
        }
        result += "</table>";

        return result;
    }

    /**
     * Turns line breaks into HTML line breaks.
     */
    private static String escapeHtml(String text) {
        return text.replaceAll("\n", "<br>");
    }

}
