/*
 * Draws a two-axis acceleration gauge for the track at the current playback time: a vertical arrow
 * for acceleration and a horizontal arrow for lateral acceleration, each over its own tick scale.
 * drawBackground lays out the axes and stores the shaft width, head width and centre line that
 * drawItem then reuses, so those fields stay zero until a background has been drawn. The zoom
 * slider sets pixelsPerUnit through updateView, and both drawing methods read it.
 */
package unnamed;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

public final class AccelerationGauge extends CachedTrackView {

	/**
	 * Divisor applied to the pixel length of both arrows; at 1 it has no effect.
	 */
	private float scale = 1;
	private float pixelsPerUnit, lineWidth, headWidth, zeroY;

	public AccelerationGauge(RenderChain host, TrackModel settings, PlaybackClock animation) {
		super(host, settings, animation);
		// Slider value 8 gives pixelsPerUnit = 4*8+7 = 39 once updateView runs.
		zoomSlider.setValue(8);
		updateView();
	}

	public final void drawTrack(Track trackItem) {
	}

	public final void itemsRemoved(RangeChangeEvent e) {}

	public final void itemsChanged(RangeChangeEvent e) {}

	public final void itemsMoved(RangeChangeEvent e) {}

	public final void itemsReset(RangeChangeEvent e) {}

	public final void onWindChanged(ModelEvent e) {}

	public final void update() {}

	public final void drawBackground(Graphics2D g2d) {
		lineWidth = width/10f;
		headWidth = width/5f;
		zeroY = height / 2f;
		g2d.setColor(Color.BLACK);
		int x = (int) ( width/8);
		g2d.setComposite(GraphStyles.COMPOSITE_LIGHT);
		g2d.setColor(Color.BLUE);
		g2d.drawString(Messages.getString("accelerating"), width*5/24, height / 4);
		g2d.setColor(Color.RED);
		g2d.drawString(Messages.getString("braking"), width*5/24, height * 3 / 4);
		g2d.setColor(Color.RED);
		g2d.drawString(Messages.getString("left"), width * 7 / 16, height / 2 - 10);
		g2d.setColor(Color.BLUE);
		g2d.drawString(Messages.getString("right"), width * 13 / 16, height / 2 - 10);
		g2d.setComposite(GraphStyles.COMPOSITE_OPAQUE);
		// Tick spacing in units, coarser as the zoom shrinks: 39 pixels per unit falls to the last
		// branch and ticks every 1.0, while 120 ticks every 0.2.
		double step;
		if (pixelsPerUnit > 150) {
			step = 0.1;
		}else if (pixelsPerUnit > 100) {
			step = 0.2;
		}else if (pixelsPerUnit > 50) {
			step = 0.5;
		}else {
			step = 1;
		}
		for (int i = -10; i <= 10; i++) {
			// Positive i goes down the screen, so the label is -i*step: ticks above the centre
			// read positive and are blue like the accelerating caption, and those below are red
			// like the braking one.
			int y = (int) (zeroY + i * step * pixelsPerUnit);
			if (i != 0) g2d.drawLine(x - 3, y, x + 3, y);
			g2d.setFont(GraphStyles.FONT_MEDIUM);
			g2d.setColor(i < 0 ? Color.BLUE : (i == 0 ? Color.BLACK : Color.RED));
			g2d.drawString(NumberFormats.oneDecimal.format(-i * step), x + 6, y + 4);
			g2d.setColor(Color.BLACK);
		}
		x = width * 5 / 8;
		for (int i = -10; i <= 10; i++) {
			int clampedX, posX = (int) (x + i * step * pixelsPerUnit);
			// Ticks left of width/4+15 are skipped so the horizontal scale does not run into the
			// vertical one.
			if (posX > (width/4) +15) {
				clampedX = posX;
				if (i != 0) g2d.drawLine(clampedX, (int) (zeroY) - 3, clampedX, (int) (zeroY));
				g2d.setFont(GraphStyles.FONT_MEDIUM);
				int n = 6 + 3;
				// Odd ticks are lowered by 12 pixels so neighbouring labels do not overlap.
				g2d.drawString(NumberFormats.oneDecimal.format(Math.abs(i * step)), clampedX - 8, zeroY + n + (i % 2 == 0 ? 0 : 12 * 1));
			}
		}
	}

	public final void drawItem(Graphics2D g2d, Track trackItem) {
		// locatePoint is expected to leave memoIndex and memoRatio for the playback time; the
		// value is a linear blend of point memoIndex and the next one, so a ratio of 0.25 gives
		// 0.75*v1 + 0.25*v2.
		locatePoint(trackItem, playbackClock.getCurrentDate().getTime());
		Track s = trackItem;
		TrackPoint rp1 = s.getPoint(memoIndex);
		TrackPoint rp2 = s.getPoint(memoIndex + 1);
		double v1 = rp1.acceleration * pixelsPerUnit/scale;
		double v2 = rp2.acceleration * pixelsPerUnit/scale;
		float value = (float) (v1*(1-memoRatio) + v2*memoRatio);
		GeneralPath gp = new GeneralPath();
		float x = width/8f;
		// Arrow outline: a shaft lineWidth wide from the centre line to two thirds of the value,
		// then a headWidth-wide head ending at the full value; a positive value points up because
		// screen y grows downwards.
		gp.moveTo(x - lineWidth /2, zeroY);
		gp.lineTo(x - lineWidth /2, zeroY - value*(2/3f));
		gp.lineTo(x - headWidth /2, zeroY - value*(2/3f));
		gp.lineTo(x, zeroY - value);
		gp.lineTo(x + headWidth /2, zeroY - value*(2/3f));
		gp.lineTo(x + lineWidth /2, zeroY - value*(2/3f));
		gp.lineTo(x + lineWidth /2, zeroY);
		gp.closePath();
		g2d.setComposite(GraphStyles.COMPOSITE_LIGHT);
		g2d.fill(gp);
		g2d.setComposite(GraphStyles.COMPOSITE_OPAQUE);
		g2d.draw(gp);

		v1 = rp1.lateralAcceleration * pixelsPerUnit/scale;
		v2 = rp2.lateralAcceleration * pixelsPerUnit/scale;
		// Negated so that the tip at x - value lands to the right for positive lateral
		// acceleration, on the side of the right caption.
		value = -(float) (v1*(1-memoRatio) + v2*memoRatio);
		gp = new GeneralPath();
		x = width*5f/8f;
		float y = zeroY;
		gp.moveTo(x, y - lineWidth /2);
		gp.lineTo(x - value*(2/3f), y - lineWidth /2);
		gp.lineTo(x - value*(2/3f), y - headWidth /2);
		gp.lineTo(x - value, y);
		gp.lineTo(x - value*(2/3f), y + headWidth /2);
		gp.lineTo(x - value*(2/3f), y + lineWidth /2);
		gp.lineTo(x, y + lineWidth /2);
		gp.closePath();
		g2d.setComposite(GraphStyles.COMPOSITE_LIGHT);
		g2d.fill(gp);
		g2d.setComposite(GraphStyles.COMPOSITE_OPAQUE);
		g2d.draw(gp);
	}

	public final void updateView() {
		// Linear zoom mapping: slider 0 gives 7 pixels per unit and each step adds 4.
		pixelsPerUnit = 4 * zoomSlider.getValue() + 7;
		super.updateView();
	}

	public final void drawTrackPoints(Graphics2D g2d, Track trackItem) {
	}
}
