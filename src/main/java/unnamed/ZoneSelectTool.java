/*
 * Lets the user drag out a rectangle in screen pixels, then resize it by its end corner or move it
 * by its start corner, through a state machine driven by the mouse callbacks. While a selection is
 * active, a button occupies the panel's control slot 3 and opens a popup whose items each call one
 * panel method. Because the corners are screen coordinates, contains converts positions to the
 * screen before testing them. Deactivation hides the button and remembers the selection flag so
 * that activation can restore it.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Tool for delineating a rectangular area and perform various erase operations
 * upon
 */
public final class ZoneSelectTool extends MapTool implements ActionListener {
	/**
	 * States: 0 idle, 1 pressed, 2 drawing, 3 drawn, 4 and 7 hovering the end or start corner, 5
	 * dragging the end corner, 8 moving the whole box by its start corner.
	 */
	private int state = 0;// Empty;
	final static private Color IDLE_COLOR = Color.GRAY;
	final static private Color START_COLOR = Color.ORANGE;
	final static private Color FIRST_CORNER_COLOR = Color.YELLOW;
	final static private Color OUTLINE_COLOR = Color.RED;
	final static private Color HOLD_OK_COLOR = Color.GREEN;
	final static private Color HOLD_COLOR = Color.RED;
	private JButton zoneButton;
	private JPopupMenu eraseMenu;
	private String[] eraseActions = {"eraseTrackpointsSelection",  
			"eraseMarksSelection", "eraseWayPointsSelection", "eraseVirtualRunsSelection"};

	public double startX;
	public double startY;
	public double endX;
	public double endY;		

	public boolean selectionActive = false;

	public boolean savedSelectionActive = false; // temporary holder of event selection

	public ZoneSelectTool(RegattaMapPanel panel) {
		super(panel);

		this.zoneButton = new JButton(Messages.getString("buttonSelectedZone"));
		zoneButton.setName("buttonSelectedZone");
		zoneButton.addActionListener(this);
		zoneButton.setOpaque(false);

		eraseMenu = new JPopupMenu();

		for (int e = 0; e < eraseActions.length; e++) {
			JMenuItem item = new JMenuItem(Messages.getString(eraseActions[e]));
			item.setName(eraseActions[e]);
			item.addActionListener(this);
			eraseMenu.add(item);
		}

	}
	public final boolean isSelectionActive() {
		return selectionActive;
	}

	public final int getStartX() {
		return (int)startX;
	}

	public final int getStartY() {
		return (int)startY;
	}

	public final int getEndX() {
		return (int)endX;
	}

	public final int getEndY() {
		return (int)endY;
	}

	/**
	 * Tells if the position is inside the active selection
	 */
	public final boolean contains(Position pos) {
		int x = this.panel.toScreenX(pos.getX(), pos.getY());
		int y = this.panel.toScreenY(pos.getX(), pos.getY());

		if(x >= startX && x <= endX && y >= startY && y <= endY){
			return true;
		} else {
			return false;
		}
	}	

	public final void onMouseMoved(){
		switch(state){
		case 3:
		case 4:
		case 7:
			// The end corner is tested first, within 8 px, matching the 16-px markers drawn
			// centered on each corner.
			if(distance(panel.mouseX, panel.mouseY, (int) endX, (int) endY) <= 8){
				state = 4;
			} else if (distance(panel.mouseX, panel.mouseY, (int) startX, (int) startY) <= 8){
				state = 7;
			} else {
				state = 3;
			}

			break;
		}
		panel.repaint();
	}


	public final void onMouseDragged(double deltaX, double deltaY) {
		super.onMouseDragged(deltaX, deltaY);  
		// Turns the drag delta through the panel rotation and divides it by scale before it moves
		// corners in states 5 and 8.
		double offsetX = (deltaX*panel.cosRotation + deltaY*panel.sinRotation) / panel.scale;
		double offsetY = -(-deltaX*panel.sinRotation + deltaY*panel.cosRotation) / panel.scale;

		switch(state){
		// Falls through: the first drag after a press makes the selection active and starts
		// following the mouse.
		case 1:
			state = 2;
			selectionActive = true;
		case 2:
			endX = panel.mouseX;
			endY = panel.mouseY;
			break;
		// Falls through into case 5, so dragging the start corner shifts both corners and keeps
		// the size; e.g. an offset of (5,-3) moves both by (5,-3).
		case 8:
			startX += offsetX;
			startY += offsetY;
		case 5:
			endX += offsetX;
			endY += offsetY;
		}

		// Keeps the end at least 1 px right of and below the start, which contains relies on;
		// start (100,100) with end (90,120) becomes end (101,120).
		clampEnd();
		panel.repaint();

	}

	public final void onMousePressed() {
		switch(state){
		case 0:
			state = 1;
			startX = panel.mouseX;
			startY = panel.mouseY;
			break;
		// Pressing away from both corners discards the drawn zone and starts a new one at the
		// mouse.
		case 3:
			state = 0;
			state = 1;
			startX = panel.mouseX;
			startY = panel.mouseY;
			break;
		case 4:
			state = 5;
			break;
		case 7:
			state = 8;
			break;
		}
	}

	public final void onMouseReleased() {
		switch(state){
		// A press released without any drag cancels; the menu is hidden before selectionActive is
		// cleared, because hideEraseMenu acts only while that flag is true.
		case 1:
			hideEraseMenu();
			selectionActive = false;
			state = 0;
			break;
		case 2:
			selectionActive = true;
			showEraseMenu();
			state = 3;
			break;
		case 8:
		case 5:
			selectionActive = true;
			showEraseMenu();
			state = 3;
			break;
		}
		panel.repaint();
	}


	public final void paint(Graphics2D g2d, Dimension size, RegattaMapPanel panel) {
		switch(state){
		case 0:
			if( this.panel.mouseInside){
				drawCross(IDLE_COLOR,g2d, this.panel.mouseX, this.panel.mouseY);	
			}
			break;
		case 1:
			drawCross(START_COLOR,g2d, (int)startX, (int)startY);
			break;
		case 2:
		case 3:
		case 5:
		case 7:
		case 8:
		case 4:
			//Show boundaries
			g2d.drawRect((int)(startX - 8d), (int)(startY - 8d), 16, 16);
			// With the square above, marks each corner by a 16-px shape centered on it: a square
			// at the start, a circle at the end.
			g2d.drawOval((int)(endX - 8d), (int)(endY - 8d), 16, 16);

			int startXi = (int)startX;
			int startYi = (int)startY;
			int endXi = (int)endX;
			int endYi = (int)endY;

			g2d.setStroke(GraphStyles.dashedStroke);
			g2d.setColor(state == 2 ? FIRST_CORNER_COLOR : OUTLINE_COLOR);
			g2d.draw3DRect(startXi, startYi, endXi - startXi, endYi - startYi, true);

			// Fills faintly, then switches to the lighter composite for the corner highlights; the
			// opaque composite is restored at the end.
			g2d.setComposite(GraphStyles.COMPOSITE_FAINT);
			g2d.fillRect(startXi, startYi, endXi - startXi, endYi - startYi);
			g2d.setComposite(GraphStyles.COMPOSITE_LIGHT);

			// end corner hovered or being dragged
			if(state == 4 || state == 5){
				g2d.setColor(state == 4 ? HOLD_OK_COLOR : HOLD_COLOR);
				g2d.fillOval((int)(endX - 8d), (int)(endY - 8d), 16, 16);
			}

			// start corner hovered or being dragged
			if(state == 7 || state == 8){
				g2d.setColor(state == 7 ? HOLD_OK_COLOR : HOLD_COLOR);
				g2d.fillRect((int)(startX - 8d), (int)(startY - 8d), 16, 16);
			}
			g2d.setComposite(GraphStyles.COMPOSITE_OPAQUE);
		}
	}

	private void clampEnd() {
		if(endX <= startX) endX = startX + 1;
		if(endY <= startY) endY = startY + 1;
	}


	/**
	 * Slot 3 holds either this button or the panel's fps label; both swaps do nothing without an
	 * active selection.
	 */
	private void showEraseMenu() {
		if(selectionActive){
			panel.removeControl(3);
			panel.addControl(zoneButton, 3,  0 );
		}
	}

	/**
	 * Remove the erase menu layer from the panel
	 */
	private void hideEraseMenu() {
		if(selectionActive){
			panel.removeControl(3);
			panel.addControl(panel.fpsLabel, 3, 0);
		}
	}

	public final String toString() {
		return Messages.getString("stateSelectZone");
	}


	/**
	 * Dispatches on the component name set in the constructor; each erase item triggers the panel
	 * call paired with it below.
	 */
	public final void actionPerformed(ActionEvent e) {
		String name = ((AbstractButton) e.getSource()).getName();
		if(name.equals("buttonSelectedZone")){
			eraseMenu.show(zoneButton, 0, 0);
		}
		if(name.equals("eraseTrackpointsSelection")){
			this.panel.refreshRoutes();
		}
		if(name.equals("eraseMarksSelection")){
			this.panel.syncSteps();
		}
		if(name.equals("eraseWayPointsSelection")){
			this.panel.syncWaypoints();
		}
		if(name.equals("eraseVirtualRunsSelection")){
			this.panel.syncVirtualRuns();
		}

	}
	@Override
	public final void deactivate() {
		hideEraseMenu();
		// The flag is saved before it is cleared, and hideEraseMenu runs first, while the flag is
		// still set.
		savedSelectionActive = selectionActive;
		selectionActive = false;
	}
	@Override
	public final void activate() {
		selectionActive = savedSelectionActive;
		showEraseMenu();
	}
}
