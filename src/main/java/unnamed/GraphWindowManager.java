package unnamed;

import java.awt.Frame;
import java.util.ArrayList;

public final class GraphWindowManager implements ItemRangeListener {

    private MainWindow parent;
    private TrackModel track;
    private LayerList seriesA;
    private LayerList seriesB;
    private ArrayList seriesItems;
    private ArrayList windows;
    private PlaybackClock session;
    private boolean visible;

    public GraphWindowManager(MainWindow parent, TrackModel track, LayerList seriesB, LayerList seriesA, PlaybackClock session) {
        this.track = track;
        this.windows = new ArrayList();
        this.parent = parent;
        this.seriesA = seriesA;
        this.seriesB = seriesB;
        this.seriesItems = this.seriesB.items;
        this.session = session;
        this.visible = false;
        //on ecoute les modifications de la session (ajout etc..)
        this.seriesB.addListener(this);
    }

    public void setAllVisible(boolean visible) {
        this.visible = visible;
        for (int i = 0; i < this.windows.size(); i++) {
            ((Frame) this.windows.get(i)).setVisible(this.visible);
        }
    }

    private void openWindow(VirtualRunState config) {
        VirtualRunWindow w = new VirtualRunWindow(this.parent, this.track, config, this.seriesA, this.session);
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

    public void itemsAdded(RangeChangeEvent ev) {
        if (ev.getSource() == this.seriesB) {
            for (int i = ev.start; i <= ev.end; i++) {
                this.openWindow((VirtualRunState) this.seriesItems.get(i));
            }
        }
    }

    public void itemsRemoved(RangeChangeEvent ev) {
        if (ev.getSource() == this.seriesB) {
            for (int i = ev.start; i <= ev.end; i++) {
                this.closeWindow((VirtualRunState) this.seriesItems.get(i));
            }
        }
    }

    public void itemsChanged(RangeChangeEvent ev) {
    }

    public void itemsMoved(RangeChangeEvent ev) {
    }

    public void itemsReset(RangeChangeEvent ev) {
        if (ev.getSource() == this.seriesB) {
            while (!this.windows.isEmpty()) {
                ((Frame) this.windows.remove(0)).dispose();
            }
            for (int i = 0; i < this.seriesItems.size(); i++) {
                this.openWindow((VirtualRunState) this.seriesItems.get(i));
            }
        }
    }
    
    public void onWindChanged(ModelEvent e){
    }
}
