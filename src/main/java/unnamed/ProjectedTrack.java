/*
 * Keeps a list of projected positions that parallels a Track's points, plus a bounding box of
 * those positions, and updates both from the track's range events. Moved and reset ranges are
 * reprojected through the owning projection. If that grows the bounding box, the registered
 * MapLayerListeners get onChanged. Removed ranges are deleted from the list, and moved and removed
 * events are passed on through this object's own fire methods.
 */
package unnamed;

import java.util.ArrayList;

public final class ProjectedTrack extends EventBroadcaster
    implements TrackEventListener, ItemRangeListener
{

    public ProjectionBase owner;
    public Track track;
    public BoundingBox stats;
    /**
     * Entry k is the projection of track point k. Only updateRange adds entries, so the list is
     * empty until a reset or move event arrives.
     */
    public ArrayList projectedPoints;
    /**
     * MapLayerListeners reached through notifyListeners, separate from the range listeners reached
     * by the fire methods.
     */
    public ArrayList listeners;

    public ProjectedTrack(ProjectionBase projectionbase, Track track1)
    {
        owner = projectionbase;
        track = track1;
        stats = new BoundingBox();
        projectedPoints = new ArrayList();
        listeners = new ArrayList();
        track.addListener(this);
    }

    public final void addListener(MapLayerListener maplayerlistener)
    {
        listeners.add(maplayerlistener);
    }

    private void notifyListeners()
    {
        for(int i = 0; i < listeners.size(); i++)
        {
            ((MapLayerListener)listeners.get(i)).onChanged();
        }

    }

    public final Track getTrack()
    {
        return track;
    }

    public final int getPointCount()
    {
        // The count comes from the track, so it can exceed projectedPoints.size() until the points
        // have been projected.
        return track.getPointCount();
    }

    public final Position getPoint(int i)
    {
        return (Position)projectedPoints.get(i);
    }

    public final String toString()
    {
        String s = "Projected Track Description : \n";
        for(int i = 0; i < getPointCount(); i++)
        {
            // getPoint is called for every track point, so this fails if the projections are not
            // filled in.
            s = (new StringBuffer()).append(s).append("n°").append(i).append(" ").append(getPoint(i)).append("\n").toString();
        }

        return s;
    }

    public final void itemsChanged(RangeChangeEvent rangechangeevent)
    {
    }

    public final void itemsAdded(RangeChangeEvent rangechangeevent)
    {
    }

    public final void itemsRemoved(RangeChangeEvent rangechangeevent)
    {
        // Removing at start again and again deletes end - start + 1 entries. With start 2 and end
        // 4, the entries at 2, 3 and 4 each shift down to index 2 and are removed in turn.
        for(int i = rangechangeevent.start; i <= rangechangeevent.end; i++)
        {
            projectedPoints.remove(rangechangeevent.start);
        }

        fireItemsRemoved(rangechangeevent.start, rangechangeevent.end);
    }

    public final void itemsMoved(RangeChangeEvent rangechangeevent)
    {
        // The move event is always forwarded; onChanged is sent only when the bounding box grew.
        if(updateRange(rangechangeevent.start, rangechangeevent.end))
        {
            notifyListeners();
        }
        fireItemsMoved(rangechangeevent.start, rangechangeevent.end);
    }

    public final void itemsReset(RangeChangeEvent rangechangeevent)
    {
        // The box is emptied first so it is rebuilt from every point. With zero points the range
        // 0..-1 projects nothing, and no event is forwarded on reset.
        stats.reset();
        if(updateRange(0, getPointCount() - 1))
        {
            notifyListeners();
        }
    }

    /**
     * Projects points i to j inclusive and returns true if stats.extend reported growth for any of
     * them. Indices beyond the list's end are appended, so a range must not start past the current
     * size or positions would land at the wrong index.
     */
    private boolean updateRange(int i, int j)
    {
        boolean flag = false;
        for(int k = i; k <= j; k++)
        {
            Position position = owner.project(track.getPoint(k));
            if(stats.extend(position))
            {
                flag = true;
            }
            if(k < projectedPoints.size())
            {
                projectedPoints.set(k, position);
                continue;
            }
            projectedPoints.add(position);
        }

        return flag;
    }

    public final void onWindChanged(ModelEvent modelevent)
    {
        fireUpdate();
    }

    public final BoundingBox getStats()
    {
        return stats;
    }
}
