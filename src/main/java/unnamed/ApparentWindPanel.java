/*
 * Draws an apparent-wind diagram centred on the panel for the track point at the current playback
 * time. The boat's speed in knots is a vector pointing up, and a wind vector with the slider's
 * strength is added at the boat's angle to the wind. The sum is the apparent wind. drawBackground
 * draws the compass, rings and legend, and updateView sets the scale from the zoom slider. The
 * wind slider, the doppler checkbox and the wind model change the shared fields that drawItem
 * reads. Mouse moves set an angle from the vertical that drawFps draws as a red radius.
 */
package unnamed;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class ApparentWindPanel extends CachedTrackView implements ActionListener, ChangeListener, MouseListener, MouseMotionListener {
	private WindModel windModel;
	private boolean alternate = false;
	/**
	 * Drawing happens in drawItem, so a track only needs this panel as a listener here.
	 */
	public void drawTrack(Track t) {
		t.addChangeListener(this);
	}
	public void drawBackground(Graphics2D g) {
		// The short side sets the scale, with a floor of 70 pixels. Because psize / 2 is integer
		// division, a 400-pixel panel with ringSpacing 20 gives 10 pixels per unit.
		int psize = Math.max(Math.min(super.width, super.height), 70);
		pixelsPerUnit = (psize / 2) / ringSpacing;
		float radius = psize / 2 * 0.90f;
		g.setStroke(new BasicStroke(1f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
		g.setColor(Color.RED);
		for (int angle = 0; angle < 360; angle += 10) {
			float size = 4;
			// Puts 0 degrees at the top and increases clockwise. Screen y points down, so the code
			// subtracts sin.
			double angleRd = ((90-angle)/180.0)*Math.PI;
			double cos = Math.cos(angleRd);
			double sin = Math.sin(angleRd);
			// Ticks at multiples of 30 away from the four axes are longer and labelled. Labels
			// fold past 180, so 210 shows as 150.
			if (angle % 30 == 0 && angle != 0 && angle != 90 && angle != 180 && angle != 270) {
				size = 16f;
				g.drawString(""+(angle <= 180 ? angle : 360-angle), (float)(super.width/2 + cos*radius), (float)(super.height/2 - sin*radius));
			}
			g.draw(new Line2D.Double(super.width/2 + cos*radius, super.height/2 - sin*radius, super.width/2 + cos*(radius - size), super.height/2 - sin*(radius - size)));
		}
		// Rings every 5 units run out to half the longer side, so they reach the edges along that
		// axis. Each ring is labelled where it crosses the two axes.
		for (int r = 5; r <= Math.max(super.height, super.width)/2/pixelsPerUnit; r += 5) {
			g.setColor(Color.lightGray);
			Ellipse2D.Double cercle = new Ellipse2D.Double(super.width/2 - r * pixelsPerUnit, super.height/2 - r * pixelsPerUnit, r * pixelsPerUnit * 2, r * pixelsPerUnit * 2);
			g.draw(cercle);
			g.setColor(Color.black);
			g.drawString(""+r, super.width/2, (float)(super.height/2 - r * pixelsPerUnit));
			g.drawString(""+r, super.width/2, (float)(super.height/2 + r * pixelsPerUnit));
			g.drawString(""+r, (float)(super.width/2 - r * pixelsPerUnit), super.height/2);
			g.drawString(""+r, (float)(super.width/2 + r * pixelsPerUnit), super.height/2);
		}
		g.setColor(Color.lightGray);
		g.draw(new Line2D.Double(0, super.height/2, super.width, super.height/2));
		g.draw(new Line2D.Double(super.width/2, 0, super.width/2, super.height));
		g.setColor(Color.black);
		g.setStroke(GraphStyles.thinStroke);
		// Legend: the solid square marks the apparent-wind tip and the dashed square marks the
		// boat-speed tip, as drawn in drawItem.
		g.drawRect(5, 20, 10, 10);
		g.setStroke(dashedStroke);
		g.drawRect(5, 35, 10, 10);
		g.setStroke(new BasicStroke(1f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
		g.drawString("Apparent Wind", 25, 30);
		g.drawString("Speed Compound", 25, 45);
		
		String text = "APPARENT WIND";
		g.setFont(GraphStyles.FONT_HUGE);
		g.setColor(Color.RED);
		g.setComposite(GraphStyles.COMPOSITE_MEDIUM);
		g.drawString(text, super.width/2 - g.getFontMetrics().stringWidth(text)/2, super.height/2 - 5 + g.getFontMetrics().getHeight());
		g.setFont(GraphStyles.FONT_LARGE);
		g.setComposite(GraphStyles.COMPOSITE_FAINT);
		// Two large discs, each clipped to one half of the panel, form the faint backdrop curve
		double spireDiam = 350;
		int angle = 0;
		double angleRad = Math.acos(140.0/175.0);
		// Each 350-pixel disc overlaps the centre line by 35 pixels. Clipped to the opposite half,
		// it leaves only that 35-pixel sliver, down to 80 pixels below centre.
		int leftRightXL = (int) (super.width/2 - spireDiam + 35);
		int leftRightXR = (int) (super.width/2 - 35);
		int topY = (int) (super.height/2 - spireDiam / 2);
		g.setClip(super.width/2, 0, super.width/2, super.height/2 + 80);
		g.fill(new Ellipse2D.Double(leftRightXL, topY, spireDiam, spireDiam));
		g.setClip(0, 0, super.width/2, super.height/2 + 80);
		g.fill(new Ellipse2D.Double(leftRightXR, topY, spireDiam, spireDiam));
		
		// The composite and clip are restored here; otherwise everything drawn later would stay
		// faint and clipped to the left half.
		g.setComposite(GraphStyles.COMPOSITE_OPAQUE);
		g.setClip(0, 0, super.width, super.height);
	}
	
	public void drawTrackPoints(Graphics2D g, Track t) {}
	
	public void drawItem(Graphics2D g, Track t) {
		// locatePoint sets memoIndex to the point at the playback clock's time, and that point
		// drives the whole drawing.
		locatePoint(t, super.playbackClock.getCurrentDate().getTime());
		TrackPoint p = t.getPoint(memoIndex);
		double heading = this.alternate ? p.trueWindAngle : p.heading;
		// m/s to knots
		double speed = p.getSpeedValue(dopplerEnabled) * 1.9438444924406046;
		
		g.setStroke(GraphStyles.mediumStroke);
		double pointHeading = heading - this.headingOffset;
		double apWnX = 0;
		double apWnY = 0;
		// The heading is made relative to the wind model's direction (headingOffset), or in
		// alternate mode it is 270 minus the true wind angle.
		if (this.alternate) pointHeading = (270- heading);
		pointHeading = Math.toRadians(pointHeading);
		g.setColor(t.color);
		// The two negations cancel on the sin term, so x = -windForce·cos θ and y = windForce·sin
		// θ. For example, windForce 15 at 90° gives (0, 15). With 5 knots of speed, y = -5, the
		// apparent-wind tip sits at (0, 10), below centre.
		apWnX = -this.windForce*Math.cos(-pointHeading);
		apWnY = -this.windForce*Math.sin(-pointHeading);
		
		double x = 0;
		double y = -speed;
		double nX = x + apWnX;
		double nY = y + apWnY;
		g.draw(new Line2D.Double(super.width / 2, super.height / 2, super.width / 2 + nX * pixelsPerUnit, super.height / 2 + nY * pixelsPerUnit));
		g.setStroke(GraphStyles.thinStroke);
		g.draw(new Line2D.Double(super.width / 2, super.height / 2, super.width / 2 + 0 * pixelsPerUnit, super.height / 2 + y * pixelsPerUnit));
		g.setComposite(GraphStyles.COMPOSITE_STRONG);
		// A faint line joins the two tips and so closes the vector triangle.
		g.draw(new Line2D.Double(super.width / 2 + nX * pixelsPerUnit, super.height / 2 + nY * pixelsPerUnit, super.width / 2 + 0 * pixelsPerUnit, super.height / 2 + y * pixelsPerUnit));
		g.setComposite(GraphStyles.COMPOSITE_OPAQUE);
		g.setColor(Color.black);
		g.draw(new Rectangle2D.Double(super.width/2 + nX*pixelsPerUnit - 5, super.height/2 + nY*pixelsPerUnit - 5, 10, 10));
		g.setStroke(dashedStroke);
		g.draw(new Rectangle2D.Double(super.width/2 + 0*pixelsPerUnit - 5, super.height/2 + y*pixelsPerUnit - 5, 10, 10));
		g.setStroke(GraphStyles.thinStroke);
	}
	
	/**
	 * Calls visibility.remove for every index from start through end inclusive, then repaints.
	 */
	public void itemsRemoved(RangeChangeEvent e) {
		for (int i = e.start; i <= e.end; i++)
			visibility.remove(i);
		repaint();
	}
	
	public void itemsChanged(RangeChangeEvent e) {
	}
	
	public void itemsMoved(RangeChangeEvent e) {
	}
	
	public void itemsReset(RangeChangeEvent e) {
	}
	
	private static final float[] dashPattern = { 3, 3 };
	/**
	 * Dash pattern of 3 pixels on and 3 pixels off, used for the boat-speed legend and its tip
	 * marker.
	 */
	private static final BasicStroke dashedStroke = new BasicStroke(1, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 1.0f, dashPattern, 0.0f);
	static {
		new BasicStroke(2, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
	}
	/**
	 * Wind-model direction in degrees, set in stateChanged and subtracted from headings in
	 * drawItem.
	 */
	private double headingOffset;
	
	/**
	 * Wind strength in knots from the slider, from 0 to 50.
	 */
	private int windForce;
	
	public ApparentWindPanel(RenderChain chain, TrackModel model, PlaybackClock clock) {
		this(chain, model, clock, false);
	}
	
	private ApparentWindPanel(RenderChain chain, TrackModel model, PlaybackClock clock, final boolean alternate) {
		super(chain, model, clock);
		this.alternate = alternate;
		Box b = Box.createHorizontalBox();
		
		windLabel = new JLabel("0");
		windSlider = new JSlider(0, 50, 0);
		// This listener is registered before setValue, so the stored preference (default 15)
		// reaches windForce, the label and the preferences. A stored 0 matches the initial value
		// and fires no change, which leaves the label at "0".
		windSlider.addChangeListener(new ChangeListener() {
			public final void stateChanged(ChangeEvent e) {
				windForce = windSlider.getValue();
				windLabel.setText("Wind = " + windForce + " knots");
				MainWindow.prefs.putInt("windForce", windForce);
			}
		});
		windSlider.setValue(MainWindow.prefs.getInt("windForce", 15));

		windSlider.setOpaque(false);
		windSlider.setPreferredSize(new Dimension(90, 15));
		// This second listener is added after the initial setValue, so the panel's stateChanged
		// does not run during construction.
		windSlider.addChangeListener(this);
		b.add(windSlider);
		b.add(windLabel);
		b.setOpaque(false);
		
		// Replaces the inherited controls in slots 2 and 3 with the wind slider box and the
		// doppler checkbox.
		super.removeControl(2);
		addControl(b, 2, 1);
		
		// Setting the zoom to 50 and then calling updateView fixes ringSpacing before the first
		// paint.
		super.zoomSlider.setValue(50);
		this.updateView();
		
		this.windModel = model.windModel;
		this.windModel.addChangeListener(this);
		this.windModel.addDeferredChangeListener(this);
		
		dopplerCheckBox = new JCheckBox("doppler", dopplerEnabled);
		dopplerCheckBox.setOpaque(false);
		JPanel dopplerPanel;
		(dopplerPanel = new JPanel()).setLayout(new GridLayout(1, 1));
		dopplerCheckBox.addActionListener(this);
		dopplerCheckBox.setSelected(
			MainWindow.prefs.getBoolean("dopplerInPolars", false));
		// Read from the same preference as the checkbox, so the flag and the checkbox start in
		// agreement.
		dopplerEnabled =
			MainWindow.prefs.getBoolean("dopplerInPolars", false);
		dopplerPanel.add(dopplerCheckBox);
		dopplerPanel.setOpaque(false);
		
		removeControl(3);
		addControl(dopplerPanel, 3, 1);
		
		this.addMouseMotionListener(this);
		this.addMouseListener(this);
	}
	
	public void updateView() {
		// Integer arithmetic. On a 0..100 slider at 50, this gives 3 + 1500/100 = 18 units between
		// the centre and the panel edge; a higher zoom value means fewer units.
		ringSpacing = 3 + 30*(zoomSlider.getMaximum() - zoomSlider.getValue()) / (zoomSlider.getMaximum() - zoomSlider.getMinimum());
		super.updateView();	
	}
	
	public void stateChanged(ChangeEvent e) {
		super.stateChanged(e);
		// Only wind-model events change headingOffset. Slider and other events just repaint.
		if (e.getSource() == windModel)
			headingOffset = Math.toDegrees(this.windModel.direction);
		repaint();
	}
	
	private final JSlider windSlider;
	private double ringSpacing = 30;
	private double pixelsPerUnit = 5;
	private final JLabel windLabel;
	
	public void onWindChanged(ModelEvent e) {}
	public void update() {}
	private final JCheckBox dopplerCheckBox;
	private boolean dopplerEnabled = false;
	
	public void actionPerformed(ActionEvent e) {
		// Action events are cast to JCheckBox, so only checkbox sources are expected here.
		JCheckBox b = (JCheckBox) e.getSource();
		if (b == dopplerCheckBox) {
			dopplerEnabled = b.isSelected();
			MainWindow.prefs.putBoolean("dopplerInPolars", dopplerEnabled);
			for (int i = 0; i < tracks.size(); i++) {
				Track t = (Track) tracks.get(i);
				
				// Each track's histogram is switched to the doppler weighting: the true-wind
				// histogram in alternate mode, otherwise the heading histogram. Each is then
				// recomputed.
				BearingHistogram histogram = (alternate) ? t.trueWindHistogram : t.headingHistogram;
				histogram.weighted = b.isSelected();
				histogram.update(true);
				
			}
			repaint();
		}
		// The cached image is marked dirty whatever the source, so the next paint redraws the
		// background.
		cacheDirty = true;
		this.repaint();
	}
	public void mouseClicked(MouseEvent e) {}
	public void mousePressed(MouseEvent e) {}
	public void mouseReleased(MouseEvent e) {}
	public void mouseEntered(MouseEvent e) { mouseInside = true; }
	public void mouseExited(MouseEvent e) { mouseInside = false; repaint(); }
	public void mouseDragged(MouseEvent e) {}
	
	private boolean mouseInside = false;
	private double mouseAngle = 0;
	private int mouseX = 0;
	private int mouseY = 0;
	private int offsetX;
	private int offsetY;
	public void mouseMoved(MouseEvent e) {
		mouseX = e.getX();
		mouseY = e.getY();
		int centerX = this.getSize().width / 2;
		int centerY = this.getSize().height / 2;
		offsetX = mouseX - centerX;
		offsetY = mouseY - centerY;
		// Nudges the exact centre one pixel left, so atan2 has a direction and the length used in
		// drawFps is never zero.
		if (offsetX == 0 && offsetY == 0) offsetX--;
		// The swapped atan2 arguments measure the angle from straight down. Adding π and folding
		// values above π gives the angle from straight up, from 0 to π. Up gives 0, right or left
		// gives π/2, and down gives π.
		mouseAngle = Math.abs( Math.atan2(offsetX, offsetY) + Math.PI );
		if (mouseAngle < 0) mouseAngle += Math.PI*2;
		if (mouseAngle > Math.PI) mouseAngle = Math.PI*2 - mouseAngle;
		repaint();
	}
	
	public void drawFps(Graphics2D g) {
		super.drawFps(g);
		if (mouseInside) {
			// The red radius is half the short side long, with its degree label at 80% of that
			// length.
			int psize = Math.min(getSize().height, getSize().width);
			int centerX = this.getSize().width / 2;
			int centerY = this.getSize().height / 2;
			double hypo = Math.sqrt(offsetX*offsetX + offsetY*offsetY);
			double endX = centerX + (offsetX/hypo*(psize/2));
			double endY = centerY + (offsetY/hypo*(psize/2));
			double txtX = centerX + (offsetX/hypo*(psize/2)*0.8);
			double txtY = centerY + (offsetY/hypo*(psize/2)*0.8);
			g.setStroke(new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND));
			g.setColor(Color.RED);
			g.draw(new Line2D.Double(centerX, centerY, endX, endY));
			g.drawString(""+(int)(mouseAngle / Math.PI * 180.0), (float)txtX, (float)txtY);
			g.setColor(Color.BLACK);
		}
	}
}
