package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;

/**
 * Drag state: 0 idle, 1 pressed, 2 dragging, 3 released after a drag. The next mouse move returns
 * state 3 to 0.
 */
public abstract class MapDragTool extends MapTool
{
	private int state;
	
	private final static Color hintColor = Color.ORANGE;

	public abstract void drawSegment(double startX, double startY, double finalX, double finalY);
	public abstract void extendSegment(double finalX, double finalY);

	public abstract String getPrimaryLabel();
	public abstract String getSecondaryLabel();
	public abstract String getTertiaryLabel();
	
	public MapDragTool(RegattaMapPanel panel)
	{
		super(panel);
		state = 0;
	}
	
	public final void onMouseMoved() 
	{
		switch (state)
		{
		case 0: break;
		case 3: 
			state = 0;
			break;
		default: break;
		}
		
		this.panel.repaint();
	}
	
	public final void onMouseDragged(double x, double y)
	{
		switch (state)
		{
		case 0: break;
		// The first drag event after a press starts the segment at the press position, not at x
		// and y.
		case 1: //"from" fixed, making segment
			drawSegment(panel.pressWorldX, panel.pressWorldY, panel.worldX, panel.worldY);
			state = 2;
			break;
		case 2: //drag active, last segment not fixed on "to" side
			super.onMouseDragged(x, y);
			
			extendSegment(x, y);

			break;
		case 3: 
			break;
		}
		
		this.panel.repaint();
	}

	public final void onMousePressed()
	{
		switch (state)
		{
		case 0: //nothing
			state = 1;
			break;
		case 1: //"from" fixed, making segment
			break;
		case 2: //drag active, last segment not fixed on "to" side
			break;
		case 3: 
			break;
		}
		
		this.panel.repaint();
	}
	
	public void onMouseReleased()
	{
		switch (state)
		{
		case 0: break;
		// A press and release with no drag in between creates no segment.
		case 1: state = 0; break;
		// State 3 hides the cross and the labels until the mouse moves again.
		case 2: state = 3; break;
		case 3: break;
		}
		
		this.panel.repaint();
	}

	public final void deactivate() 
	{
		state = 0;
	}
	
	/**
	 * Paints the drag hint and labels at the mouse position.
	 */
	public void paint(Graphics2D g, Dimension viewportSize, RegattaMapPanel view)
	{
		g.setColor(Color.ORANGE);
		
		switch (state)
		{
			case 0: //nothing
				if (panel.mouseInside) 
				{
					drawCross(hintColor, g, panel.mouseX, panel.mouseY);
					
					// Labels are centered on the mouse x and drawn 10 px above it.
					g.drawString(getSecondaryLabel(), panel.mouseX - g.getFontMetrics().stringWidth(getSecondaryLabel()) / 2, panel.mouseY - 10);
				}
				break;
			case 1: //"from" fixed, making segment
				g.drawString(Messages.getString("drag"), panel.mouseX - g.getFontMetrics().stringWidth(Messages.getString("drag")) / 2, panel.mouseY - 10);
				break;
			case 2: //drag active, last segment not fixed on "to" side
				if (panel.mouseInside)
				{
					g.drawString(getTertiaryLabel(), panel.mouseX - g.getFontMetrics().stringWidth(getTertiaryLabel()) / 2, panel.mouseY - 10);
				
					// In state 2 the primary label goes one line above the tertiary label.
					g.drawString(getPrimaryLabel(), panel.mouseX - g.getFontMetrics().stringWidth(getPrimaryLabel()) / 2, panel.mouseY - 20);
				}
			case 3: 
				break;
		}
	}
}
