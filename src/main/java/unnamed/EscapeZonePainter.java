/*
 * Paints one escape zone handle on the regatta map and decides from the current rectangle
 * selection whether the zone is enabled. The center comes from the zone's first track at its
 * current point when there is one, otherwise from the handle's own position. The radius is in map
 * units and is divided by the renderer's scale to get pixels. The selection test writes its result
 * into the handle, then drawing goes in order: marker, faint disc, outlines, an optional distance
 * label and the callout label.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;

public final class EscapeZonePainter extends CalloutLabel {

    /**
     * Supplies position, radius, mode and projection; paint casts its arc to EscapeZone.
     */
    private CircleHandle owner;

    public EscapeZonePainter(CircleHandle owner) {
        this.owner = owner;
    }

    public void paint(Graphics2D g, Dimension view, RegattaMapPanel renderer, ZoneSelectTool selection) {
        Position projection = renderer.getProjection();
        double zoom = renderer.getScale();
        double halfWidth = view.getWidth() / 2.0;
        double halfHeight = view.getHeight() / 2.0;
        //on retrouve position en meme temps que de celle reel de la trace sinon bug !!!
        Position position = owner.position;
        EscapeZone z = (EscapeZone) owner.arc;
        Track t = z.firstTrack;
        // With a track, the center follows that track's painter for this projection, looked up
        // under "view_" plus the projection label, at its effective index, so the circle moves
        // with the track.
        if (t != null) {
            TrackPainter pr = (TrackPainter) t.getProperty("view_" + this.owner.projection.getLabel());
            position = pr.pointAt(pr.effectiveIndex());
        }
        int centreX = renderer.toScreenX(position.getX(), position.getY());
        int centreY = renderer.toScreenY(position.getX(), position.getY());
        // True only if the whole circle in pixels fits inside the selection; e.g. center x 200,
        // radius 50, scale 2 needs startX <= 175 and endX >= 225.
        boolean s = (selection.isSelectionActive())
                && ((selection.getStartX() <= (centreX - this.owner.getRadius() / zoom)))
                && ((selection.getEndX() >= (centreX + this.owner.getRadius() / zoom)))
                && ((selection.getStartY() <= (centreY - this.owner.getRadius() / zoom)))
                && ((selection.getEndY() >= (centreY + this.owner.getRadius() / zoom)));
        // Each repaint updates the handle's enabled flag as a side effect.
        this.owner.enabled = s;
        g.setColor((s) ? Color.GREEN : Color.RED);
        // The marker is 12 pixels wide and is shifted by half of that, 6, so it centers on the
        // point.
        double size = 6.0;
        g.drawOval((int)((renderer.toScreenX(position.getX(), position.getY()) - size)), (int)((renderer.toScreenY(position.getX(), position.getY()) - size)), 12, 12);
        // The fill is green in mode 0 even when unselected, unlike the outline drawn just above.
        g.setColor((owner.mode == 0 || s) ? Color.GREEN : Color.RED);
        g.setComposite(GraphStyles.COMPOSITE_LIGHT);
        g.fillOval((int)((renderer.toScreenX(position.getX(), position.getY()) - size)), (int)((renderer.toScreenY(position.getX(), position.getY()) - size)), 12, 12);
        g.setComposite(GraphStyles.COMPOSITE_OPAQUE);
        g.setColor(Color.RED);
        double radius = owner.getRadius();
        g.setComposite(GraphStyles.COMPOSITE_FAINT);
        // Zone body: a faint fill 2*radius/scale pixels wide, then a dashed outline that is green
        // when selected.
        g.fillOval((int)(renderer.toScreenX(position.getX(), position.getY()) - radius / zoom), (int)(renderer.toScreenY(position.getX(), position.getY()) - radius / zoom), (int)(2 * radius / zoom), (int)(2 * radius / zoom));
        g.setComposite(GraphStyles.COMPOSITE_OPAQUE);
        g.setStroke(GraphStyles.dashedStroke);
        g.setColor((s) ? Color.GREEN : Color.BLACK);
        g.drawOval((int)(renderer.toScreenX(position.getX(), position.getY()) - radius / zoom), (int)(renderer.toScreenY(position.getX(), position.getY()) - radius / zoom), (int)(2 * radius / zoom), 
                (int)(2 * radius / zoom));
        g.setStroke(GraphStyles.thinStroke);
        // Mode 1 or a selected zone gets a thicker translucent green ring; only mode 1 also prints
        // the radius as a distance.
        if (owner.mode == 1 || s){
           g.setStroke(GraphStyles.thickStroke);
           g.setColor(Color.GREEN);
           g.setComposite(GraphStyles.COMPOSITE_LIGHT);
           g.drawOval((int)(renderer.toScreenX(position.getX(), position.getY()) - radius / zoom), (int)(renderer.toScreenY(position.getX(), position.getY()) - radius / zoom), (int)(2 * radius / zoom),
                   (int)(2 * radius / zoom));
           g.setStroke(GraphStyles.thinStroke);
           g.setComposite(GraphStyles.COMPOSITE_OPAQUE);
            if (owner.mode == 1) {
               // The label x is computed from the projection center and half the view width, half
               // a radius right of the center; y is negated because screen y grows downward.
               g.drawString(DistanceFormatter.formatDistance(radius), (int)(((position.getX() - projection.getX() + radius / 2.0) / zoom + halfWidth)), (int)((-(position.getY() - projection.getY()) / zoom + halfHeight)));
            }        
      } 
      paintLabel(g, renderer.toScreenX(position.getX(), position.getY()), renderer.toScreenY(position.getX(), position.getY()) + (20));//20 -> hauteur de l'etiquette
    }

    @Override
    public Object getValue() {
        return owner.arc;
    }

    @Override
    public BoundingBox getBounds() {
        return null;
    }
}
