/*
 * Keeps one VirtualRunWindow per virtual run in a layer, opening and disposing windows as the
 * layer reports runs added, removed or reset. It registers itself on that layer at construction
 * and reads runs from the layer's own items list by event index. The visible flag is state shared
 * by all windows and is reapplied to all of them when it is set, or when an open run's window is
 * created or refreshed.
 */
package unnamed;

import java.awt.Frame;
import java.util.ArrayList;

public final class GraphWindowManager implements ItemRangeListener {

    private MainWindow parent;
    private TrackModel track;
    private LayerList trackLayer;
    private LayerList virtualRunLayer;
    /**
     * The same list object as the layer's items, not a copy taken here.
     */
    private ArrayList virtualRuns;
    private ArrayList windows;
    private PlaybackClock session;
    /**
     * Last visibility requested; starts false, so new windows stay hidden until
     * setAllVisible(true).
     */
    private boolean visible;

    public GraphWindowManager(MainWindow parent, TrackModel track, LayerList virtualRunLayer, LayerList trackLayer, PlaybackClock session) {
        this.track = track;
        this.windows = new ArrayList();
        this.parent = parent;
        this.trackLayer = trackLayer;
        this.virtualRunLayer = virtualRunLayer;
        this.virtualRuns = this.virtualRunLayer.items;
        this.session = session;
        this.visible = false;
        //on ecoute les modifications de la session (ajout etc..)
        this.virtualRunLayer.addListener(this);
    }

    /**
     * Stores the flag and applies it to every window, which are cast to Frame.
     */
    public void setAllVisible(boolean visible) {
        this.visible = visible;
        for (int i = 0; i < this.windows.size(); i++) {
            ((Frame) this.windows.get(i)).setVisible(this.visible);
        }
    }

    /**
     * Creates and records the window and links the config back to this manager. An open run makes
     * all windows reapply the current visibility.
     */
    private void openWindow(VirtualRunState config) {
        VirtualRunWindow w = new VirtualRunWindow(this.parent, this.track, config, this.trackLayer, this.session);
        windows.add(w);
        config.windowManager = this;
        if (config.open) {
            setAllVisible(this.visible);
        }
    }

    public void refresh(VirtualRunState config) {
        if (config.open) {
            setAllVisible(this.visible);
        }
    }

    /**
     * Matches the window's config by identity and removes only the first match; with no match
     * nothing happens.
     */
    private void closeWindow(VirtualRunState config) {
        for (int i = 0; i < windows.size(); i++) {
            VirtualRunWindow window = (VirtualRunWindow) windows.get(i);
            if (window.config == config) {
                this.windows.remove(window);
                window.dispose();
                break;
            }
        }
    }

    /**
     * The range is inclusive at both ends, so start 2 and end 4 open three windows; events from
     * other sources are ignored.
     */
    public void itemsAdded(RangeChangeEvent ev) {
        if (ev.getSource() == this.virtualRunLayer) {
            for (int i = ev.start; i <= ev.end; i++) {
                this.openWindow((VirtualRunState) this.virtualRuns.get(i));
            }
        }
    }

    /**
     * Looks up each run in the shared list at the event's indices and closes the window whose
     * config is that run.
     */
    public void itemsRemoved(RangeChangeEvent ev) {
        if (ev.getSource() == this.virtualRunLayer) {
            for (int i = ev.start; i <= ev.end; i++) {
                this.closeWindow((VirtualRunState) this.virtualRuns.get(i));
            }
        }
    }

    public void itemsChanged(RangeChangeEvent ev) {
    }

    public void itemsMoved(RangeChangeEvent ev) {
    }

    /**
     * Disposes every window, then opens one per run now in the list.
     */
    public void itemsReset(RangeChangeEvent ev) {
        if (ev.getSource() == this.virtualRunLayer) {
            while (!this.windows.isEmpty()) {
                ((Frame) this.windows.remove(0)).dispose();
            }
            for (int i = 0; i < this.virtualRuns.size(); i++) {
                this.openWindow((VirtualRunState) this.virtualRuns.get(i));
            }
        }
    }
    
    public void onWindChanged(ModelEvent e){
    }
}
