/*
 * Panel that draws one calendar event's label over a full background. Closed events get the style
 * color, or the highlight color when highlighted, and the closed font; open events get white and
 * the normal font.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.JPanel;

public final class StatusLabel extends JPanel {
	
    private final CalendarEvent item;
    private final boolean highlighted;
    private final StatusStyles styles;
    
    public StatusLabel(StatusStyles styles, CalendarEvent item, boolean highlighted) {
        this.styles = styles;
        this.item = item;
        this.highlighted = highlighted;
    }

    public void paintComponent(Graphics g) {           
       // Metrics come from the normal font even when the closed font is used, so the baseline
       // always sits at the normal font's ascent.
       FontMetrics metrics = g.getFontMetrics(styles.font); 
       g.setColor(item.isClosed() ? (highlighted ? styles.highlightColor : styles.color) : Color.WHITE);
       g.fillRect(0, 0, this.getWidth(), this.getHeight());
       g.setColor(item.color);
       g.setFont(item.isClosed() ? styles.closedFont : styles.font);
       g.drawString(item.getLabel(), 0, metrics.getAscent());    
    }

    /**
     * Fixed size of 100 by 15 pixels, whatever the label text.
     */
    public Dimension getPreferredSize() {
       this.getGraphics();
       return (new Dimension((int) (100), 15));
    }    
}
