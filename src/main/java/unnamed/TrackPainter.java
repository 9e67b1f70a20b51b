/*
 * Draws one track on a map panel and keeps a playback position along it. setTime turns a
 * millisecond time into a segment index plus a fraction, memoized on the track. updateCursor then
 * interpolates the cursor between the two projected endpoints of that segment. paint draws the
 * segments, a label box and a direction marker at that position. The display mode from
 * displaySettings picks the point range shared by paint, eraseNearby and nearestIndex. Point
 * removals reported by the projected track clear the memo and recompute the position, and layer
 * changes are relayed to this painter's own listeners.
 */
package unnamed;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.Date;

/**
 * The constructor registers an instance with the projected track for range and layer events and
 * with the playback clock.
 */
public final class TrackPainter implements Renderer, Clock, ItemRangeListener, MapLayerListener {
    
    // Normalized outline drawn ahead of the position marker, mirrored on both sides
    private static final double[][] arrowHead = {{-0.25, 0.0}, {-0.38, 0.1}, {-0.46, 0.2}, {-0.49, 0.3}, {-0.5, 0.4},
            {-0.48, 0.5}, {-0.43, 0.6}, {-0.37, 0.7}, {-0.275, 0.8}, {-0.16, 0.9}, {-0.05, 0.98}, {0.0, 1.0}};
    
    // Normalized outline drawn on one side only, flipped by the sign of the heading difference
    private static final double[][] arrowTail;
    
    /**
     * The value 1 draws a 30-pixel circle around the marker, filled faintly while the panel is
     * panning; other values add nothing.
     */
    public int highlightMode;
    
    /**
     * Indexed in step with replay: the same index reads projected x and y here, and time, speed
     * and heading from replay.
     */
    private ProjectedTrack route;
    
    /**
     * The track taken from route; it holds the position memo property, the selection range, the
     * color and the per-point data.
     */
    public Track replay;
    
    /**
     * Read from the "TrackContest" property in the constructor and read again on every drawLabels
     * call.
     */
    private ContestEntry contest;
    
    /**
     * Not set by the constructor, yet paint, eraseNearby and nearestIndex dereference it, so it
     * must be assigned before any of them runs; its mode 0 to 3 picks range and style.
     */
    public TrackDisplayState displaySettings;
    
    /**
     * One Date reused and mutated by setTime; itemsRemoved reads it back to recompute the position
     * after points shift.
     */
    private Date playTime;
    
    /**
     * Start index of the segment that contains playTime; together with progress it fixes the
     * cursor.
     */
    public int currentIndex;
    
    /**
     * -1 means none; when drawSegments reaches this index it circles the point in green.
     */
    public int selectedIndex;
    
    /**
     * Fraction along the segment from currentIndex to currentIndex + 1; 0 sits on the first point,
     * 1 on the second.
     */
    private double progress;
    
    private PlaybackClock hub;
    
    /**
     * Interpolated position at playTime, rewritten in place by updateCursor rather than replaced.
     */
    public Position cursor;
    
    /**
     * Endpoints of the current segment; at the last point nextPoint is the cursor itself, which
     * gives drawMarker a zero direction vector.
     */
    private Position currentPoint;
    
    private Position nextPoint;
    
    private RegattaMapPanel mapView;
    
    /**
     * Raw list whose entries are cast to MapLayerListener when notified.
     */
    public ArrayList listeners;
    
    private static final BasicStroke thinStroke;
    
    private static final BasicStroke thickStroke;
    
    private static final GradientPaint highlightPaint;
    
    /**
     * The position starts at index 0 with progress 0, and currentPoint stays null until the first
     * setTime runs updateCursor.
     */
    public TrackPainter(ProjectedTrack route, PlaybackClock hub, RegattaMapPanel mapView) {
        this.highlightMode = 0;
        this.selectedIndex = -1;
        this.mapView = null;
        this.mapView = mapView;
        (this.route = route).addListener((ItemRangeListener) this);
        route.addListener((MapLayerListener) this);
        this.replay = this.route.getTrack();
        this.contest = (ContestEntry)this.replay.getProperty("TrackContest");
        this.playTime = new Date();
        this.hub = hub;
        this.listeners = new ArrayList();
        this.currentIndex = 0;
        this.cursor = new MeasurePoint();
        this.progress = 0.0;
        hub.addListener(this);
    }
    
    /**
     * After the end time setTime parks on the last segment with progress 1.0, which really means
     * the last point: with 10 points, index 8 and progress 1.0 yield 9.
     */
    public final int effectiveIndex() {
        if (this.currentIndex == this.replay.getPointCount() - 2 && this.progress == 1.0) {
            return this.replay.getPointCount() - 1;
        }
        return this.currentIndex;
    }
    
    public final Position pointAt(final int n) {
        return this.route.getPoint(n);
    }
    
    public final TrackPoint sampleAt(final int n) {
        return this.replay.getPoint(n);
    }
    
    public final long getStartMillis() {
        return this.replay.getStartMillis();
    }
    
    /**
     * Resolves a millisecond time to currentIndex and progress and then moves the cursor.
     */
    public final void setTime(final long n) {
        this.playTime.setTime(n);
        Reading reading;
        // The memo lives on the track as a property, so asking again for the same time reuses the
        // stored index and ratio instead of searching.
        if ((reading = (Reading)this.replay.getProperty("memoIndexAndRatio")) == null || reading.timestamp != n) {
            // Times before the first point clamp to the track start.
            if (this.replay.getStartTime().after(this.playTime)) {
                this.currentIndex = 0;
                this.progress = 0.0;
            }
            else if (this.replay.getEndTime().before(this.playTime)) {
                this.currentIndex = this.replay.getPointCount() - 2;
                this.progress = 1.0;
            }
            else {
                // Binary search keeps the point at i not after playTime and narrows size2 to the
                // first point found after it; it stops when the two are adjacent.
                int i = 0;
                int size2 = this.replay.getSize() - 1;
                int n2 = (i + size2) / 2;
                while (i < size2 - 1) {
                    if (this.replay.getPoint(n2).time.after(this.playTime)) {
                        size2 = n2;
                    }
                    else {
                        i = n2;
                    }
                    n2 = (size2 + i) / 2;
                }
                this.currentIndex = i;
                // Worked case: points at 0, 10, 20 and 30 ms and playTime 25 end the search at i =
                // 2, giving progress (25 - 20) / (30 - 20) = 0.5.
                this.progress = (this.playTime.getTime() - this.replay.getPoint(this.currentIndex).time.getTime()) / (double)(this.replay.getPoint(this.currentIndex + 1).time.getTime() - this.replay.getPoint(this.currentIndex).time.getTime());
            }
            // The first search creates the memo; later searches overwrite the same Reading object.
            if (reading == null) {
                this.replay.setProperty("memoIndexAndRatio", new Reading(n, this.currentIndex, this.progress));
            }
            else {
                reading.set(n, this.currentIndex, this.progress);
            }
        }
        else {
            // Memo hit: the stored count and value are the index and ratio of the earlier search.
            this.currentIndex = reading.count;
            this.progress = reading.value;
        }
        this.updateCursor();
    }
    
    /**
     * Interpolates x, y and elevation linearly between the segment endpoints; with progress 0.25
     * and x going from 100 to 200 the cursor x is 125.
     */
    public final void updateCursor() {
        try {
            this.currentPoint = this.route.getPoint(this.currentIndex);
            if (this.currentIndex < this.replay.getPointCount() - 1) {
                this.nextPoint = this.route.getPoint(this.currentIndex + 1);
                this.cursor.setCoordinates(this.currentPoint.getX() * (1.0 - this.progress) + this.nextPoint.getX() * this.progress, this.currentPoint.getY() * (1.0 - this.progress) + this.nextPoint.getY() * this.progress, this.currentPoint.getElevation() * (1.0 - this.progress) + this.nextPoint.getElevation() * this.progress);
            }
            else {
                this.cursor.copyFrom(this.currentPoint);
                this.nextPoint = this.cursor;
            }
        }
        catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Deletes the points inside an active zone selection, limited to the same index range that the
     * current mode draws.
     */
    public final void eraseNearby(final ZoneSelectTool zoneSelectTool, final RegattaMapPanel regattaMapPanel) {
        if (!this.displaySettings.isVisible()) {
            return;
        }
        switch (this.displaySettings.getMode()) {
            case 3: {
                // Mode 3 looks back two label widths: with a label width of 50 and index 130 it
                // scans points 30 to 130.
                this.eraseRange(zoneSelectTool, Math.max(this.currentIndex - regattaMapPanel.getLabelWidth() * 2, 0), this.currentIndex, 1);
                break;
            }
            case 0: {
                this.eraseRange(zoneSelectTool, 0, this.route.getPointCount() - 1, 1);
                break;
            }
            case 1: {
                this.eraseRange(zoneSelectTool, 0, this.route.getPointCount() - 1, 1);
                break;
            }
            case 2: {
                // Mode 2 scans one label width on each side of the current index, clamped to the
                // track ends.
                this.eraseRange(zoneSelectTool, Math.max(this.currentIndex - regattaMapPanel.getLabelWidth(), 0), Math.min(this.currentIndex + regattaMapPanel.getLabelWidth(), this.route.getPointCount() - 1), 1);
                break;
            }
            default:
            }
    }
    
    /**
     * Walks from i to n inclusive in steps of n2 and removes every point that the active zone
     * selection contains.
     */
    private void eraseRange(final ZoneSelectTool zoneSelectTool, int i, int n, final int n2) {
        while (i <= n) {
            final Position point = this.route.getPoint(i);
            if (zoneSelectTool.isSelectionActive() && zoneSelectTool.contains(point)) {
                // The second argument passed to removePoint is false.
                this.replay.removePoint(i, false);
                // Stops deleting once the track reports it is too short, but the statistics are
                // still recalculated below.
                if (this.replay.tooShort) {
                    break;
                }
                // The later points shift down by one, so the end bound and the cursor both step
                // back to test the point that moved into slot i.
                --n;
                --i;
                // Indices changed, so the cached index and ratio for the current time are no
                // longer valid.
                this.replay.removeProperty("memoIndexAndRatio");
            }
            i += n2;
        }
        this.replay.recalculateStats();
    }
    
    /**
     * Nothing is drawn while hidden. The mode picks the range, step and fade of the segments, and
     * the labels and marker follow at the cursor.
     */
    public final void paint(final Graphics2D graphics2D, final Dimension dimension, final RegattaMapPanel regattaMapPanel, final ZoneSelectTool zoneSelectTool) {
        if (!this.displaySettings.isVisible()) {
            return;
        }
        // Index and cursor are captured once so that the labels and the marker both use the same
        // position for this frame.
        final int currentIndex = this.currentIndex;
        final MeasurePoint measurePoint = new MeasurePoint(this.cursor);
        graphics2D.setColor(this.replay.color);
        // Multi-pass tracks draw only a red 8-pixel circle at the cursor and skip all other
        // drawing.
        if (this.replay.multiPass) {
            graphics2D.setColor(Color.RED);
            graphics2D.drawOval(regattaMapPanel.toScreenX(this.cursor.getX(), this.cursor.getY()) - 4, regattaMapPanel.toScreenY(this.cursor.getX(), this.cursor.getY()) - 4, 8, 8);
            return;
        }
        switch (this.displaySettings.getMode()) {
            // Mode 0 draws the whole track with step 5, so only every fifth segment is drawn, and
            // with no fade.
            case 0: {
                this.drawSegments(graphics2D, this.displaySettings.getLevel(), zoneSelectTool, 0, this.route.getPointCount() - 1, 0, 5, 3, regattaMapPanel);
                break;
            }
            case 1: {
                // Mode 1 draws every segment of the whole track with no fade.
                this.drawSegments(graphics2D, this.displaySettings.getLevel(), zoneSelectTool, 0, this.route.getPointCount() - 1, 0, 1, 3, regattaMapPanel);
                break;
            }
            case 2: {
                // Mode 2 draws one label width around the current index and fades both ways from
                // it.
                this.drawSegments(graphics2D, this.displaySettings.getLevel(), zoneSelectTool, Math.max(this.currentIndex - regattaMapPanel.getLabelWidth(), 0), Math.min(this.currentIndex + regattaMapPanel.getLabelWidth(), this.route.getPointCount() - 1), this.currentIndex, 1, 0, regattaMapPanel);
                break;
            }
            case 3: {
                // Mode 3 links the cursor back to the current point and draws the trailing window,
                // with older segments faded more.
                this.drawCursorLink(graphics2D, regattaMapPanel);
                this.drawSegments(graphics2D, this.displaySettings.getLevel(), zoneSelectTool, Math.max(this.currentIndex - regattaMapPanel.getLabelWidth() * 2, 0), this.currentIndex, 0, 1, 1, regattaMapPanel);
                break;
            }
        }
        this.drawLabels(graphics2D, regattaMapPanel, currentIndex, measurePoint);
        this.drawMarker(graphics2D, regattaMapPanel, currentIndex, measurePoint);
    }
    
    /**
     * Alpha is 255 - n, so n must stay between 0 and 255; the fades computed in drawSegments stay
     * below 250.
     */
    private static Color withAlpha(final Color color, final int n) {
        final int red = color.getRed();
        final int green = color.getGreen();
        final int blue = color.getBlue();
        return new Color(red, green, blue, 255 - n);
    }
    
    /**
     * Draws the segment from i to i + 1 for each i in [from, to) stepping by step; fadeMode 0
     * fades away from center, 1 fades toward from, 2 fades toward to, and 3 draws opaque.
     */
    private void drawSegments(final Graphics2D graphics2D, final int level, final ZoneSelectTool zoneSelectTool, final int from, final int to, final int center, final int step, final int fadeMode, final RegattaMapPanel regattaMapPanel) {
        if (level == 1) {
            graphics2D.setStroke(GraphStyles.heavyStroke);
        }
        // Starts at 0 so that an unknown fadeMode draws fully opaque.
        int fade = 0;
        final int count = to - from + 1;
        final ColorScale route = this.displaySettings.getRoute();
        int i = from;
        while (i < to) {
            switch (fadeMode) {
                case 2: {
                    // Example for fadeMode 1 with from 0 and to 9, so count 10: at i = 0 the fade
                    // is 250 * 9 / 10 = 225, giving alpha 30.
                    fade = 250 * (i - from) / count;
                    break;
                }
                case 1: {
                    fade = 250 * (to - i) / count;
                    break;
                }
                case 0: {
                    // Example for fadeMode 0 with from 0, to 10 and center 5: the divisor is
                    // max(6, 6) * 2 = 12, so i = 0 gives 500 * 5 / 12 = 208 and alpha 47.
                    fade = 500 * Math.abs(i - center) / (Math.max(center - from + 1, to - center + 1) * 2);
                    break;
                }
                case 3: {
                    fade = 0;
                    break;
                }
            }
            Color color;
            if (this.displaySettings.isFlagged()) {
                // A flagged display colors each segment by speed: the instantaneous speed when the
                // track has that data, otherwise the average speed, scaled to the display unit.
                color = withAlpha(route.colorForValue(((this.replay.hasData ? this.replay.getPoint(i).speed : this.replay.getPoint(i).averageSpeed) * this.mapView.getMapState().speedUnitFactor)), fade);
            }
            else {
                color = withAlpha(this.replay.color, fade);
            }
            graphics2D.setColor(color);
            final Position point = this.route.getPoint(i);
            final Position point2 = this.route.getPoint(i + 1);
            // Segments whose start index lies inside the track's inclusive selection range are
            // drawn with the heavy stroke.
            final boolean b = i >= this.replay.selectionStart && i <= this.replay.selectionEnd;
            boolean b2 = false;
            if (regattaMapPanel.getSessionStep() != -1) {
                int n9;
                // Angle between the heading and the wind direction minus 90°, folded toward 0 to
                // 180: heading 200 with wind 0° gives a difference of 290, and this becomes 360 -
                // 290 = 70.
                if (Math.abs((int)(this.replay.getPoint(i).heading - (Math.toDegrees(regattaMapPanel.getWindModel().direction) - 90.0))) > 180) {
                    n9 = 360 - Math.abs((int)(this.replay.getPoint(i).heading - (Math.toDegrees(regattaMapPanel.getWindModel().direction) - 90.0)));
                }
                else {
                    n9 = Math.abs((int)(this.replay.getPoint(i).heading - (Math.toDegrees(regattaMapPanel.getWindModel().direction) - 90.0)));
                }
                // A segment matches the session step when the folded angle is within 3° of it,
                // taken modulo 180.
                if (Math.abs(n9 - regattaMapPanel.getSessionStep()) % 180 < 3) {
                    b2 = true;
                }
            }
            // Green is used for a session-step match, or for a segment where the clock is ready
            // and reports both endpoint times of this track as valid.
            if (b2 || (this.hub.isReady() && this.hub.isValid(this.replay, this.replay.getPoint(i).time.getTime()) && this.hub.isValid(this.replay, this.replay.getPoint(i + 1).time.getTime()))) {
                graphics2D.setStroke(GraphStyles.mediumStroke);
                graphics2D.setColor(withAlpha(Color.GREEN, fade));
                graphics2D.draw(new Line2D.Double(regattaMapPanel.toScreenX(point.getX(), point.getY()), regattaMapPanel.toScreenY(point.getX(), point.getY()), regattaMapPanel.toScreenX(point2.getX(), point2.getY()), regattaMapPanel.toScreenY(point2.getX(), point2.getY())));
                if (level == 1) {
                    // Restores the stroke for the level, because the green draw switched it to
                    // medium.
                    graphics2D.setStroke(GraphStyles.mediumStroke);
                }
                else {
                    graphics2D.setStroke(GraphStyles.thinStroke);
                }
                graphics2D.setColor(color);
            }
            else {
                // The heavy stroke is applied only for this one segment and then dropped back to
                // the stroke for the level.
                if (b) {
                    graphics2D.setStroke(GraphStyles.heavyStroke);
                }
                graphics2D.draw(new Line2D.Double(regattaMapPanel.toScreenX(point.getX(), point.getY()), regattaMapPanel.toScreenY(point.getX(), point.getY()), regattaMapPanel.toScreenX(point2.getX(), point2.getY()), regattaMapPanel.toScreenY(point2.getX(), point2.getY())));
                if (b) {
                    if (level == 1) {
                        graphics2D.setStroke(GraphStyles.mediumStroke);
                    }
                    else {
                        graphics2D.setStroke(GraphStyles.thinStroke);
                    }
                }
            }
            Color color2;
            // The selected point gets a green 10-pixel ring with a light fill, then the composite
            // and segment color are restored.
            if (i == this.selectedIndex) {
                final Position point3 = this.route.getPoint(this.selectedIndex);
                graphics2D.setColor(Color.GREEN);
                graphics2D.drawOval(regattaMapPanel.toScreenX(point3.getX(), point3.getY()) - 5, regattaMapPanel.toScreenY(point3.getX(), point3.getY()) - 5, 10, 10);
                graphics2D.setComposite(GraphStyles.COMPOSITE_LIGHT);
                graphics2D.fillOval(regattaMapPanel.toScreenX(point3.getX(), point3.getY()) - 5, regattaMapPanel.toScreenY(point3.getX(), point3.getY()) - 5, 10, 10);
                graphics2D.setComposite(GraphStyles.COMPOSITE_OPAQUE);
                graphics2D.setColor(color);
                color2 = color;
            }
            else {
                color2 = color;
            }
            // Points inside an active zone selection are marked with a 4-pixel square, showing
            // what eraseNearby would delete.
            if (zoneSelectTool.isSelectionActive() && zoneSelectTool.contains(point)) {
                graphics2D.setColor(color2);
                graphics2D.drawRect(regattaMapPanel.toScreenX(point.getX(), point.getY()) - 2, regattaMapPanel.toScreenY(point.getX(), point.getY()) - 2, 4, 4);
            }
            // A locked display adds a 6-pixel circle at every drawn point.
            if (this.displaySettings.isLocked()) {
                graphics2D.setColor(color);
                graphics2D.drawOval(regattaMapPanel.toScreenX(point.getX(), point.getY()) - 3, regattaMapPanel.toScreenY(point.getX(), point.getY()) - 3, 6, 6);
            }
            i += step;
        }
    }
    
    /**
     * Picks the closest point to a map position within the mode's range, or -1 when hidden, in an
     * unknown mode, or when nothing is near enough.
     */
    public final int nearestIndex(final double n, final double n2, final double n3) {
        if (!this.displaySettings.isVisible()) {
            return -1;
        }
        switch (this.displaySettings.getMode()) {
            case 3: {
                // Modes 3 and 0 test every fifth point, matching the step 5 drawing of mode 0.
                return this.findNearest(0, this.currentIndex, 5, n, n2, n3);
            }
            case 0: {
                return this.findNearest(0, this.route.getPointCount() - 1, 5, n, n2, n3);
            }
            case 1: {
                return this.findNearest(0, this.route.getPointCount() - 1, 1, n, n2, n3);
            }
            case 2: {
                // Mode 2 searches a fixed 200 points on each side rather than the label width that
                // paint uses.
                return this.findNearest(Math.max(this.currentIndex - 200, 0), Math.min(this.currentIndex + 200, this.route.getPointCount() - 1), 1, n, n2, n3);
            }
            default: {
                return -1;
            }
        }
    }
    
    /**
     * Scans [i, n) in steps of n2, so the end index itself is not tested; the tolerance is six
     * times the last argument.
     */
    private int findNearest(int i, final int n, final int n2, final double n3, final double n4, final double n5) {
        final double n6 = 6.0 * n5;
        int n7 = -1;
        double n8 = n6 + 1.0;
        while (i < n) {
            final Position point = this.route.getPoint(i);
            final double n9 = point.getX() - n3;
            final double n10 = point.getY() - n4;
            final double sqrt2;
            final double sqrt;
            // Keeps the smallest distance within tolerance: with the last argument 2 the tolerance
            // is 12, and points at distances 5 and 10 resolve to the one at 5.
            if ((sqrt2 = (sqrt = Math.sqrt(n9 * n9 + n10 * n10))) <= n6 && sqrt < n8) {
                n7 = i;
                n8 = sqrt2;
            }
            i += n2;
        }
        return n7;
    }
    
    public final BoundingBox getBounds() {
        return this.route.getStats();
    }
    
    public final Object getValue() {
        return this.replay;
    }
    
    /**
     * Returns the constant 1000 whatever the state.
     */
    public final int getIndex() {
        return 1000;
    }
    
    /**
     * Builds one text line for each display option the map view enables and draws them in a
     * rounded box to the right of the marker.
     */
    private void drawLabels(final Graphics2D fonts, final RegattaMapPanel regattaMapPanel, final int n, final Position position) {
        fonts.setFont(this.mapView.isBigDisplay() ? GraphStyles.FONT_XLARGE : GraphStyles.FONT_MEDIUM);
        final TrackPoint trackPoint = this.replay.getPoint(n);
        final int screenX = regattaMapPanel.toScreenX(position.getX(), position.getY());
        final int screenY = regattaMapPanel.toScreenY(position.getX(), position.getY());
        final int height = fonts.getFontMetrics().getHeight();
        int i = 0;
        // Orthogonal view draws an 800-pixel line through the marker along the wind direction plus
        // π plus the map rotation.
        if (this.mapView.isOrtho()) {
            final double n3 = regattaMapPanel.getWindModel().direction + Math.PI + regattaMapPanel.getRotation();
            final double n4 = Math.cos(n3) * 400.0;
            final double n5 = Math.sin(n3) * 400.0;
            fonts.setStroke(GraphStyles.thinStroke);
            fonts.setComposite(GraphStyles.COMPOSITE_LIGHT);
            fonts.setColor(this.replay.color);
            fonts.draw(new Line2D.Double(screenX - n4, screenY - n5, screenX + n4, screenY + n5));
        }
        final ArrayList<String> list = new ArrayList<String>();
        if (this.mapView.isNameDisplay()) {
            list.add(this.replay.name);
        }
        if (this.mapView.isKnotsDisplay()) {
            list.add(new StringBuffer().append(Messages.getString("speedDisplay")).append(": ").append(NumberFormats.twoDecimals.format(trackPoint.averageSpeed * this.mapView.getMapState().speedUnitFactor)).append(" ").append(this.mapView.getMapState().getSpeedUnitLabel()).toString());
        }
        if (this.mapView.isDopplerDisplay()) {
            list.add(new StringBuffer().append(Messages.getString("dopplerSpeedDisplay")).append(": ").append(NumberFormats.twoDecimals.format(trackPoint.speed * this.mapView.getMapState().speedUnitFactor)).append(" ").append(this.mapView.getMapState().getSpeedUnitLabel()).toString());
        }
        if (this.mapView.isAngleDisplay()) {
            int n6;
            // Same folded wind angle as in drawSegments; heading 200 with wind 0° shows 70°.
            if (Math.abs((int)(trackPoint.heading - (Math.toDegrees(regattaMapPanel.getWindModel().direction) - 90.0))) > 180) {
                n6 = 360 - Math.abs((int)(trackPoint.heading - (Math.toDegrees(regattaMapPanel.getWindModel().direction) - 90.0)));
            }
            else {
                n6 = Math.abs((int)(trackPoint.heading - (Math.toDegrees(regattaMapPanel.getWindModel().direction) - 90.0)));
            }
            list.add(new StringBuffer().append(Messages.getString("angleDisplay")).append(": ").append(n6).append("\u00b0").toString());
        }
        if (this.mapView.isHeadingDisplay()) {
            int n7;
            // Heading is shifted by 90° and wrapped: heading -120 gives -30, then 330; heading 300
            // gives 390, then 30.
            if ((n7 = (int)(trackPoint.heading + 90.0)) < 0) {
                n7 += 360;
            }
            final int n8 = n7 % 360;
            list.add(new StringBuffer().append(Messages.getString("headingDisplay")).append(": ").append(n8).append("\u00b0").toString());
        }
        if (this.mapView.isElevationDisplay()) {
            list.add(new StringBuffer().append(Messages.getString("elevationDisplay")).append(": ").append((int)trackPoint.elevation).append(" meters").toString());
        }
        if (this.mapView.isHeartDisplay()) {
            list.add(new StringBuffer().append(Messages.getString("heartDisplay")).append(": ").append(NumberFormats.oneDecimal.format(trackPoint.heartRate)).append(" bmp").toString());
        }
        if (this.mapView.isSlopeDisplay()) {
            list.add(new StringBuffer().append(Messages.getString("slopeDisplay")).append(": ").append(NumberFormats.oneDecimal.format(trackPoint.grade)).append("%").toString());
        }
        if (this.mapView.isDistanceDisplay()) {
            list.add(new StringBuffer().append(Messages.getString("distanceDisplay")).append(": ").append(DistanceFormatter.formatDistance(trackPoint.cumulatedDistance)).toString());
        }
        // The contest line appears only once a segment index has been reached; it shows the
        // completed text or a 1-based step number.
        if ((this.contest = (ContestEntry)this.replay.getProperty("TrackContest")) != null && this.contest.segmentIndex >= 0) {
            if (this.contest.isFinished()) {
                list.add(Messages.getString("completed"));
            }
            else {
                list.add(new StringBuffer().append("Step:").append(this.contest.segmentIndex + 1).toString());
            }
        }
        // The box is as wide as the widest line and one font height per line tall, placed 15
        // pixels right of the marker.
        if (list.size() > 0) {
            int n9 = 0;
            int j = 0;
            while (j < list.size()) {
                n9 = Math.max(n9, (int)fonts.getFontMetrics().getStringBounds(list.get(j), fonts).getWidth());
                ++j;
            }
            fonts.setColor(this.replay.color);
            fonts.setComposite(this.mapView.isBigDisplay() ? GraphStyles.COMPOSITE_STRONG : GraphStyles.COMPOSITE_LIGHT);
            fonts.fillRoundRect(screenX + 15 - 3, screenY - 5, n9 + 6, height * list.size() + 3, 10, 10);
            fonts.setColor(Color.BLACK);
            fonts.setComposite(GraphStyles.COMPOSITE_OPAQUE);
            while (i < list.size()) {
                // Each baseline sits one line height lower, lifted 5 pixels so that the text fits
                // inside the box.
                fonts.drawString((String)list.get(i), screenX + 15, screenY + i * height + height - 5);
                ++i;
            }
        }
    }
    
    /**
     * Draws a line from the interpolated cursor back to the current point, in the speed color when
     * flagged; a null, such as before the first setTime, skips the line silently.
     */
    private void drawCursorLink(final Graphics2D graphics2D, final RegattaMapPanel regattaMapPanel) {
        try {
            final ColorScale route = this.displaySettings.getRoute();
            final double screenX = regattaMapPanel.toScreenX(this.cursor.getX(), this.cursor.getY());
            final double screenY = regattaMapPanel.toScreenY(this.cursor.getX(), this.cursor.getY());
            final double screenX2 = regattaMapPanel.toScreenX(this.currentPoint.getX(), this.currentPoint.getY());
            final double screenY2 = regattaMapPanel.toScreenY(this.currentPoint.getX(), this.currentPoint.getY());
            Color color;
            if (this.displaySettings.isFlagged()) {
                color = route.colorForValue(this.replay.getPoint(this.currentIndex).averageSpeed * this.mapView.getMapState().speedUnitFactor);
            }
            else {
                color = this.replay.color;
            }
            graphics2D.setColor(color);
            graphics2D.draw(new Line2D.Double(screenX, screenY, screenX2, screenY2));
        }
        catch (NullPointerException ex) {}
    }
    
    /**
     * Draws a small filled chevron at the position and, when labels are shown, a mirrored head
     * outline and a one-sided tail outline; any null ends the drawing silently.
     */
    private void drawMarker(final Graphics2D graphics2D, final RegattaMapPanel regattaMapPanel, final int n, final Position position) {
        try {
            final GeneralPath generalPath2 = new GeneralPath();
            final GeneralPath generalPath3 = new GeneralPath();
            final GeneralPath generalPath4 = new GeneralPath();
            final double n2 = regattaMapPanel.toScreenX(position.getX(), position.getY());
            final double n3 = regattaMapPanel.toScreenY(position.getX(), position.getY());
            if (this.highlightMode == 1) {
                if (regattaMapPanel.isPanning()) {
                    graphics2D.setComposite(GraphStyles.COMPOSITE_FAINT);
                    graphics2D.fill(new Ellipse2D.Double(n2 - 15.0, n3 - 15.0, 30.0, 30.0));
                }
                graphics2D.setComposite(GraphStyles.COMPOSITE_MEDIUM);
                graphics2D.draw(new Ellipse2D.Double(n2 - 15.0, n3 - 15.0, 30.0, 30.0));
                graphics2D.setComposite(GraphStyles.COMPOSITE_OPAQUE);
            }
            // Direction vector from nextPoint to currentPoint, with the y difference negated.
            final double n4 = this.currentPoint.getX() - this.nextPoint.getX();
            final double n5 = -(this.currentPoint.getY() - this.nextPoint.getY());
            final double n6 = n4;
            final double n7 = n5;
            // A zero vector, which occurs at the last point where nextPoint aliases the cursor,
            // becomes (0, 1) so that the normalization does not divide by zero.
            final double n8 = (n4 == 0.0 && n5 == 0.0) ? 1.0 : n7;
            // Rotates the vector by the map rotation and scales it to unit length (n12, n13);
            // (n17, n18) is its perpendicular.
            final double n9 = regattaMapPanel.getCosRotation() * n6 - regattaMapPanel.getSinRotation() * n8;
            final double n10;
            final double n11 = Math.sqrt(n9 * n9 + (n10 = regattaMapPanel.getSinRotation() * n6 + regattaMapPanel.getCosRotation() * n8) * n10);
            final double n12 = n9 / n11;
            final double n13 = n10 / n11;
            if (regattaMapPanel.isShowLabels()) {
                // Outline width scales by the maximum zoom and length by the minimum zoom, both
                // divided by the current scale, and the base lies at the default zoom over scale.
                final double n14 = regattaMapPanel.getZoomMax() / regattaMapPanel.getScale();
                final double n15 = regattaMapPanel.getZoomMin() / regattaMapPanel.getScale();
                final double n16 = regattaMapPanel.getZoomDefault() / regattaMapPanel.getScale();
                final double n17 = -n13;
                final double n18 = n12;
                final double n19 = n2 + n16 * n12;
                final double n20 = n3 + n16 * n13;
                generalPath2.moveTo((float)n19, (float)n20);
                // Runs twice the table length: the first half walks the entries forward, the
                // second walks them back with x negated, so a 12-entry table maps i = 12 to entry
                // 11 and i = 23 to entry 0, which closes a symmetric outline.
                for (int i = 0; i < TrackPainter.arrowHead.length * 2; ++i) {
                    final int n21 = (i >= TrackPainter.arrowHead.length) ? (2 * TrackPainter.arrowHead.length - i - 1) : i;
                    final double n22 = TrackPainter.arrowHead[n21][0] * n14;
                    final double n23 = (i >= TrackPainter.arrowHead.length) ? (-n22) : n22;
                    final double n24 = TrackPainter.arrowHead[n21][1] * n15;
                    // The head points are offset against the unit direction, while the tail points
                    // below are offset along it.
                    generalPath2.lineTo((float)(n19 + n17 * n23 - n12 * n24), (float)(n20 + n18 * n23 - n13 * n24));
                }
                generalPath2.closePath();
                final int n25 = 1;
                final double n27 = regattaMapPanel.getZoomMax() / 2.0 / regattaMapPanel.getScale();
                final double n28 = regattaMapPanel.getZoomMin() * 0.6 / regattaMapPanel.getScale();
                final double screenX2 = regattaMapPanel.toScreenX(position.getX(), position.getY());
                final double screenY2 = regattaMapPanel.toScreenY(position.getX(), position.getY());
                // The tail starts at the head's base position pulled back by 0.62 of the
                // minimum-zoom length.
                final double n29 = n16 - n15 * 0.62;
                final double n30 = screenX2 + n29 * n12;
                final double n31 = screenY2 + n29 * n13;
                generalPath3.moveTo((float)n30, (float)n31);
                int n32;
                // The angle between the heading and the wind reference is wrapped into about -180
                // to 180: a difference of 270 becomes -90.
                if ((int)(this.replay.getPoint(n).heading - (Math.toDegrees(regattaMapPanel.getWindModel().direction) - 90.0)) > 180) {
                    n32 = -360 + (int)(this.replay.getPoint(n).heading - (Math.toDegrees(regattaMapPanel.getWindModel().direction) - 90.0));
                }
                else {
                    n32 = (int)(this.replay.getPoint(n).heading - (Math.toDegrees(regattaMapPanel.getWindModel().direction) - 90.0));
                }
                if (n32 < -180) {
                    n32 += 360;
                }
                int n33;
                // A positive angle draws the tail on one side and zero or negative on the other,
                // by flipping the sign of the x offsets.
                if (n32 > 0) {
                    n33 = 1 * n25;
                }
                else {
                    n33 = -1 * n25;
                }
                for (int j = 0; j < TrackPainter.arrowTail.length; ++j) {
                    final double n34 = TrackPainter.arrowTail[j][0] * n27 * n33;
                    final double n35 = TrackPainter.arrowTail[j][1] * n28;
                    generalPath3.lineTo((float)(n30 + n17 * n34 + n18 * n35), (float)(n31 + n18 * n34 + n13 * n35));
                }
                generalPath3.closePath();
            }
            final double screenX3 = regattaMapPanel.toScreenX(position.getX(), position.getY());
            final double screenY3 = regattaMapPanel.toScreenY(position.getX(), position.getY());
            // Chevron tip at the position, with barbs 18 pixels along the direction and 9 pixels
            // to each side, and a notch 12 pixels along.
            generalPath4.moveTo((float)screenX3, (float)screenY3);
            final double n36 = -n13 * 9.0;
            final double n37 = n12 * 9.0;
            final double n38 = n13 * 9.0;
            final double n39 = -n12 * 9.0;
            final double n40 = screenX3 + n12 * 18.0;
            final double n41 = screenY3 + n13 * 18.0;
            final double n42 = screenX3 + n12 * 12.0;
            final double n43 = screenY3 + n13 * 12.0;
            final double n44 = n40 + n36;
            final double n45 = n41 + n37;
            final double n46 = n40 + n38;
            final double n47 = n41 + n39;
            generalPath4.lineTo((float)n44, (float)n45);
            generalPath4.lineTo((float)n42, (float)n43);
            generalPath4.lineTo((float)n46, (float)n47);
            generalPath4.closePath();
            graphics2D.setStroke(GraphStyles.thinStroke);
            graphics2D.setColor(this.replay.color);
            graphics2D.draw(generalPath4);
            // The outlines are stroked in the track color and filled at alpha 60, and the chevron
            // is filled at alpha 125.
            if (regattaMapPanel.isShowLabels()) {
                graphics2D.draw(generalPath2);
                graphics2D.draw(generalPath3);
                graphics2D.setColor(new Color(this.replay.color.getRed(), this.replay.color.getGreen(), this.replay.color.getBlue(), 60));
                graphics2D.fill(generalPath2);
                graphics2D.fill(generalPath3);
            }
            graphics2D.setColor(new Color(this.replay.color.getRed(), this.replay.color.getGreen(), this.replay.color.getBlue(), 125));
            graphics2D.fill(generalPath4);
            graphics2D.setColor(this.replay.color);
            // A selected track gets a 45-pixel ring drawn with the cyclic gradient and the 8-pixel
            // stroke, after which the thin stroke and opaque composite are restored.
            if (this.replay.selected) {
                graphics2D.setPaint(TrackPainter.highlightPaint);
                graphics2D.setStroke(TrackPainter.thickStroke);
                graphics2D.setComposite(GraphStyles.COMPOSITE_MEDIUM);
                graphics2D.draw(new Ellipse2D.Double(screenX3 - 22.0, screenY3 - 22.0, 45.0, 45.0));
                graphics2D.setStroke(TrackPainter.thinStroke);
                graphics2D.setComposite(GraphStyles.COMPOSITE_OPAQUE);
            }
        }
        catch (NullPointerException ex) {}
    }
    
    public final void itemsAdded(final RangeChangeEvent rangeChangeEvent) {
    }
    
    /**
     * Removed points shift the indices, so the memo is dropped first, otherwise setTime would
     * reuse the stale index for the unchanged time.
     */
    public final void itemsRemoved(final RangeChangeEvent rangeChangeEvent) {
        this.clearMemo();
        this.setTime(this.playTime.getTime());
    }
    
    private void clearMemo() {
        this.replay.removeProperty("memoIndexAndRatio");
    }
    
    public final void itemsChanged(final RangeChangeEvent rangeChangeEvent) {
    }
    
    public final void itemsMoved(final RangeChangeEvent rangeChangeEvent) {
    }
    
    public final void itemsReset(final RangeChangeEvent rangeChangeEvent) {
    }
    
    /**
     * Removes this painter from the playback clock's listeners.
     */
    public final void onWindChanged(final ModelEvent modelEvent) {
        this.hub.removeListener(this);
    }
    
    /**
     * Relays the layer change to every listener added through addListener.
     */
    public final void onChanged() {
        this.notifyListeners();
    }
    
    public final void addListener(final MapLayerListener mapLayerListener) {
        this.listeners.add(mapLayerListener);
    }
    
    private void notifyListeners() {
        for (int i = 0; i < this.listeners.size(); ++i) {
            ((MapLayerListener) this.listeners.get(i)).onChanged();
        }
    }
    
    static {
        final double[][] roundedOutline = {{-0.18, 0.0}, {-0.2, 0.01}, {-0.25, 0.03}, {-0.35, 0.1}, {-0.42, 0.2}, {-0.46, 0.3},
                {-0.49, 0.4}, {-0.5, 0.5}, {-0.49, 0.6}, {-0.45, 0.7}, {-0.41, 0.8}, {-0.3, 0.9}, {-0.2, 0.98},
                {0.0, 1.0}};
        arrowTail = new double[][]{{0.0, 0.0}, {-0.1, 0.01}, {-0.2, 0.03}, {-0.26, 0.05}, {-0.33, 0.1}, {-0.4, 0.2},
                {-0.44, 0.3}, {-0.46, 0.4}, {-0.45, 0.5}, {-0.45, 0.6}, {-0.445, 0.7}, {-0.44, 0.8}, {-0.43, 0.9},
                {-0.42, 1.0}};
        // The 1-pixel stroke restores drawing after the selection ring; the 8-pixel stroke draws
        // that ring.
        thinStroke = new BasicStroke(1.0f);
        thickStroke = new BasicStroke(8.0f);
        // Cyclic red to yellow gradient repeating every 22 pixels diagonally, used for the
        // selection ring.
        highlightPaint = new GradientPaint(0.0f, 0.0f, Color.red, 22.0f, 22.0f, Color.yellow, true);
        new Color(0, 250, 0);
        new Color(0, 200, 0, 80);
    }
}
