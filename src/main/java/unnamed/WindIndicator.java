/*
 * Draws a wind icon rotated to an angle and animates it towards the wind model's direction
 * whenever the model changes. stateChanged starts an EasingThread between the present angle and
 * the new one, and setAngle stores the angle and repaints the target component.
 */
package unnamed;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class WindIndicator extends JPanel implements ChangeListener {

	public WindModel model;
	private ImageIcon icon;

	private double angle = 0.0;
	private double targetAngle = 0.0;
	private double currentAngle = 0.0;
	private EasingThread animator = null;
	public int size;
	public JComponent repaintTarget;

	public WindIndicator(JComponent repaintTarget, WindModel model, ImageIcon icon, int size) {
		this.repaintTarget = repaintTarget;
		this.icon = icon;
		this.model = model;
		this.size = size;
		model.addChangeListener(this);
	}

	public WindIndicator(JComponent repaintTarget, WindModel model, ImageIcon icon) {
		this(repaintTarget, model, icon, -1);
	}

	public final void setAngle(double angle) {
		this.angle = angle;
		this.repaintTarget.repaint();
	}

	/**
	 * The icon is scaled to size by size and rotated about the point (size/2, size/2).
	 */
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics2D g2D = (Graphics2D) g;
		g2D.setColor(Color.BLUE);
		g2D.setBackground(new Color(250, 250, 250));
		g2D.drawString("Wind...",0,0);
		AffineTransform at = new AffineTransform();
		double factorX = (double)size/(double)icon.getImage().getWidth(null);
		double factorY = (double)size/(double)icon.getImage().getHeight(null);
		at.rotate(angle, size/2, size/2);
		at.scale(factorX,factorY);
		g2D.drawImage(icon.getImage(), at, this);
	}

	public void stateChanged(ChangeEvent e) {
		// A running animation is stopped and its last result used as the start, so a new direction
		// continues from where the icon is rather than jumping.
		if (animator != null) {
			currentAngle = animator.result;
			animator.requestStop();
		}else {
			currentAngle = targetAngle;
		}
		targetAngle = model.direction;
		// Shifts one end by 2π so the turn goes the short way: from 0.1 to 6.2 the target becomes
		// about -0.08, a turn of 0.18 instead of 6.1.
		if (targetAngle - currentAngle > Math.PI) targetAngle -= Math.PI * 2;
		if (currentAngle - targetAngle > Math.PI) currentAngle -= Math.PI * 2;
		animator = new EasingThread(this, currentAngle, targetAngle, model);
		animator.start();
	}
}
