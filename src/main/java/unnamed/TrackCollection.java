package unnamed;

import java.util.ArrayList;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The regatta course: the ordered steps (marks to cross), the time limits, the buoy tolerance and the wind.
 * Changes of the list are sent as range events (fireItemsAdded/fireItemsRemoved), changes of the settings and of the marks of the
 * course (moved, linked to a moving point) as change events.
 */
public final class TrackCollection extends EventBroadcaster implements ChangeListener {

    /** The steps, TrackEntry objects in course order. */
    public ArrayList entries;

    /** True when the results only count crossings between startTime and endTime. */
    public boolean scheduled;

    public long startTime;

    public long endTime;

    /** Tolerance in metres given to every mark of the course. */
    public int tolerance;

    /** Wind direction read from a regatta file. */
    public double wind;

    /** True once a regatta file gave the wind: new tracks then leave the wind alone. */
    public boolean dirty;

    /** The editing panel, refreshed when the settings change. */
    public RegattaEditPanel observer;

    /**
     * Start and end times stay at -1 until they are set.
     */
    public TrackCollection() {
        entries = new ArrayList();
        scheduled = false;
        startTime = -1;
        endTime = -1;
        tolerance = 0;
        dirty = false;
    }

    public final TrackEntry getEntry(int i) {
        return (TrackEntry) entries.get(i);
    }

    /** Appends a step crossing the given mark. */
    public final void addEntry(CourseMark mark) {
        TrackEntry entry = new TrackEntry(mark);
        entry.order = entries.size();
        entries.add(entry);
        mark.addChangeListener(this);
        mark.setTolerance(tolerance);
        fireItemsAdded(entry.order, entry.order);
        settingsChanged();
    }

    public final void removeEntry(TrackEntry entry) {
        // An entry that is not in the course is ignored, and no event is fired.
        int i = entries.indexOf(entry);
        if (i < 0)
            return;
        entries.remove(i);
        entry.drawable.removeChangeListener(this);
        // Every later step moves down one place. For example, removing step 1 of 0..3 renumbers
        // the old steps 2 and 3 as 1 and 2.
        for (int j = i; j < entries.size(); j++)
            getEntry(j).order = j;
        // The removed entry keeps no stale position.
        entry.order = -1;
        fireItemsRemoved(i, i);
        settingsChanged();
    }

    public final void clearEntries() {
        int n = entries.size();
        // An empty course fires no event.
        if (n == 0)
            return;
        for (int j = 0; j < n; j++) {
            getEntry(j).order = -1;
            getEntry(j).drawable.removeChangeListener(this);
        }
        entries.clear();
        // A single range event covers all the removed rows, 0 to n-1.
        fireItemsRemoved(0, n - 1);
        settingsChanged();
    }

    public final void setScheduled(boolean scheduled) {
        this.scheduled = scheduled;
        settingsChanged();
    }

    public final void setStartTime(long time) {
        startTime = time;
        settingsChanged();
    }

    public final void setEndTime(long time) {
        endTime = time;
        settingsChanged();
    }

    /** Sets the tolerance (metres) and gives it to the marks of the course. */
    public final void setTolerance(int tolerance) {
        this.tolerance = tolerance;
        for (int j = 0; j < entries.size(); j++)
            getEntry(j).drawable.setTolerance(tolerance);
        settingsChanged();
    }

    public final void setWind(double direction) {
        wind = direction;
        settingsChanged();
    }

    /** A mark of the course changed: the crossings are to be found again. */
    public final void stateChanged(ChangeEvent e) {
        fireStateChanged();
        fireItemsChanged(0, entries.size() - 1); // the labels of the steps (name, moving point) may have changed
    }

    /**
     * The observer is optional; change listeners are always told.
     */
    private void settingsChanged() {
        fireStateChanged();
        if (observer != null)
            observer.refresh();
    }
}
