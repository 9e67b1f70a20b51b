/*
 * Map drag tool that turns a drag into a new virtual run. drawSegment builds an incomplete run
 * from the drag's start and current screen points and adds it to the session. paint overlays the
 * run's name, length and width while it is held. onMouseReleased asks for a name, marks the run
 * complete and lets it go.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;

import javax.swing.JOptionPane;

public final class AddVirtualRunTool extends MapDragTool {
	/**
	 * Map projection of the run's end point, which extendSegment shifts; it stays null until
	 * drawSegment has run.
	 */
	private Position mapPoint = null;
	private VirtualRunState selectedRun = null;

	public AddVirtualRunTool(RegattaMapPanel panel) {
		super(panel);
	}
	
	/**
	 * Text always goes at fixed screen offsets in the top-left corner; a null run draws nothing.
	 */
	static public void drawRunInfo(Graphics2D graphics, VirtualRunState run){
		if (run == null) return ;

		graphics.setFont(new Font("arial", Font.PLAIN, 18));
		graphics.drawString("Name=" + run.name, 10, 50);
		graphics.drawString("Length=" + NumberFormats.twoDecimals.format( run.length), 10, 70);
		graphics.drawString("Width=" + NumberFormats.twoDecimals.format( run.width), 10, 90);
	}
	
    public final void paint(Graphics2D graphics, Dimension mapSize, RegattaMapPanel panel) {
    	super.paint(graphics, mapSize, panel);
    	drawRunInfo(graphics, selectedRun);
    }

	public final void onMouseReleased() {
		super.onMouseReleased();
		if (selectedRun == null ) return;
        String newName = JOptionPane.showInputDialog(null, Messages.getString("newName"), selectedRun.name); //$NON-NLS-1$

        // The dialog returns null when cancelled; that and an empty entry both keep the existing
        // name.
        if (newName != null && newName.length() > 0) {
        	selectedRun.name = newName;
        }
        panel.repaint();
        selectedRun.setComplete(true);
        // Clearing the run stops paint from drawing its info and makes later releases return at
        // the null check.
        selectedRun = null;
	}
	
	public final String toString(){
		return Messages.getString("addVirtualRun"); //$NON-NLS-1$
	}

	public final String getPrimaryLabel() {
		return "";
	}

	public final String getSecondaryLabel() {
		return Messages.getString("addDoorClick1"); //$NON-NLS-1$
	}

	public final String getTertiaryLabel() {
		return Messages.getString("addDoorClick2"); //$NON-NLS-1$
	}

	public final void drawSegment(double startX, double startY, double currentX, double currentY) {
		selectedRun = new VirtualRunState(panel.dataSource.translate(startX, startY, 0.0), panel.dataSource.translate(currentX, currentY, 0.0));
		selectedRun.setComplete(false);
		mapPoint = panel.dataSource.project(selectedRun.endPoint);
		panel.session.addItem((NamedItem) selectedRun); 
	}
	
	public final void extendSegment(double currentX, double currentY) {
		mapPoint.translate(currentX, currentY);
	}

}
//EndOfFile
