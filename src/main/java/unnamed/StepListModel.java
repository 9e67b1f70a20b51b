/*
 * Adapts a TrackCollection's entries to a Swing list model: size and elements read the
 * collection's entries directly, and the constructor subscribes to the collection so its add,
 * remove and change range events are re-fired to list listeners.
 */
package unnamed;

import javax.swing.AbstractListModel;

/**
 * Bridges TrackCollection and JList.
 */
public final class StepListModel extends AbstractListModel implements ItemRangeListener {

    private TrackCollection source;

    public StepListModel(TrackCollection source) {
        this.source = source;
        this.source.addListener(this);
    }

    public final int getSize() {
        return source.entries.size();
    }

    public final Object getElementAt(int index) {
        return source.entries.get(index);
    }

    public final void itemsAdded(RangeChangeEvent event) {
        // The event's start and end are passed through unchanged as the list's inclusive index0
        // and index1.
        fireIntervalAdded(this, event.start, event.end);
    }

    public final void itemsRemoved(RangeChangeEvent event) {
        fireIntervalRemoved(this, event.start, event.end);
    }

    public final void itemsChanged(RangeChangeEvent event) {
        fireContentsChanged(this, event.start, event.end);
    }

    public final void itemsMoved(RangeChangeEvent event) {}
    public final void itemsReset(RangeChangeEvent event) {}
    public final void onWindChanged(ModelEvent event) { }

}
