/*
 * A map tool that pans the panel's projection as the mouse is dragged, and shows a red crosshair
 * through the view centre while a button is held.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;

public final class CrosshairOverlay extends MapTool {

	private boolean crosshairVisible = false;
	
	public CrosshairOverlay(RegattaMapPanel map) {
		super(map);
	}
	
	public void onMouseMoved() {
	}
	
	public void onMouseDragged(double speedLon,double speedLat) {
		crosshairVisible = true;
		
		int dx = panel.mouseX - panel.lastMouseX;
		int dy = panel.mouseY - panel.lastMouseY;
		
		// Rotates the pixel delta by the panel's rotation and scales it to projection units; e.g.
		// no rotation, scale 2, dx 10 and dy 0 give cx 20 and cy 0, so translate(-20, 0).
		double cx = (dx*panel.cosRotation + dy*panel.sinRotation)*panel.scale;
		double cy = (-dx*panel.sinRotation + dy*panel.cosRotation)*panel.scale;
		
		panel.projection.translate(-cx,cy);
		
		panel.repaint();
	}
	
	public void onMousePressed() {
		crosshairVisible = true;
		panel.repaint();
	}
	
	public void onMouseReleased() {
		crosshairVisible = false;
		panel.repaint();
	}
	
	public void paint(Graphics2D g,Dimension d,RegattaMapPanel map) {
		super.paint(g,d,map);
		if(crosshairVisible) {
			g.setColor(new Color(200,0,0,120));
			g.drawLine(0,(int)d.getHeight()/2,(int)d.getWidth(),(int)d.getHeight()/2);
			g.drawLine((int)d.getWidth()/2,0,(int)d.getWidth()/2,(int)d.getHeight());
		}
	}
	
	public String toString() {
		return Messages.getString("landscapeNoHtml"); //$NON-NLS-1$
	}
}
