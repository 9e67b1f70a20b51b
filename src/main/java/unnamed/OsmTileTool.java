/*
 * Map tool for OpenStreetMap tiles. It outlines the tile under the cursor and, on a press, loads
 * that tile as an image overlay. Moving the mouse converts the cursor's longitude and latitude
 * into tile indices at the controller's current zoom, builds the midpoints of the tile's four
 * edges, projects them to screen positions and repaints; paint then draws the outline from those
 * cached positions. Pressing builds the tile's URL on the public tile server and adds an
 * ImageOverlay, anchored at the tile's left and right edge midpoints, from a background thread.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

public class OsmTileTool extends MapTool
{

    /**
     * Geographic midpoints of the hovered tile's edges. They stay null until the first mouse move,
     * and paint draws nothing while leftPoint is null.
     */
    private GeoPoint leftPoint;
    private GeoPoint rightPoint;
    private GeoPoint bottomPoint;
    private GeoPoint topPoint;
    /**
     * Projections of the four midpoints. paint takes horizontal extents from the left and right
     * positions and vertical extents from the bottom and top positions.
     */
    private Position leftScreen;
    private Position rightScreen;
    private Position bottomScreen;
    private Position topScreen;
    private MapController controller;

    public OsmTileTool(RegattaMapPanel regattamappanel)
    {
        super(regattamappanel);
        leftPoint = null;
        rightPoint = null;
        bottomPoint = null;
        topPoint = null;
        controller = regattamappanel.mapState;
    }

    public final void onMouseReleased()
    {
    }

    public String toString()
    {
        return Messages.getString("addOsm");
    }

    public final void onMouseMoved()
    {
        GeoPoint blank = panel.cursorState;
        int zoom = controller.getOsmZoom();
        // The cursor's x is used as longitude and its y as latitude.
        int tileX = MapController.lonToTileX(blank.x, zoom);
        int tileY = MapController.latToTileY(blank.y, zoom);
        // The right edge is the left edge of tile tileX + 1, and the second row edge is the edge
        // of row tileY + 1.
        double leftLon = MapController.tileXToLon(tileX, zoom);
        double rightLon = MapController.tileXToLon(tileX + 1, zoom);
        double nextRowLat = MapController.tileYToLat(tileY + 1, zoom);
        double rowLat = MapController.tileYToLat(tileY, zoom);
        // The left and right midpoints use the average of the two row-edge latitudes; bottomPoint
        // lies on row tileY and topPoint on row tileY + 1, both at the middle longitude.
        leftPoint = new GeoPoint(leftLon, (nextRowLat + rowLat) / 2D, 0.0D);
        rightPoint = new GeoPoint(rightLon, (nextRowLat + rowLat) / 2D, 0.0D);
        bottomPoint = new GeoPoint((leftLon + rightLon) / 2D, rowLat, 0.0D);
        topPoint = new GeoPoint((leftLon + rightLon) / 2D, nextRowLat, 0.0D);
        leftScreen = panel.dataSource.project(leftPoint);
        rightScreen = panel.dataSource.project(rightPoint);
        bottomScreen = panel.dataSource.project(bottomPoint);
        topScreen = panel.dataSource.project(topPoint);
        // Repaints on every move so the outline follows the cursor.
        panel.repaint();
    }

    public final void onMousePressed()
    {
        GeoPoint blank = panel.cursorState;
        int zoom = controller.getOsmZoom();
        // Recomputes the tile from the cursor instead of reusing the hover fields, so a press
        // works even without a prior move.
        int tileX = MapController.lonToTileX(blank.x, zoom);
        final int tileY = MapController.latToTileY(blank.y, zoom);
        try
        {
            final URL url = new URL((new StringBuffer()).append("http://a.tile.openstreetmap.org/").append(zoom).append("/").append(tileX).append("/").append(tileY).append(".png").toString());
            // Anchor latitude is taken at tileY + 0.5 in tile coordinates, not as the average of
            // the edge latitudes as in onMouseMoved.
            final GeoPoint leftPoint = new GeoPoint(MapController.tileXToLon(tileX, zoom), MapController.tileYToLat((double)tileY + 0.5D, zoom), 0.0D);
            final GeoPoint rightPoint = new GeoPoint(MapController.tileXToLon(tileX + 1, zoom), MapController.tileYToLat((double)tileY + 0.5D, zoom), 0.0D);
            (new Thread() {

                public final void run()
                {
                    ImageOverlay mapimage;
                    (mapimage = new ImageOverlay(url, 0.0D, 128D, 256D, 128D, leftPoint, rightPoint, 50)).label = url.toString();
                    try
                    {
                        // Waits 200 ms before adding the overlay. An interrupt is logged and the
                        // overlay is still added.
                        Thread.sleep(200L);
                    }
                    catch(InterruptedException interruptedexception)
                    {
                        Logger.getLogger(OsmTileTool.class.getName()).log(Level.SEVERE, null, interruptedexception);
                    }
                    // This add runs on the background thread, not on the Swing event thread.
                    panel.session.addItem(mapimage);
                }

            }).start();
            return;
        }
        catch(MalformedURLException malformedurlexception)
        {
            // A malformed URL is only printed, and no overlay or thread is created.
            malformedurlexception.printStackTrace();
        }
    }

    public final void paint(Graphics2D graphics2d, Dimension dimension, RegattaMapPanel regattamappanel)
    {
        // Nothing is drawn before the first mouse move or while the mouse is outside the panel.
        if(leftPoint == null)
            return;
        if(!panel.mouseInside)
            return;
        graphics2d.setColor(Color.ORANGE);
        graphics2d.setStroke(GraphStyles.thickStroke);
        graphics2d.setComposite(GraphStyles.COMPOSITE_STRONG);
        // The four lines form a rectangle: the bottom and top edges run from the left x to the
        // right x, and the left and right edges run from the bottom y to the top y.
        graphics2d.drawLine(panel.toScreenX(leftScreen.getX(), leftScreen.getY()), panel.toScreenY(bottomScreen.getX(), bottomScreen.getY()), panel.toScreenX(rightScreen.getX(), rightScreen.getY()), panel.toScreenY(bottomScreen.getX(), bottomScreen.getY()));
        graphics2d.drawLine(panel.toScreenX(leftScreen.getX(), leftScreen.getY()), panel.toScreenY(topScreen.getX(), topScreen.getY()), panel.toScreenX(rightScreen.getX(), rightScreen.getY()), panel.toScreenY(topScreen.getX(), topScreen.getY()));
        graphics2d.drawLine(panel.toScreenX(leftScreen.getX(), leftScreen.getY()), panel.toScreenY(bottomScreen.getX(), bottomScreen.getY()), panel.toScreenX(leftScreen.getX(), leftScreen.getY()), panel.toScreenY(topScreen.getX(), topScreen.getY()));
        graphics2d.drawLine(panel.toScreenX(rightScreen.getX(), rightScreen.getY()), panel.toScreenY(bottomScreen.getX(), bottomScreen.getY()), panel.toScreenX(rightScreen.getX(), rightScreen.getY()), panel.toScreenY(topScreen.getX(), topScreen.getY()));
        // Only the stroke is restored to thin; the color and composite set above are left as they
        // are.
        graphics2d.setStroke(GraphStyles.thinStroke);
    }
}
