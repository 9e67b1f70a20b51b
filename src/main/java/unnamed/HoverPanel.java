/*
 * Wraps a track table panel inside a frame-rate panel. Mouse exits from the table and from its
 * scroll pane are passed on as hover positions in this panel's coordinates, and mouse entries show
 * the controls.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class HoverPanel extends FpsPanel implements ChangeListener {
    private TrackTablePanel innerPanel;

    public HoverPanel(RenderChain owner, TrackModel target, PlaybackClock playback) {
        super(owner);
        innerPanel = new TrackTablePanel(target, playback);
        innerPanel.addMouseListener(new MouseAdapter() {
            public final void mouseExited(final MouseEvent e) {
                // The event point is relative to the inner panel, so the panel's own offset is
                // added to place it in this panel.
                HoverPanel.this.hoverAt(innerPanel.getX() + e.getX(), innerPanel.getY() + e.getY());
            }

            public final void mouseEntered(MouseEvent e) {
                HoverPanel.this.showControls();
            }
        });
        JScrollPane scroller;
        (scroller = innerPanel.tableScroll).addMouseListener(new MouseAdapter() {
            public final void mouseExited(final MouseEvent e) {
                HoverPanel.this.hoverAt(scroller.getX() + e.getX(), scroller.getY() + e.getY());
            }

            public final void mouseEntered(MouseEvent e) {
                HoverPanel.this.showControls();
            }
        });
        add(innerPanel);

        // size the inner panel once the layout has settled
        new Thread() {
            public final void run() {
                try {
                    // This waits one second on a plain background thread, not the Swing event
                    // thread, before calling init.
                    sleep(1000);
                    HoverPanel.this.init();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    public final void init() {
        // The width and height are inherited from the superclass.
        innerPanel.setSize(width, height);
    }

    public final void stateChanged(ChangeEvent e) {
    }
}
