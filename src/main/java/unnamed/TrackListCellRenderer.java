/*
 * List cell renderer that paints each Track as its name, in the track's colour, on the list's
 * selection or normal background.
 */
package unnamed;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

public final class TrackListCellRenderer
        implements ListCellRenderer {
        /**
         * Plain 18-point serif font shared by every cell.
         */
        public static final Font FONT = new Font("Serif", 0, 18);

        static {
            new Font("Serif", 0, 14);
        }

        public TrackListCellRenderer() {
        }

    public final Component getListCellRendererComponent(final JList list, Object obj, int i, final boolean isSelected, boolean flag) {
            final Track track = (Track) obj;
            // A new panel is made for each call, and obj must be a Track.
            JPanel panel = new JPanel() {
    public final void paintComponent(Graphics graphics) {
                    FontMetrics fontmetrics = graphics.getFontMetrics(FONT);
                    graphics.setColor(isSelected ? list.getSelectionBackground() : list.getBackground());
                    graphics.fillRect(0, 0, getWidth(), getHeight());
                    graphics.setColor(track.color);
                    graphics.setFont(FONT);
                    // Drawing at the font ascent puts the top of the text at the panel's top edge.
                    graphics.drawString(track.name, 0, fontmetrics.getAscent());
                }

    public final Dimension getPreferredSize() {
                    Graphics graphics = getGraphics();
                    FontMetrics fontmetrics = getFontMetrics(FONT);
                    // Fixed width of 100 and the height of one line in FONT.
                    return new Dimension(100, fontmetrics.getHeight());
                }
            };
            return panel;
        }
}
