/*
 * Draws a line editor on the map from the model's points: circles for start and finish, a label
 * with the run's name at their midpoint, a dashed centre line, two end lines and two lines joining
 * them. Each paint also writes model.active, which is true only when an active zone selection
 * contains both start and finish. That flag and model.hitPart decide which parts are drawn green.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

/**
 * Renderer drawing the start and finish handles of a line on the map.
 */
public final class RouteRenderer implements Renderer {

	/**
	 * Supplies the points A to F, the run whose name labels the line, and the hit part; paint also
	 * writes its active flag.
	 */
	private HandleDragger model;

	public static int handleSize = 12;

	private BoundingBox layout;

    /**
     * Construct the renderer
     * @param _model controller data for assisted line drawing
     * @param _mapController controller hosting the view
     * @param _mapPanel view to draw onto
     */
	public RouteRenderer(HandleDragger _model, MapController _mapController, RegattaMapPanel _mapPanel) {
		model = _model;
		layout = new BoundingBox();
		layout.extend(model.pointA);
		layout.extend(model.pointD);
	}

	public final void paint(Graphics2D _g, Dimension _dimension, RegattaMapPanel _regattaMapPanel, ZoneSelectTool _zoneSelectTool) {
		double width = _dimension.getWidth();
		double height = _dimension.getHeight();

		Position start = model.pointA;
		Position finish = model.pointD;

		// Both ends must lie inside an active selection; a selection covering only one end leaves
		// the line unselected.
		boolean selectionFits = (_zoneSelectTool.isSelectionActive() &&
            _zoneSelectTool.contains(start) && _zoneSelectTool.contains(finish));

		// Because this is written on every paint, the model's active flag always reflects the most
		// recently drawn frame.
		model.active = selectionFits;

		// Half of the 12-pixel circle size, so subtracting it from the screen point centres each
		// 12 by 12 circle on its end.
		double radius = 6.0;

		if (selectionFits) {
			_g.setColor(Color.GREEN);
		} else {
			_g.setColor(Color.ORANGE);
		}

        // two  circles

		_g.drawOval((int)(_regattaMapPanel.toScreenX(start.getX(), start.getY()) - radius),
                (int)(_regattaMapPanel.toScreenY(start.getX(), start.getY()) - radius),
                12,
                12);

        _g.drawOval((int)(_regattaMapPanel.toScreenX(finish.getX(), finish.getY()) - radius),
                (int)(_regattaMapPanel.toScreenY(finish.getX(), finish.getY()) - radius),
                12,
                12);

        // Labels start at the top-left corner of each circle's box, so each baseline sits just
        // above and left of its circle.
        _g.drawString("start", (int)(_regattaMapPanel.toScreenX(start.getX(), start.getY()) - radius),
                (int)(_regattaMapPanel.toScreenY(start.getX(), start.getY()) - radius));

        _g.drawString("finish", (int)(_regattaMapPanel.toScreenX(finish.getX(), finish.getY()) - radius),
                (int)(_regattaMapPanel.toScreenY(finish.getX(), finish.getY()) - radius));

        // centre text
        
		String name = model.virtualRun.name;
		FontMetrics metrics = _g.getFontMetrics();
		Rectangle2D bounds = metrics.getStringBounds(name, _g);

		// Adds 4 pixels of padding to the text size; a name measuring 40 by 12 pixels gets a 44 by
		// 16 box.
		int tw = (int)bounds.getWidth() + 4;
		int th = (int)bounds.getHeight() + 4;
		// The midpoint is averaged in map coordinates before conversion; tx centres the box on it,
		// and ty puts the baseline half the box height below it.
		int tx = (_regattaMapPanel.toScreenX((start.getX() + finish.getX()) / 2,
            (start.getY() + finish.getY()) / 2) - tw / 2);
		int ty = (_regattaMapPanel.toScreenY((start.getX() + finish.getX()) / 2,
            (start.getY() + finish.getY()) / 2) + th / 2);
		
		_g.setColor(Color.ORANGE);
		_g.setComposite(GraphStyles.COMPOSITE_STRONG);
		_g.setStroke(GraphStyles.thinStroke);
		// The box top is at ty - th + 3 so that the box surrounds text drawn at baseline ty; with
		// th of 16 it spans from ty - 13 to ty + 3.
		_g.fillRoundRect(tx - 1, ty - th + 3, tw, th, 10, 10);
		_g.setComposite(GraphStyles.COMPOSITE_OPAQUE);
		_g.setColor(Color.BLACK);
		_g.drawString(name, tx, ty);

		// hitPart 0 highlights the start, 1 the finish, 3 both ends plus the centre line, and 2
		// the end lines; a fitting selection highlights all of them.
		if (model.hitPart == 0 || selectionFits || model.hitPart == 3) {
			// start point
			_g.setColor(Color.GREEN);
			_g.setComposite(GraphStyles.COMPOSITE_LIGHT);
			_g.fillOval((int)(_regattaMapPanel.toScreenX(start.getX(), start.getY()) - radius),
                (int)(_regattaMapPanel.toScreenY(start.getX(), start.getY()) - radius),
                12,
                12);
			// Restores the opaque composite and orange colour so that later drawing is not
			// translucent.
			_g.setComposite(GraphStyles.COMPOSITE_OPAQUE);
			_g.setColor(Color.ORANGE);
		}

		if (model.hitPart == 1 || selectionFits || model.hitPart == 3) {
			// end point
			_g.setColor(Color.GREEN);
			_g.setComposite(GraphStyles.COMPOSITE_LIGHT);
			_g.fillOval((int)(_regattaMapPanel.toScreenX(finish.getX(), finish.getY()) - radius),
                (int)(_regattaMapPanel.toScreenY(finish.getX(), finish.getY()) - radius),
                12,
                12);
			_g.setComposite(GraphStyles.COMPOSITE_OPAQUE);
			_g.setColor(Color.ORANGE);
		}

        // central line

		_g.setStroke(GraphStyles.dashedStroke);

		if (model.hitPart == 3) {
			_g.setColor(Color.GREEN);
		}

		_g.draw(new Line2D.Double(_regattaMapPanel.toScreenX(start.getX(), start.getY()),
            _regattaMapPanel.toScreenY(start.getX(), start.getY()),
            _regattaMapPanel.toScreenX(finish.getX(), finish.getY()),
            _regattaMapPanel.toScreenY(finish.getX(), finish.getY())));

        // end lines

		if (model.hitPart == 2 || selectionFits) {
			// The thin stroke is set only on this branch; otherwise the end lines keep the dashed
			// stroke set for the centre line.
			_g.setColor(Color.GREEN);
			_g.setStroke(GraphStyles.thinStroke);
		} else {
			_g.setColor(Color.BLACK);
		}

		// B to E and C to F are the two end lines.
		Position b = model.pointB;
		Position e = model.pointE;

		_g.draw(new Line2D.Double(_regattaMapPanel.toScreenX(b.getX(), b.getY()),
            _regattaMapPanel.toScreenY(b.getX(), b.getY()),
            _regattaMapPanel.toScreenX(e.getX(), e.getY()),
            _regattaMapPanel.toScreenY(e.getX(), e.getY())));

		Position c = model.pointC;
		Position f = model.pointF;

		_g.draw(new Line2D.Double(_regattaMapPanel.toScreenX(c.getX(), c.getY()),
            _regattaMapPanel.toScreenY(c.getX(), c.getY()),
            _regattaMapPanel.toScreenX(f.getX(), f.getY()),
            _regattaMapPanel.toScreenY(f.getX(), f.getY())));

		// The lines joining B to C and E to F are always drawn black and thin, whatever is hit or
		// selected.
		_g.setColor(Color.BLACK);
		_g.setStroke(GraphStyles.thinStroke);

        // lines joining the ends of the end lines

		Position bBegin = model.pointB;
		Position cEnd = model.pointC;

		_g.draw(new Line2D.Double(_regattaMapPanel.toScreenX(bBegin.getX(), bBegin.getY()),
            _regattaMapPanel.toScreenY(bBegin.getX(), bBegin.getY()),
            _regattaMapPanel.toScreenX(cEnd.getX(), cEnd.getY()),
            _regattaMapPanel.toScreenY(cEnd.getX(), cEnd.getY())));

		Position eBegin = model.pointE;
		Position fEnd = model.pointF;

		_g.draw(new Line2D.Double(_regattaMapPanel.toScreenX(eBegin.getX(), eBegin.getY()),
            _regattaMapPanel.toScreenY(eBegin.getX(), eBegin.getY()),
            _regattaMapPanel.toScreenX(fEnd.getX(), fEnd.getY()),
            _regattaMapPanel.toScreenY(fEnd.getX(), fEnd.getY())));
	}

	/**
	 * The value exposed for this renderer is the model's run, not the handle model itself.
	 */
	public final Object getValue() {
		return model.virtualRun;
	}

	public final BoundingBox getBounds() {
		// Returns null even though a layout box was built in the constructor.
		return null;
	}

	public final int getIndex() {
		return 500;
	}

}
