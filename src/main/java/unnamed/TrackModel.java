/*
 * Central model that groups named items into LayerLists keyed by name and tracks the combined
 * bounds of items that have bounds. It also holds the shared wind model, course state, marks and
 * playback clock. addItem puts each item in the layer named after the item, registers tracks with
 * the clock, widens the bounds and may set the wind direction from a track. LayerList calls
 * removeFromGraph back to unregister tracks. clock is not set here and must be assigned before any
 * track is added.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

public final class TrackModel extends ChangeNotifier {
    public int mode;
    public double minX;
    public double maxX;
    public double minY;
    public double maxY;
    public PlaybackClock clock;
    public TrackContest contest;
    public TrackCollection courseState;
    public WindModel windModel;
    public MarkList marks;
    private ArrayList items;
    private HashMap layers;

    public TrackModel() {
        // -1 marks "no bounds yet", and hasBounds tests minX against it.
        mode = -1;
        minX = -1.0D;
        maxX = -1.0D;
        minY = -1.0D;
        maxY = -1.0D;
        layers = new HashMap();
        items = new ArrayList();
        windModel = new WindModel();
        courseState = new TrackCollection();
        marks = new MarkList();
    }

    /**
     * Every call fires a change event, even when the mode value is unchanged.
     */
    public final void setMode(int i)
    {
        mode = i;
        fireChangeEvent();
    }

    public final void addItem(NamedItem named)
    {
        getLayer(named.getName()).addItem(named);
        if(named instanceof Track)
            clock.addTrack((Track)named);
        if(named instanceof Bounds2D)
        {
            Bounds2D bounds2d = (Bounds2D)named;
            // The first bounded item replaces the -1 placeholders, and later ones widen them. For
            // example, items spanning x 2..5 and then 4..9 give minX 2 and maxX 9.
            if(items.size() == 0)
            {
                minX = bounds2d.getMinX();
                maxX = bounds2d.getMaxX();
                minY = bounds2d.getMinY();
                maxY = bounds2d.getMaxY();
            } else
            {
                minX = Math.min(minX, bounds2d.getMinX());
                maxX = Math.max(maxX, bounds2d.getMaxX());
                minY = Math.min(minY, bounds2d.getMinY());
                maxY = Math.max(maxY, bounds2d.getMaxY());
            }
            // Only bounded items are counted, which makes items.size() the first-item test above.
            items.add(named);
        }
        // While courseState is not dirty, each added track replaces the wind direction with its
        // histogram's best bearing, converted from degrees to radians.
        if((named instanceof Track) && !courseState.dirty)
            windModel.setDirection(Math.toRadians(((Track)named).headingHistogram.bestBearing));
    }

    /**
     * Only minX is compared with -1, so a real box whose minX is exactly -1 also reports no
     * bounds.
     */
    public final boolean hasBounds()
    {
        return minX != -1D;
    }

    public final void removeItem(NamedItem named)
    {
        getLayer(named.getName()).removeItem(named);
    }

    /**
     * Only tracks need detaching from the clock; other items are ignored.
     */
    public final void removeFromGraph(NamedItem named)
    {
        if(named instanceof Track)
            clock.removeTrack((Track)named);
    }

    public final LayerList getLayer(String s)
    {
        LayerList layerlist;
        // An unknown name gets a new empty list that is stored, so callers never receive null and
        // repeated calls share one list.
        if((layerlist = (LayerList)layers.get(s)) == null)
        {
            layerlist = new LayerList(this, s);
            layers.put(s, layerlist);
        }
        return layerlist;
    }

    public final void clearLayer(String s)
    {
        getLayer(s).clearItems();
    }
}
