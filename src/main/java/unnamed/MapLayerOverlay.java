/*
 * Draws a DraggableHandle's icon on the map panel, anchored at the handle's start point and
 * following the panel's pan, zoom and rotation. In controller 2D modes 1 and 2 it also marks the
 * start and end points and fills the target. The bounding box is built once from the start and end
 * points in the constructor, and nothing here updates it afterwards. paint refreshes the handle's
 * scale and angle before it reads them.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

public final class MapLayerOverlay implements Renderer {
    /**
     * Marker radius in pixels: circles are 2*RADIUS wide and each crosshair arm spans 4*RADIUS, so
     * 12 gives 24-pixel circles and 48-pixel arms. It is static and non-final, so a change affects
     * every overlay.
     */
    public static int RADIUS = 12;

	/**
	 * Shared by all instances and never changed here, so getIndex returns 1 for every overlay.
	 */
	private static int index = 1;
	private DraggableHandle handle;
	private BoundingBox bounds;
	private MapController controller;
	
	public MapLayerOverlay(DraggableHandle handle,MapController controller, RegattaMapPanel map) {
		super();
		this.handle = handle;
		bounds = new BoundingBox();
		bounds.extend(this.handle.startPoint);
		bounds.extend(this.handle.endPoint);
		this.controller = controller;
	}

	private void refreshHandle() {
        handle.updateScale();
        handle.updateAngle();
    }
	
	public final void paint(Graphics2D g, Dimension dimension, RegattaMapPanel panel, ZoneSelectTool zoneSelectTool) {
        refreshHandle();
        AffineTransform transform = new AffineTransform();
        double d = 0.5D * (double)dimension.getWidth();
        double d1 = 0.5D * (double)dimension.getHeight();
        // The image scale is the inverse of both the handle's scale and the panel's scale; for
        // handle.scale 2 and panel scale 0.5 it is 1, so the icon is drawn at its natural size.
        double d2 = 1.0D / handle.scale / panel.getScale();
        double d3 = (double)handle.startPoint.getX() - panel.getProjection().getX();
        double d4 = (double)handle.startPoint.getY() - panel.getProjection().getY();
        // The start point's world offset from the projection centre is rotated by the panel
        // rotation and divided by the scale, with y flipped for screen coordinates; with no
        // rotation, scale 2 and offset (10, 4), this gives (5, -2) pixels from the centre.
        double d5 = (d3 * panel.getCosRotation() + d4 * panel.getSinRotation()) / panel.getScale();
        double d6 = (d3 * panel.getSinRotation() - d4 * panel.getCosRotation()) / panel.getScale();
        // AffineTransform applies these steps to image points in reverse order: it moves the
        // handle's own (getX, getY) pixel to the origin, rotates by handle angle plus panel
        // rotation, scales, then moves to the screen position, so that pixel lands on the start
        // point.
        transform.translate(d5 + d, d6 + d1);
        transform.scale(d2, d2);
        transform.rotate(handle.angle + panel.getRotation());
        transform.translate(-handle.getX(), -handle.getY());
        g.drawImage(handle.getIcon().getImage(), transform, null);

        // the start/end markers are only drawn in modes 2 and 1
            if(controller.getMode2D()==2
            ||
            controller.getMode2D()==1){
                // Each point gets a blue circle with a vertical arm, then a yellow circle one
                // pixel larger with a horizontal arm.
                g.setColor(Color.BLUE);
                g.drawOval(panel.toScreenX(handle.startPoint.getX(), handle.startPoint.getY()) - RADIUS, panel.toScreenY(handle.startPoint.getX(), handle.startPoint.getY()) - RADIUS, 2 * RADIUS, 2 * RADIUS);
                g.drawOval(panel.toScreenX(handle.endPoint.getX(), handle.endPoint.getY()) - RADIUS, panel.toScreenY(handle.endPoint.getX(), handle.endPoint.getY()) - RADIUS, 2 * RADIUS, 2 * RADIUS);
                g.drawLine(panel.toScreenX(handle.startPoint.getX(), handle.startPoint.getY()), panel.toScreenY(handle.startPoint.getX(), handle.startPoint.getY()) - 2 * RADIUS, panel.toScreenX(handle.startPoint.getX(), handle.startPoint.getY()), panel.toScreenY(handle.startPoint.getX(), handle.startPoint.getY()) + 2 * RADIUS);
                g.drawLine(panel.toScreenX(handle.endPoint.getX(), handle.endPoint.getY()), panel.toScreenY(handle.endPoint.getX(), handle.endPoint.getY()) - 2 * RADIUS, panel.toScreenX(handle.endPoint.getX(), handle.endPoint.getY()), panel.toScreenY(handle.endPoint.getX(), handle.endPoint.getY()) + 2 * RADIUS);
                g.setColor(Color.YELLOW);
                g.drawOval(panel.toScreenX(handle.startPoint.getX(), handle.startPoint.getY()) - RADIUS - 1, panel.toScreenY(handle.startPoint.getX(), handle.startPoint.getY()) - RADIUS - 1, 2 * RADIUS + 2, 2 * RADIUS + 2);
                g.drawOval(panel.toScreenX(handle.endPoint.getX(), handle.endPoint.getY()) - RADIUS - 1, panel.toScreenY(handle.endPoint.getX(), handle.endPoint.getY()) - RADIUS - 1, 2 * RADIUS + 2, 2 * RADIUS + 2);
                g.drawLine(panel.toScreenX(handle.startPoint.getX(), handle.startPoint.getY()) - 2 * RADIUS, panel.toScreenY(handle.startPoint.getX(), handle.startPoint.getY()), panel.toScreenX(handle.startPoint.getX(), handle.startPoint.getY()) + 2 * RADIUS, panel.toScreenY(handle.startPoint.getX(), handle.startPoint.getY()));
                g.drawLine(panel.toScreenX(handle.endPoint.getX(), handle.endPoint.getY()) - 2 * RADIUS, panel.toScreenY(handle.endPoint.getX(), handle.endPoint.getY()), panel.toScreenX(handle.endPoint.getX(), handle.endPoint.getY()) + 2 * RADIUS, panel.toScreenY(handle.endPoint.getX(), handle.endPoint.getY()));

                if (handle.target != null) {
                    // Green at alpha 80 of 255 leaves the map visible under the target disc.
                    g.setColor(new Color(0, 200, 0, 80));
                    g.fillOval(panel.toScreenX(handle.target.getX(), handle.target.getY()) - RADIUS, panel.toScreenY(handle.target.getX(), handle.target.getY()) - RADIUS, 2 * RADIUS,2 * RADIUS);
                }
        }
	}

	public final Object getValue() {
			return handle.sprite;
	}

	public final BoundingBox getBounds() {
		return bounds;
	}

	public final int getIndex() {
		return index;
	}
}
