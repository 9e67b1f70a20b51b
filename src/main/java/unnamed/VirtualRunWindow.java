package unnamed;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The results window of one virtual run: a VirtualRunPanel with one RunsPanel per track.
 */
public final class VirtualRunWindow extends JFrame implements ChangeListener {

    public VirtualRunState config;

    public VirtualRunPanel panel;

    public VirtualRunWindow(MainWindow parent, TrackModel model, VirtualRunState config, LayerList tracks, PlaybackClock clock) {
        super(config.name);
        this.config = config;
        panel = new VirtualRunPanel(parent, model, config, tracks, clock);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(new JScrollPane(panel), BorderLayout.CENTER);
        pack();
        // The title is already set by the super call, so no first notification is needed.
        config.addChangeListenerAndNotify(this, false);
    }

    /** The run changed: its name is the title. */
    public final void stateChanged(ChangeEvent e) {
        setTitle(config.name);
    }

    public final void dispose() {
        // Detaches first, so the run keeps no reference to a closed window.
        config.removeChangeListener(this);
        super.dispose();
    }
}
