/*
 * Shows one row per TrackDisplayState from a list shared with the caller, with the track's name,
 * colour, visibility, focus and display options. columnIndexes maps each visible column to a
 * position in columnKeys, and that position picks both the header key and the branch in
 * getValueAt. The model stores the caller's list itself, so listeners only learn of changes when
 * refresh is called.
 */
package unnamed;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

/**
 * This is a custom TableModel displaying info about the
 * fleet.
 */
    public final class FleetTableModel extends AbstractTableModel {
        private ArrayList rows;
        private RegattaMapPanel map;
        private static final String[] columnKeys={
                "id",
                "name",
                "color",
                "show",
                "focus",
                "full",
                "full-low-res",
                "around",
                "tron",
                "none",
                "stroke",
                "showPoints",
                "colorSpeed"
        };
        /**
         * Visible column order. "id" (0) and "full-low-res" (6) are never shown, and "focus" comes
         * before "show".
         */
        public static final int[] columnIndexes = new int[] {
            1, //	"name"
            2, //	"color"
            4, //	"focus"
            3, //	"show"
            5, //	"full"
            7, //	"around"
            8, //	"tron"
            9, //	"none"
            10, //	"stroke"
            11, //	"showPoints"
            12 //	"colorSpeed"
        };

        public FleetTableModel(RegattaMapPanel map, ArrayList rows) {
            this.map=map;
            this.rows=rows;
        }

        public int getColumnCount() {
            return columnIndexes.length;
        }

        public String getColumnName(int index) {
            return Messages.getString(columnKeys[columnIndexes[index]]);
        }

        /**
         * Example: visible column 2 maps to key 4, "focus", which yields whether the map's
         * selected routes contain this row's track. The mode columns exclude each other: mode 1
         * ticks "full", 2 "around", 3 "tron" and 4 "none".
         */
        public Object getValueAt(int row, int column) {
            if (rows.size()<=0) return null;
            TrackDisplayState track = (TrackDisplayState)rows.get(row);
            switch (columnIndexes[column]) {
                case 0: return "";
                case 1: return ""+track.getTrack().name;
                case 2: return track.getTrack().color;
                case 3: return new Boolean(track.isVisible());
                case 4: return new Boolean(map.selectedRoutes.contains(track.getTrack()));
                case 5: return new Boolean(track.getMode()==1);
                case 6: return new Boolean(track.getMode()==0);
                case 7: return new Boolean(track.getMode()==2);
                case 8: return new Boolean(track.getMode()==3);
                case 9: return new Boolean(track.getMode()==4);
                case 10: return new Boolean(track.getLevel()==1);
                case 11: return new Boolean(track.isLocked());
                case 12: return new Boolean(track.isFlagged());
            }
            return "to do";
        }

        public int getRowCount() {
            return rows.size();
        }

        public Class getColumnClass(int column) {
            // Visible column 4 maps to the "full" key. Other columns take the class of the first
            // row's value, or Object when there are no rows.
            if (column==4) {
                return Boolean.class;
            }
            else return rows.isEmpty() ? Object.class : getValueAt(0, column).getClass();
        }

        public void refresh() {
            fireTableDataChanged();
        }
    }
