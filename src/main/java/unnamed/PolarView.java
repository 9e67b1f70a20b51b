/*
 * Draws a polar speed diagram for a set of tracks around the panel centre. Speed rings are scaled
 * by the zoom slider and measured in knots. Each track's bearing histogram is drawn as a filled
 * polygon with a dashed companion curve, for the bin averages and the bin maxima. The live point
 * at the playback time is drawn on top as a spoke ending in a square. The check boxes pick which
 * layers show and mark the cache dirty. The doppler box also reweights the histograms and is saved
 * in preferences. Wind model events update the heading used to rotate the heading-mode plot, and
 * mouse movement drives a bearing readout and ray.
 */
package unnamed;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class PolarView extends CachedTrackView implements ActionListener, ChangeListener, MouseListener, MouseMotionListener {
	/**
	 * Picks the true-wind histogram and trueWindAngle when set, otherwise the heading histogram
	 * and heading.
	 */
	private boolean useTrueWind = false;
	private int mouseX = 0;
	private int mouseY = 0;
	/**
	 * Mouse offset from the panel centre, set by mouseMoved and read by drawFps to aim the bearing
	 * ray.
	 */
	private int mouseDx;
	private int mouseDy;
	private boolean mouseInside = false;
	/**
	 * Radians from the upward axis, folded into 0..π so left and right mirror each other.
	 */
	private double mouseAngle = 0;
	/**
	 * Pixels per knot, recomputed by drawBackground from the panel size and ringSpacing.
	 */
	private double scale = 5;
	/**
	 * Knot value that lands at the radius of the background circle.
	 */
	private double ringSpacing = 30;
	private static final float dashPattern[] = { 3, 3 };
	private static final BasicStroke dashedStroke = new BasicStroke(1, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 1, dashPattern, 0);
	private static final BasicStroke thickStroke = new BasicStroke(2, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
	private WindModel windModel;
	/**
	 * Wind direction in degrees, copied from the wind model in stateChanged; heading mode
	 * subtracts it to rotate the plot.
	 */
	private double heading;
	private boolean showMaxima = true;
	private boolean showAverages = true;
	private boolean showFreq = false;
	private boolean showDoppler = false;
	private final JCheckBox maximaBox;
	private final JCheckBox freqBox;
	private final JCheckBox averagesBox;
	private final JCheckBox dopplerBox;
	// shows the angle under the mouse, none when the angle is -1
	private final AngleLabel angleLabel = new AngleLabel();
	private static final class AngleLabel extends JLabel {
		public final void setAngle(int angle) {
			setText(angle < 0 ? "" : angle + "\u00b0");
		}
	}
	public PolarView(RenderChain holder, TrackModel windSource, PlaybackClock time, boolean showWind, MapController mapSynch) {
		super(holder, windSource, time);
		useTrueWind = showWind;
		zoomSlider.setValue(50);
		updateView();
		this.windModel = windSource.windModel;
		this.windModel.removeChangeListener(this);
		this.windModel.addChangeListener(this);
		dopplerBox = new JCheckBox("doppler", showDoppler);
		dopplerBox.setOpaque(false);
		maximaBox = new JCheckBox("maxima", showMaxima);
		maximaBox.setOpaque(false);
		averagesBox = new JCheckBox("averages", showAverages);
		averagesBox.setOpaque(false);
		freqBox = new JCheckBox("Freq", showFreq);
		freqBox.setOpaque(false);
		JPanel toggles = new JPanel();
		GridLayout togglesLayout = new GridLayout(4, 1);
		toggles.setLayout(togglesLayout);
		dopplerBox.addActionListener(this);
		// The box and the flag are both read from the "dopplerInPolars" key that actionPerformed
		// writes.
		dopplerBox.setSelected(MainWindow.prefs.getBoolean("dopplerInPolars", false));
		showDoppler = MainWindow.prefs.getBoolean("dopplerInPolars", false);
		averagesBox.addActionListener(this);
		maximaBox.addActionListener(this);
		freqBox.addActionListener(this);
		toggles.add(dopplerBox);
		toggles.add(maximaBox);
		toggles.add(averagesBox);
		toggles.add(freqBox);
		toggles.setOpaque(false);
		// Replaces the inherited control in slot 3 with the toggle column and the angle label.
		removeControl(3);
		addControl(toggles, 3, 1);
		addControl(angleLabel, 3, 0);
		addMouseMotionListener(this);
		addMouseListener(this);
	}
	/*(non-Javadoc)
	 * @see unnamed.CachedTrackView#updateView()
	 */
	public final void updateView() {
		// Integer arithmetic, so the quotient truncates. With a 0..100 slider at 50: 3 + 1500/100
		// = 18 knots; at 100 it is 3, at 0 it is 33.
		ringSpacing = 3 + 30 * (zoomSlider.getMaximum() - zoomSlider.getValue()) / (zoomSlider.getMaximum() - zoomSlider.getMinimum());
		super.updateView();
	}
	public final void drawTrack(Track track) {
		// Only registers for the track's change events, which reach stateChanged and repaint; the
		// drawing happens in drawTrackPoints and drawItem.
		track.addChangeListener((ChangeListener) this);
	}
	public final void drawBackground(Graphics2D g) {
		// Uses the smaller side, but never below 70 px. For 400x300 and ringSpacing 18: 150/18 ≈
		// 8.33 px per knot.
		int diameter = Math.max(Math.min(this.width, this.height), 70);
		scale = (diameter / 2) / ringSpacing;
		float textOffset = ((diameter / 2) * 0.9f);
		g.setStroke(new BasicStroke(1, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
		g.setColor(Color.blue);
		for (int theta = 0; theta < 360; theta += 10) {
			// Converts a bearing measured clockwise from the top into a maths angle; y is
			// subtracted below because screen y grows downward. For example, theta 90 gives rads
			// 0, a tick on the right.
			double rads = (90 - theta) / 180d * Math.PI;
			double x = Math.cos(rads);
			double y = Math.sin(rads);
			float tickLength = 4.0f;
			// Labels every 30° except the four axes; bearings past 180 are shown folded, so 210
			// reads 150.
			if (theta % 30 == 0 && theta != 0 && theta != 90 && theta != 180 && theta != 270) {
				tickLength = 16;
				String c = "";
				int displayAngle = theta <= 180 ? theta : 360 - theta;
				c += displayAngle;
				g.drawString(c, (float) (this.width / 2 + x * textOffset), (float) (this.height / 2 - y * textOffset));
			}
			g.draw(new Line2D.Double(this.width / 2 + x * textOffset, this.height / 2 - y * textOffset, this.width / 2 + x * (textOffset - tickLength), this.height / 2 - y * (textOffset - tickLength)));
		}
		// Rings every 5 knots, out to half the larger panel side, each labelled where it crosses
		// the four axes.
		for (int value = 5; value <= (Math.max(this.height, this.width) / 2) / scale; value += 5) {
			g.setColor(Color.lightGray);
			g.draw(new Ellipse2D.Double(this.width / 2 - value * scale, this.height / 2 - value * scale, value * scale * 2, value * scale * 2));
			g.setColor(Color.black);
			String c = "";
			c += value;
			g.drawString(c, this.width / 2, (float) (this.height / 2 - value * scale));
			g.drawString(c, this.width / 2, (float) (this.height / 2 + value * scale));
			g.drawString(c, (float) (this.width / 2 - value * scale), this.height / 2);
			g.drawString(c, (float) (this.width / 2 + value * scale), this.height / 2);
		}
		g.setColor(Color.lightGray);
		g.draw(new Line2D.Double(0, height / 2, width, height / 2));
		g.draw(new Line2D.Double(width / 2, 0, width / 2, height));
		g.setColor(Color.black);
		g.setStroke(GraphStyles.thinStroke);
		// Legend: the solid box matches the speed curves and the dashed box the VMG curves.
		g.drawRect(5, 20, 10, 10);
		g.setStroke(dashedStroke);
		g.drawRect(5, 35, 10, 10);
		g.setStroke(new BasicStroke(1, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
		g.drawString("Speed", 25, 30);
		g.drawString("VMG", 25, 45);
		String s = "POLAR";
		g.setFont(GraphStyles.FONT_HUGE);
		g.setColor(Color.BLUE);
		g.setComposite(GraphStyles.COMPOSITE_MEDIUM);
		g.drawString(s, width / 2 - g.getFontMetrics().stringWidth(s) / 2, height / 2 - 5 + g.getFontMetrics().getHeight());
		g.setFont(GraphStyles.FONT_LARGE);
		g.setComposite(GraphStyles.COMPOSITE_OPAQUE);
	}
	public final void drawTrackPoints(Graphics2D g, Track track) {
		final BearingHistogram histogram = useTrueWind ? track.trueWindHistogram : track.headingHistogram;
		// In true-wind mode bin i plots at i+90; in heading mode it also subtracts the wind
		// heading.
		final double angleOffset = useTrueWind ? 90.0 : 90.0 - heading;
		g.setStroke(GraphStyles.thinStroke);
		g.setColor(track.color);
		GeneralPath averagesPath = new GeneralPath();
		GeneralPath averagesBasePath = new GeneralPath();
		GeneralPath maximaPath = new GeneralPath();
		GeneralPath maximaBasePath = new GeneralPath();
		averagesPath.moveTo(width / 2f, height / 2f);
		averagesBasePath.moveTo(width / 2f, height / 2f);
		maximaPath.moveTo(width / 2f, height / 2f);
		maximaBasePath.moveTo(width / 2f, height / 2f);
		double prevX;
		double prevY;
		double Y;
		final int len = Math.max(width, height);
		if (showAverages) {
			prevX = width / 2;
			prevY = height / 2;
			// Samples every third one-degree bin, indices 0 to 357.
			for (int i = 0; i < 360; i += 3) {
				double origAngleDraw = i + angleOffset;
				if (origAngleDraw > 360) origAngleDraw -= 360;
				if (origAngleDraw < 0) origAngleDraw += 360;
				// Angle wrapped into 0..360 and then converted to radians.
				double angleDraw = origAngleDraw / 180.0 * Math.PI;
				// m/s to knots
				double size = (histogram.binAverages[i] * 1.9438444924406046) * scale;
				// Radial length of the dashed companion curve, i.e. the speed scaled by |cos| of
				// the draw angle.
				Y = Math.abs(size * Math.cos(angleDraw));
				if (size > 0) {
					// Works out to centre + (sin a, −cos a)·size, so a is measured clockwise from
					// up. For bin 0 in true-wind mode, a = 90° and the point lands size pixels
					// right of centre.
					double x1 = width / 2 + (-(Math.cos(angleDraw + Math.PI / 2) * size));
					double y1 = height / 2 + (-(Math.sin(angleDraw + Math.PI / 2) * size));
					if (showFreq) {
						// In frequency mode, opacity is the bin count over the maximum count, so
						// rarely sampled bearings fade.
						float f = (float) histogram.binCounts[i] / histogram.maxCount;
						g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, f));
						g.setStroke(GraphStyles.thickStroke);
					} else {
						g.setComposite(GraphStyles.COMPOSITE_OPAQUE);
						g.setStroke(GraphStyles.thinStroke);
					}
					// Bins of zero size are skipped, so the line bridges over them. If bin 0 is
					// empty, the first segment and the polygon both start at the centre.
					if (i != 0) g.draw(new Line2D.Double(prevX, prevY, x1, y1));
					prevX = x1;
					prevY = y1;
					if (i == 0) {
						averagesPath.moveTo((float) (width / 2 + (-(Math.cos(angleDraw + Math.PI / 2) * size))), (float) (height / 2 + (-(Math.sin(angleDraw + Math.PI / 2) * size))));
						averagesBasePath.moveTo((float) (width / 2 + (-(Math.cos(angleDraw + Math.PI / 2) * Y))), (float) (height / 2 + (-(Math.sin(angleDraw + Math.PI / 2) * Y))));
					} else {
						averagesPath.lineTo((float) (width / 2 + (-(Math.cos(angleDraw + Math.PI / 2) * size))), (float) (height / 2 + (-(Math.sin(angleDraw + Math.PI / 2) * size))));
						averagesBasePath.lineTo((float) (width / 2 + (-(Math.cos(angleDraw + Math.PI / 2) * Y))), (float) (height / 2 + (-(Math.sin(angleDraw + Math.PI / 2) * Y))));
					}
				}
			}
			averagesPath.closePath();
			averagesBasePath.closePath();

			// The dashed curve is drawn fully replacing what lies under it, then the polygon is
			// filled at 13% opacity.
			g.setStroke(GraphStyles.dashedStroke);
			g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC));
			g.draw(averagesBasePath);
			g.setStroke(thickStroke);
			g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.13f));

			g.fill(averagesPath);

			g.setStroke(GraphStyles.thinStroke);
			g.setComposite(GraphStyles.COMPOSITE_OPAQUE);
		}
		// Same construction as the averages block, but from the bin maxima.
		if (showMaxima) {
			g.setStroke(GraphStyles.mediumStroke);
			prevX = width / 2;
			prevY = height / 2;
			for (int i = 0; i < 360; i += 3) {
				double origAngleDraw = i + angleOffset;
				if (origAngleDraw > 360) origAngleDraw -= 360;
				if (origAngleDraw < 0) origAngleDraw += 360;
				double angleDraw = origAngleDraw / 180.0 * Math.PI;
				double size = (histogram.binMaxima[i] * 1.9438444924406046) * scale;
				Y = Math.abs(size * Math.cos(angleDraw));
				if (size > 0) {
					double x1 = width / 2 + (-(Math.cos(angleDraw + Math.PI / 2) * size));
					double y1 = height / 2 + (-(Math.sin(angleDraw + Math.PI / 2) * size));
					if (showFreq) {
						float f = (float) histogram.binCounts[i] / histogram.maxCount;
						g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, f));
						g.setStroke(GraphStyles.thickStroke);
					} else {
						g.setComposite(GraphStyles.COMPOSITE_OPAQUE);
						g.setStroke(GraphStyles.thinStroke);
					}
					if (i != 0) g.draw(new Line2D.Double(prevX, prevY, x1, y1));
					prevX = x1;
					prevY = y1;
					if (i == 0) {
						maximaPath.moveTo((float) (width / 2 + (-(Math.cos(angleDraw + Math.PI / 2) * size))), (float) (height / 2 + (-(Math.sin(angleDraw + Math.PI / 2) * size))));
						maximaBasePath.moveTo((float) (width / 2 + (-(Math.cos(angleDraw + Math.PI / 2) * Y))), (float) (height / 2 + (-(Math.sin(angleDraw + Math.PI / 2) * Y))));
					} else {
						maximaPath.lineTo((float) (width / 2 + (-(Math.cos(angleDraw + Math.PI / 2) * size))), (float) (height / 2 + (-(Math.sin(angleDraw + Math.PI / 2) * size))));
						maximaBasePath.lineTo((float) (width / 2 + (-(Math.cos(angleDraw + Math.PI / 2) * Y))), (float) (height / 2 + (-(Math.sin(angleDraw + Math.PI / 2) * Y))));
					}
				}
			}
			maximaPath.closePath();
			maximaBasePath.closePath();

			g.setStroke(dashedStroke);
			g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC));
			g.draw(maximaBasePath);
			g.setStroke(thickStroke);
			g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.13f));

			g.fill(maximaPath);
			g.setComposite(GraphStyles.COMPOSITE_OPAQUE);
			g.setStroke(GraphStyles.thinStroke);
		}
	}
	public final void drawItem(Graphics2D g, Track track) {
		// getPoint reads memoIndex, so locatePoint has to position it for the current playback
		// time first.
		locatePoint(track, playbackClock.getCurrentDate().getTime());
		TrackPoint point = track.getPoint(memoIndex);
		double angle = useTrueWind ? point.trueWindAngle : point.heading;
		// m/s to knots
		double speed = point.getSpeedValue(showDoppler) * 1.9438444924406046;
		g.setStroke(GraphStyles.mediumStroke);
		// Unlike the histogram, this uses centre + (cos, sin). A true-wind angle of 0 gives 270°,
		// straight up; 90 gives 180°, to the left.
		angle = Math.toRadians(useTrueWind ? 270 - angle : angle - heading);
		g.setColor(track.color);
		g.draw(new Line2D.Double(width / 2, height / 2, width / 2 + (speed * Math.cos(angle) * scale), height / 2 + (speed * Math.sin(angle) * scale)));
		g.setColor(Color.black);
		g.draw(new Rectangle2D.Double(width / 2 + (speed * Math.cos(angle) * scale) - 5, height / 2 + (speed * Math.sin(angle) * scale) - 5, 10, 10));
		g.setStroke(dashedStroke);
		// Second marker along the same spoke at speed·|sin angle|: level with the tip when the
		// spoke is vertical, at the centre when horizontal.
		g.draw(new Rectangle2D.Double(width / 2 + (speed * Math.abs(Math.sin(angle)) * Math.cos(angle) * scale) - 5, height / 2 + (speed * Math.abs(Math.sin(angle)) * Math.sin(angle) * scale) - 5, 10, 10));
		g.setStroke(GraphStyles.thinStroke);
	}
	public final void itemsRemoved(RangeChangeEvent e) {
		// Calls visibility.remove for each index from start to end inclusive, then repaints.
		for (int i = e.start; i <= e.end; i++)
			visibility.remove(i);
		repaint();
	}
	public final void itemsChanged(RangeChangeEvent e) {
	}
	public final void itemsMoved(RangeChangeEvent e) {
	}
	public final void itemsReset(RangeChangeEvent e) {
	}
	public final void stateChanged(ChangeEvent e) {
		super.stateChanged(e);
		// Only wind-model events change the heading, converted from radians; every event repaints.
		if (e.getSource() == windModel) {
			heading = Math.toDegrees(windModel.direction);
		}
		repaint();
	}
	public final void onWindChanged(ModelEvent e) {
	}
	public final void update() {
	}
	public final void actionPerformed(ActionEvent e) {
		// The cast relies on the four check boxes being the only sources this listener is added
		// to.
		JCheckBox w = (JCheckBox) e.getSource();
		if (w == dopplerBox) {
			showDoppler = w.isSelected();
			MainWindow.prefs.putBoolean("dopplerInPolars", showDoppler);
			// Each track's active histogram is switched to the new weighting and recomputed with
			// update(true), so the curves reflect the doppler choice.
			for (int i = 0; i < tracks.size(); i++) {
				Track track = (Track) tracks.get(i);
				BearingHistogram histogram = useTrueWind ? track.trueWindHistogram : track.headingHistogram;
				histogram.weighted = w.isSelected();
				histogram.update(true);
			}
			this.repaint();
		}
		if (w == averagesBox) {
			showAverages = w.isSelected();
		}
		if (w == maximaBox) {
			showMaxima = w.isSelected();
		}
		if (w == freqBox) {
			showFreq = w.isSelected();
		}
		// Every toggle invalidates the cached drawing so the layers are redrawn on the next paint.
		this.cacheDirty = true;
		this.repaint();
	}
	public final void mouseDragged(MouseEvent e) {
	}
	public final void mouseMoved(MouseEvent e) {
		this.mouseX = e.getX();
		this.mouseY = e.getY();
		int centerX = this.getSize().width / 2;
		int centerY = this.getSize().height / 2;
		mouseDx = mouseX - centerX;
		mouseDy = mouseY - centerY;
		// A pointer exactly at the centre is nudged one pixel left so drawFps never divides by a
		// zero distance.
		if (mouseDx == 0 && mouseDy == 0) mouseDx--;
		// atan2(dx, dy) measures from the downward axis, and adding π turns that to the upward
		// one. Above the centre gives 2π, folded to 0°; to the right gives 3π/2, folded to 90°;
		// below gives 180°.
		mouseAngle = Math.abs(Math.atan2(mouseDx, mouseDy) + Math.PI);
		if (mouseAngle < 0) mouseAngle += 2 * Math.PI;
		if (mouseAngle > Math.PI) mouseAngle = 2 * Math.PI - mouseAngle;
		angleLabel.setAngle((int) Math.toDegrees(mouseAngle));
		repaint();
	}
	public final void drawFps(Graphics2D g) {
		super.drawFps(g);
		if (mouseInside) {
			// Ray from the centre toward the pointer, half the smaller side long, with the
			// truncated degree value at 80% of that length.
			int min = Math.min(this.getSize().height, this.getSize().width);
			int x = this.getSize().width / 2;
			int y = this.getSize().height / 2;
			double dist = Math.sqrt(mouseDx * mouseDx + mouseDy * mouseDy);
			double X = x + mouseDx / dist * (min / 2);
			double Y = y + mouseDy / dist * (min / 2);
			double LX = x + mouseDx / dist * (min / 2) * 0.8;
			double LY = y + mouseDy / dist * (min / 2) * 0.8;
			g.setStroke(new BasicStroke(1.5f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND));
			g.setColor(Color.BLUE);
			g.draw(new Line2D.Double(x, y, X, Y));
			int frac = (int) (mouseAngle / Math.PI * 180.0);
			String t = "";
			t += frac;
			g.drawString(t, (float) LX, (float) LY);
			g.setColor(Color.BLACK);
		}
	}
	public final void mouseClicked(MouseEvent event) {
	}
	public final void mouseEntered(MouseEvent event) {
		mouseInside = true;
	}
	public final void mouseExited(MouseEvent event) {
		mouseInside = false;
		// A negative angle blanks the label once the pointer leaves.
		angleLabel.setAngle(-1);
		repaint();
	}
	public final void mousePressed(MouseEvent event) {
	}
	public final void mouseReleased(MouseEvent event) {
	}
}
//EndOfFile
