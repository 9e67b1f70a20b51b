/*
 * Base panel that draws each track of the model's "track" layer whose visibility entry is true, on
 * top of a background drawn by a subclass, and repaints whenever the playback clock changes. The
 * constructor registers the panel as a listener of the layer, of the clock (as both change
 * listener and updatable) and of a zoom slider. It keeps a list of Booleans parallel to the
 * layer's item list and hands that list to the display frame. Layer add and remove events keep the
 * parallel list in step. locatePoint turns a clock time stamp into a segment index and ratio,
 * which subclasses read from memoIndex and memoRatio after the call.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Common rendering elements and animation logic for Track Views.
 */
public abstract class AnimatedTrackView extends FpsPanel implements ItemRangeListener, ChangeListener, Updatable, MouseWheelListener {
    public TracksDisplayFrame displayFrame;
    public PlaybackClock playbackClock;
    public JSlider zoomSlider;
    /**
     * Written by locatePoint: the index of the track point that starts the segment holding the
     * requested time, while memoRatio is the 0..1 fraction along that segment.
     */
    public int memoIndex;
    public double memoRatio;
    /**
     * This is the same list object as trackNode.items, not a copy, so it reflects layer changes
     * directly.
     */
    public ArrayList tracks;
    public ArrayList visibility;
    public TrackModel model;
    public LayerList trackNode;
    private Date currentTime;


    public AnimatedTrackView(RenderChain chain, TrackModel trackModel, PlaybackClock clock) {
        super(chain);
        model= trackModel;
        playbackClock = clock;
        trackNode=model.getLayer("track");

        trackNode.addListener((ItemRangeListener) this);
        currentTime = new Date();
        tracks = trackNode.items;
        visibility = new ArrayList();
        displayFrame = new TracksDisplayFrame(this, trackNode,visibility);
        addControl(new TracksDisplayButton(displayFrame), 2, 2);

        zoomSlider = new JSlider(0, 100, 50);
        zoomSlider.setOpaque(false);
        zoomSlider.setPreferredSize(new Dimension(90, 15));
        zoomSlider.addChangeListener(this);
        addControl(zoomSlider, 0, 2);

        playbackClock.addChangeListener((ChangeListener) this);
        playbackClock.addUpdatable((Updatable) this);

        // Adds one visibility entry, set to shown, for each track already in the layer; tracks
        // added later are handled by itemsAdded.
        for (int i = 0;i<tracks.size();i++) {
            visibility.add(new Boolean(true));
        }
        addMouseWheelListener(this);
    }

    public void stateChanged(ChangeEvent ev) {
        if (ev.getSource() == playbackClock)
            repaint();
        if (ev.getSource()==zoomSlider) {
            updateView();
            repaint();
        }
    }

    /**
     * Called when new track(s) have been imported.
     */
    public void itemsAdded(RangeChangeEvent r) {
        // Every new entry is inserted at r.start, so a range of n items yields n true values at
        // positions r.start..r.end; each new track is also handed to drawTrack.
        for (int i = r.start;i<=r.end;i++) {
            visibility.add(r.start, new Boolean(true));
            drawTrack((Track)tracks.get(i));
        }
        displayFrame.refresh();
        repaint();
    }

    /**
     * Called when existing track(s) have been deleted.
     */
    public void itemsRemoved(RangeChangeEvent r) {
        // Removing at r.start repeatedly drops r.end - r.start + 1 entries, because each removal
        // shifts the next entry down into that slot.
        for (int i = r.start;i<=r.end;i++) {
            visibility.remove(r.start);
        }
    }

    /**
     * Render each visible track in its own color.
     */
    public void drawFps(Graphics2D g) {
        super.drawFps(g);
        if (!isVisible()) return;
        drawBackground(g);
        // Bounding the loop by the shorter list keeps a size mismatch between tracks and
        // visibility from indexing past either one.
        for (int i = 0; i < Math.min(visibility.size(), tracks.size());
             i++) {
            if (!(Boolean) visibility.get(i))
                continue;
            Track track = (Track) tracks.get(i);
            g.setColor(track.color);
            drawTrackPoints(g, track);
        }
    }

    public abstract void updateView();

    public abstract void drawTrack(Track track);

    public abstract void drawBackground(Graphics2D g);

    public abstract void drawTrackPoints(Graphics2D g,Track track);

    public void repaintView() {
        repaint();
    }

    /**
     * Finds the index and interpolation ratio of the clock time within the
     * given track, memoized per time stamp.
     */
    public final void locatePoint(Track t, long timeStamp) {
        // The time is converted before the memo check, so currentTime reflects the latest request
        // even when the cached index is reused.
        currentTime = playbackClock.toTrackTime(t, timeStamp);
        Reading pair;
        // A cache hit happens only when the stored Reading was made for this exact time stamp; any
        // other stamp recomputes and overwrites it.
        if ((pair = (Reading)t.getProperty("memoIndexAndRatio"))
                //if is memoized
                != null && pair.timestamp==timeStamp) {
            memoIndex = pair.count;
            memoRatio = pair.value;
            return;
        }

        // Times outside the track clamp either to its first segment at ratio 0 or to its last
        // segment (the two final points) at ratio 1.
        if (t.getStartTime().after(currentTime)) {
            memoIndex = 0;
            memoRatio = 0;
        } else if (t.getEndTime().before(currentTime)) {
            memoIndex = t.getPointCount() - 2;
            memoRatio = 1;
        }
            else {
            //binary search:
            int a = 0;
            int b = t.getSize() - 1;
            int i = (a + b) / 2; // index
            // Keeps point a not after the target and narrows the range until a and b are adjacent.
            // Example with times 0, 10, 20, 30, 40 and target 25: i=2 (time 20) moves a to 2, then
            // i=3 (time 30) moves b to 3, and the loop ends with a=2.
            while (a < b - 1) {
                if ((t.getPoint(i)).time.after(currentTime)) { // i is past, search before it.
                    b = i;
                } else { // i is before, search after it
                    a = i;
                }
                i = (b + a) / 2;
            }
            memoIndex = a;
            // Linear position between points a and a+1; with times 20 and 30 and a target of 25,
            // the ratio is 5/10 = 0.5.
            memoRatio =
                    (currentTime.getTime() - t.getPoint(memoIndex).time.getTime()) /
                    ((double) (t.getPoint(memoIndex + 1).time.getTime() -
                               t.getPoint(memoIndex).time.getTime()));
        }
            // Reuses the existing Reading object when there is one, so each track stores a single
            // Reading under this property.
            if (pair != null)
                pair.set(timeStamp, memoIndex, memoRatio);
            else
                t.setProperty("memoIndexAndRatio",
                              new Reading(timeStamp, memoIndex, memoRatio));

    }

    public void mouseWheelMoved(MouseWheelEvent e) {
        // Each notch moves the zoom by one slider step. JSlider keeps the value within 0..100, and
        // the resulting change event reaches stateChanged.
        int notches = e.getWheelRotation();
      zoomSlider.setValue(zoomSlider.getValue()+notches);
    }
}
