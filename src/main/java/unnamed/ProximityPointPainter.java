/*
 * Draws one proximity zone on the regatta map: a small marker at a centre point plus a circle of
 * the zone's radius, green when the zone selection tool covers the centre. The centre follows the
 * current point of the arc's first track when there is one, and otherwise is the handle's stored
 * position. Painting also writes the selection result into state.enabled, so that flag reflects
 * the last paint.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;

public final class ProximityPointPainter extends CalloutLabel {

    /**
     * Built once from the position held at construction; it does not follow the tracked point
     * drawn in paint.
     */
    private BoundingBox bounds;

    private CircleHandle state;

    public ProximityPointPainter(CircleHandle state) {
        super();

        this.state = state;

        this.bounds = new BoundingBox();

        this.bounds.extend(this.state.position);
    }

    /**
     * scale is map units per pixel, because the radius is divided by it: a radius of 100 at scale
     * 2 is drawn 100 pixels across.
     */
    public final void paint(Graphics2D g, Dimension panelSize, RegattaMapPanel viewport, ZoneSelectTool zoneTool) {
        Position offset = viewport.getProjection();
        double scale = viewport.getScale();
        double offsetX = panelSize.getWidth() / 2;
        double offsetY = panelSize.getHeight() / 2;

        Position pos = state.position;

        ProximityPoint arc = state.arc;

        Track track = arc.firstTrack;

        if (track != null) {
            // Each track stores its painter under a key built from the projection label, and the
            // cast assumes that property holds a TrackPainter.
            TrackPainter painter = (TrackPainter) track.getProperty("view_" + state.projection.getLabel());

            pos = painter.pointAt(painter.effectiveIndex());
        }

        boolean sel = zoneTool.isSelectionActive() && zoneTool.contains(pos);

        state.enabled = sel;

        // d is half of the 12-pixel marker, which centres the marker on the point.
        double d = 6;

        g.setColor(sel ? Color.GREEN : Color.ORANGE);

        g.drawOval((int) (viewport.toScreenX(pos.getX(), pos.getY()) - d), (int) (viewport.toScreenY(pos.getX(), pos.getY()) - d), (int) (12), (int) (12));

        // The fill is orange only when mode is non-zero and the zone is not selected.
        g.setColor(state.mode != 0 && !sel ? Color.ORANGE : Color.GREEN);

        g.setComposite(GraphStyles.COMPOSITE_LIGHT);
        g.fillOval((int) (viewport.toScreenX(pos.getX(), pos.getY()) - d), (int) (viewport.toScreenY(pos.getX(), pos.getY()) - d), (int) (12), (int) (12));
        g.setComposite(GraphStyles.COMPOSITE_OPAQUE);
        g.setColor(Color.ORANGE);

        {
            double r = state.getRadius();

            g.setComposite(GraphStyles.COMPOSITE_FAINT);

            g.fillOval((int) (viewport.toScreenX(pos.getX(), pos.getY()) - r / scale), (int) (viewport.toScreenY(pos.getX(), pos.getY()) - r / scale), (int) (2 * r / scale), (int) (2 * r / scale));

            g.setComposite(GraphStyles.COMPOSITE_OPAQUE);

            g.setStroke(GraphStyles.dashedStroke);

            g.setColor((sel ? Color.GREEN : Color.BLACK));

            g.drawOval((int) (viewport.toScreenX(pos.getX(), pos.getY()) - r / scale), (int) (viewport.toScreenY(pos.getX(), pos.getY()) - r / scale), (int) (2 * r / scale), (int) (2 * r / scale));

            g.setStroke(GraphStyles.thinStroke);

            {
                // Mode 1 or a selection adds a thick green ring, and only mode 1 also prints the
                // radius.
                if (state.mode == 1 || sel) {
                    g.setStroke(GraphStyles.thickStroke);

                    g.setColor(Color.GREEN);

                    g.setComposite(GraphStyles.COMPOSITE_LIGHT);

                    g.drawOval((int) (viewport.toScreenX(pos.getX(), pos.getY()) - r / scale), (int) (viewport.toScreenY(pos.getX(), pos.getY()) - r / scale), (int) (2 * r / scale), (int) (2 * r / scale));

                    g.setStroke(GraphStyles.thinStroke);

                    g.setComposite(GraphStyles.COMPOSITE_OPAQUE);

                    if (state.mode == 1) {
                        // The text x position is half a radius to the right of the centre,
                        // computed from the projection offset directly; y is the centre row.
                        g.drawString(DistanceFormatter.formatDistance(r), (int) (offsetX + ((pos.getX() - offset.getX()) + (r / 2)) / scale), (int) (offsetY + (-(pos.getY() - offset.getY()) / scale)));
                    }
                }
            }
        }

        // The callout label goes 20 pixels below the centre.
        paintLabel(g, viewport.toScreenX(pos.getX(), pos.getY()), viewport.toScreenY(pos.getX(), pos.getY()) + 20);
    }

    /**
     * Exposes the arc as this painter's value.
     */
    public final Object getValue() {
        return state.arc;
    }

    public final BoundingBox getBounds() {
        return bounds;
    }
}
