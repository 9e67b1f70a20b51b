/*
 * Shows a contest's step results in a sortable table whose cells take the color of the matching
 * track, and can export them as an HTML page. The renderer maps each view row back through the
 * sorter's toModelRow and uses that index into the track layer's items, so step rows and tracks
 * must share one order. The export row, hidden in applet mode, builds the page from the
 * description field and the sorter and hands it to FileExporter.
 */
package unnamed;

import com.beldetec.core.main.GpsarPro;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellRenderer;

/**
 * Affiche dans un tableau les résultats pour une étape
 */
public final class ContestResultsPanel extends JPanel implements TableModelListener, ActionListener {

    /** Le tableau */
    public JTable table;
    /** La liste des tracés*/
    public ArrayList tracks;
    /** Bouton pour générer une page html des talons*/
    public JButton htmlButton;
    /** modèle du tableau */
    public TableSorter tableModel;
    /** nom de l'épreuve*/
    private JTextField descriptionField;

    public ContestResultsPanel(final TrackContest challenge) {
        // on affiche les infos sous forme de tableau
        tracks = challenge.model.getLayer("track").items;
        ContestStepsTableModel stepsModel = new ContestStepsTableModel(challenge);
        // The JTable shows the sorter, so after sorting its rows no longer line up with stepsModel
        // rows.
        tableModel = new TableSorter(stepsModel);
        table = new JTable(tableModel);

        tableModel.setTableHeader(table.getTableHeader());

        table.setDefaultRenderer(
                String.class,
                new ResultsCellRenderer());
        // String and TimedValue columns both get a track-colored renderer; each is one reused text
        // area.
        table.setDefaultRenderer(
                TimedValue.class,
                new ResultsCellRenderer());
        // Four default rows tall so a cell can show several lines: the text-area renderer keeps a
        // value's line breaks and does not wrap.
        table.setRowHeight(4 * table.getRowHeight());


        // on ajoute le panneau
        setLayout(new java.awt.BorderLayout());
        JScrollPane scrollPane = new JScrollPane(table);
        add(scrollPane, java.awt.BorderLayout.CENTER);

        // le bouton & la description
        htmlButton = new JButton(Messages.getString("htmlButton"));
        htmlButton.addActionListener(this);
        descriptionField = new JTextField(Messages.getString("descriptionHTML"));
        descriptionField.setPreferredSize(new Dimension(70, 30));
        Box pan = Box.createHorizontalBox();
        pan.add(htmlButton);
        pan.add(Box.createHorizontalStrut(10));
        pan.add(new JLabel("Event name : "));
        pan.add(Box.createHorizontalStrut(10));
        pan.add(descriptionField);
        // In applet mode the button and field are built but never added, so the export row is not
        // shown.
        if (!GpsarPro.appletMode) {
            add(pan, java.awt.BorderLayout.SOUTH);
        }
    } 

    /**
     * Required by TableModelListener; nothing here reacts to model changes.
     */
    public void tableChanged(TableModelEvent e) {
    } 

    public void actionPerformed(ActionEvent ae) {
        if (ae.getSource() == htmlButton) {
            // on génère une page html
            showResultsPage();
        } 

    } 

    /**
     * The page is a single string: a header table with the description field's text, the intro and
     * steps-list messages, then TableHtmlFormatter applied to the sorter, turned to text by
     * concatenation.
     */
    private void showResultsPage() {
        // On construit le contenu du fichier
        String s = "<html><head><title>BeldeTecPro -- " + Messages.getString("contestResults") + "</title></head>" + "<body><table width=100%><tr><td width=5%><td width=15% align=center>" + "<p style='font-size:25'>GPS<span style='color:blue;font-weight:bold'>A</span>ction<span style='color:red;font-weight:bold;'>R</span>eplay-Pro" + "<br/><span style='font-size:30;text-weight:bold;color:blue;'>" + "Contest steps results" + "</span>" + "<br/><br/></td><td width=5%> </td>" + "<td style='color:red;' align=center><p style='border-width:1;border-style:solid;border-color:orange;font-size:30;font-weight:bold;'>" + "<br/>" + descriptionField.getText() + "</p><br/></td></tr></table>" + Messages.getString("introPageHTML") + "<p style='text-align:center;background:red;color:white;font-size:28;'>" + Messages.getString("stepsList") + "</p>" + "" + new TableHtmlFormatter(tableModel) +
                "<br><hr>" + "</body></html>";
        FileExporter.export(new TextFileWriter(s), 9, true);
    }

    // on modifie un peu le renderer
    public final class ResultsCellRenderer extends JTextArea implements TableCellRenderer {

        /**
         * Each call resets colors, font, border and text on this one component before returning
         * it; being an inner class lets it read tracks and tableModel.
         */
        public ResultsCellRenderer() {
            super();
            // on ne permet pas le passage d'une ligne à l'autre
            setLineWrap(false);
            setWrapStyleWord(true);
            setOpaque(true);
        } // constructor

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            try {
                if (isSelected) {
                    setForeground(table.getSelectionForeground());
                    setBackground(table.getSelectionBackground());
                } else {
                    // Sorting reorders view rows, so toModelRow finds the model row that also
                    // indexes tracks.
                    setForeground((((Track) tracks.get(tableModel.toModelRow(row))).color));
                    setBackground(table.getBackground());
                } // if

                setFont(table.getFont());
                if (hasFocus) {
                    setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
                    // Editable focused cells switch to the look-and-feel focus colors, overriding
                    // the colors set above.
                    if (table.isCellEditable(row, column)) {
                        setForeground(UIManager.getColor("Table.focusCellForeground"));
                        setBackground(UIManager.getColor("Table.focusCellBackground"));
                    } // if
                } else {
                    // Unfocused cells get a one-pixel border in their track's color.
                    setBorder(BorderFactory.createLineBorder((((Track) tracks.get(tableModel.toModelRow(row))).color)));
                } // if
                setText((value == null) ? "" : value.toString());
            } catch (ArrayIndexOutOfBoundsException e) {
            } // catch
            // If an ArrayIndexOutOfBoundsException stops the steps above, the component keeps what
            // earlier calls left in it.
            return this;
        } // getTableCellRendererComponent
    } // inner class ResultsCellRenderer

} // class ContestResultsPanel
