/*
 * Plots one value per track against playback time and summarises the clock's selected time range
 * for each track. It has two views. In focused mode the current playback time is centred and the
 * zoom slider sets the horizontal scale. Otherwise the clock's whole duration spans the panel
 * width, is cached in an off-screen image, and can be stretched around the mouse by an animated
 * magnifier. Subclasses supply computeValue, computeMin, computeMax and getLabel, and getMode
 * picks how the range statistic is aggregated. Clock, track-layer, container and wind-model events
 * recompute the value range or the statistics, mark the cache dirty and repaint; drawFps then
 * picks the painter.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JSlider;
import javax.swing.JToggleButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The panel is its own listener for every event source it registers with, so all event handling
 * lives in the methods below.
 */
public abstract class TrackGraphPanel extends FpsPanel
 implements Runnable, ChangeListener, ItemRangeListener, Updatable, MouseMotionListener, MouseListener, ActionListener, RangeListener, MouseWheelListener {
	
	/**
	 * Aggregation modes compared against getMode in updateStats and in the range labels; the base
	 * getMode returns MODE_AVERAGE.
	 */
	public static int MODE_DISTANCE = 0;
	public static int MODE_AVERAGE = 1;
	public static int MODE_GAP = 2;


	/**
	 * Parallel per-track lists in entries order, rebuilt by updateStats: the statistic over the
	 * clock's min–max selection and its text. Both stay empty while the clock is not ready.
	 */
	public ArrayList values = new ArrayList(), labels = new ArrayList();
	/**
	 * Null when built through the three-argument constructor; in that case no container or
	 * wind-model change events are subscribed.
	 */
	public MapController container;
	
	
	/** Model for controlling the position of visible time segment */
	public PlaybackClock timeModel;
	
	/** Model for channel data, storing the data points and the visible channel names */
	public LayerList track;
	/**
	 * Shown only in focused mode; each change to its value reaches stateChanged, which recomputes
	 * zoomFactor.
	 */
	public JSlider zoomSlider;
	public JToggleButton focusToggle, eyeFishToggle;
	
	public GraphSettingsFrame settingsFrame;
	
	/**
	 * zoomFactor is pixels per millisecond in focused mode. minValue and maxValue are the vertical
	 * range covering every track, used by valueToY, yToValue and the grid.
	 */
	public double zoomFactor, minValue, maxValue;
	/**
	 * Last cursor x; clamped to 0..width while dragging and reset to 0 by init and when the exit
	 * animation ends.
	 */
	public int mouseX;
	
	public boolean cursorActive = false;
	public boolean focused = false;
	/** Specifies the currently selected time reference point for focused graphs */
	public long refTime;
	public boolean mouseInside = false;
	
	/**
	 * Grid spacing in value units, from computeTickStep whenever the value range changes.
	 */
	private int tickStep;
	private Date cursorDate, rangeDate, markerDate;
	/**
	 * The layer's own items list object, so index j of entries, visible, values and labels all
	 * refer to the same track.
	 */
	private ArrayList entries;
	private ArrayList visible;
	private boolean dragging = false;
	private static NumberFormat decimalFormat, integerFormat;
	private boolean rangeValid = false;
	private int mouseY;
	/**
	 * zoomStep and fineZoomStep are coarse and fine magnifier offsets, and the two anim steps are
	 * each those divided by 11; run blends them into the current pair that smoothTime reads.
	 */
	private double zoomAnimStep, fineAnimStep, zoomStep, fineZoomStep, currentAnimStep, currentZoomStep;
	/**
	 * animFrame runs from 0 to 16 and moves by animDirection (+1 on mouse enter, -1 on exit) once
	 * per animation tick.
	 */
	private int animFrame = 0, animDirection;
	
	/** Specifies whether unfocused graph needs to be redrawn */
	private boolean dirty = true;
	
	/** Signals buffers need to be cleared and recreated on update */
	private boolean bufferStale = true;
	/** Indicates whether eye fish magnifier effect is enabled */
	private boolean eyeFishEnabled = false;
	
	/** Buffered image for unfocused graph rendering */
	private BufferedImage buffer;
	private Graphics2D bufferGraphics;
	
	/**
	 * Read by the animation thread outside any lock, hence volatile.
	 */
	private volatile boolean animPaused;
	private Thread animThread;
	
	public static final Font labelFont = new Font(null, Font.PLAIN, 10);
	
	static {
		decimalFormat = NumberFormat.getNumberInstance();
		decimalFormat.setMaximumFractionDigits(1);
		integerFormat = NumberFormat.getNumberInstance();
		integerFormat.setMaximumFractionDigits(0);
	}


	public TrackGraphPanel(RenderChain host, TrackModel model, PlaybackClock clock) {
		this(host, model, clock, null);
	}
	

	/**
	 * Listeners are registered only after fields, controls and the value range exist, and
	 * applyFocusMode runs last so the control row matches the restored focus state.
	 */
	public TrackGraphPanel(RenderChain host, TrackModel model, PlaybackClock clock,
			MapController container) {
		super(host);
		this.container = container;
		cursorActive = false;
		focused = false;
		mouseInside = false;
		dragging = false;
		rangeValid = false;
		dirty = true;
		bufferStale = true;

		// init remaining variables and listeners
		this.timeModel = clock;
		// entries becomes this layer's item list; the value range and visibility flags are sized
		// from it.
		this.track = model.getLayer("track");
		cursorDate = new Date();
		rangeDate = new Date();
		markerDate = new Date();
		entries = track.items;
		visible = new ArrayList();
		// One visibility flag per track, all initially shown; the settings frame receives this
		// same list.
		for(int i=0; i<entries.size(); i++)
			visible.add(new Boolean(true));
		
		settingsFrame = new GraphSettingsFrame(this, track, visible);
		addControl(new ParametersButton(settingsFrame), 2, 2);
		
		// The focus state is restored from preferences and written back in actionPerformed.
		focusToggle = new JToggleButton(Messages.getString("checkBoxFocused"), MainWindow.prefs.getBoolean("focusedEnabled", false)); //$NON-NLS-1$ //$NON-NLS-2$
		focused = focusToggle.isSelected();
		focusToggle.addActionListener(this);
		focusToggle.setOpaque(false);
		addControl(focusToggle, 2, 2);
		
		eyeFishEnabled = MainWindow.prefs.getBoolean("eyeFishEnabled", false);
		eyeFishToggle = new JToggleButton(Messages.getString("eyeFishEnabledButton"), eyeFishEnabled); //$NON-NLS-1$
		eyeFishToggle.addActionListener(this);
		eyeFishToggle.setOpaque(false);
		if(!focused)
			addControl(eyeFishToggle, 0, 2);
		
		// Range 15–65 starting at 40; see updateZoom for the pixel scale each value gives.
		zoomSlider = new JSlider(15, 65, 40);
		zoomSlider.setOpaque(false);
		zoomSlider.setPreferredSize(new Dimension(90, 15));
		zoomSlider.addChangeListener(this);
		
		// zoomFactor must be set before any focused paint or getCursorTime divides by it.
		updateZoom();
		addMouseMotionListener(this);
		addMouseListener(this);
		
		// Each initTrack call widens minValue/maxValue and recomputes tickStep.
		for(int i=0; i<entries.size(); i++)
			initTrack((Track) entries.get(i));

		timeModel.addChangeListener(this);
		timeModel.addRangeListener(this);
		timeModel.addUpdatable(this);
		
		// update derives the magnifier steps from the clock duration before any paint reads them.
		update();
		settingsFrame.applyChanges();
		track.addChangeListener(this);
		track.addListener(this);


		if(this.container != null) {
			this.container.addChangeListener(this);
			this.container.context.windModel.addChangeListener(this);
		}

		addMouseWheelListener(this);
		applyFocusMode();
	}


	/**
	 * Updates statistics for the graph, when the time model or channel data has been updated.
	 */
	public final synchronized void updateStats() {
		// Both lists are cleared first, so on an unready clock they end up empty and the range
		// painters draw no labels.
		values.clear();
		labels.clear();
		if(!this.timeModel.isReady())
			return;
		
		for(int j=0; j<entries.size(); j++) {
			Track t = (Track) entries.get(j);
			// In replay mode each track is compared from its own start: subtracting a negative
			// offset adds the track's start millis to the clock's min and max.
			long replayOffset = timeModel.isUsingReplay() ? -t.getStartMillis() : 0;
			double value = 0;
			double sum = 0;
			
			// Track length inside the selection; it labels the result and divides the
			// distance-weighted sum.
			double len = t.sumBetween(timeModel.getMinTime()-replayOffset, timeModel.getMaxTime()-replayOffset, t.hasData);
			// A track wholly outside the selection keeps value 0 but still gets a label and a
			// value, keeping the lists aligned with entries.
			if(!(t.getStartMillis() > timeModel.getMaxTime()-replayOffset || t.getEndTime().getTime() < timeModel.getMinTime()-replayOffset)) {  
				int min = t.indexAt(timeModel.getMinTime()-replayOffset);
				int max = t.indexAt(timeModel.getMaxTime()-replayOffset);
				// Gap mode is the value at the selection end minus the value at its start, e.g.
				// 12.5 - 10.0 = 2.5.
				if(getMode() == TrackGraphPanel.MODE_GAP)
					value = computeValue(t, max) - computeValue(t, min);
				else {
					// Average mode weights each point by its timeMillis and divides by their
					// total, so a point held twice as long counts twice. Distance mode weights by
					// step distance and divides by len.
					for (int i = min; i <= max; i++) {
						sum += t.getPoint(i).timeMillis;
						if(getMode() == TrackGraphPanel.MODE_AVERAGE)
							value += this.computeValue(t, i) * t.getPoint(i).timeMillis;
						else
							value += this.computeValue(t, i) * t.getPoint(i).getStepDistance(t.hasData);
					}
					if(getMode() == TrackGraphPanel.MODE_AVERAGE)
						value /= sum;
					else
						value /= len;
				}
			}
			// Text is the value to two decimals followed by the formatted length, with "-d"
			// appended when the track's hasData flag is set.
			labels.add(NumberFormats.twoDecimals.format(value)+" ("+DistanceFormatter.formatDistance(len)+(t.hasData?"-d":"")+")");
			values.add(new Double(value));
		}
	}
	
	
	/**
	 * The selection changed, so only the statistics need recomputing; the cached graph stays
	 * valid.
	 */
	public final void onRangeChanged(PlaybackClock timeModel) {
		updateStats();
		repaint();
	}


	/**
	 * Container or wind-model changes can change computed values, so range, statistics and zoom
	 * are all rebuilt and the cache redrawn.
	 */
	public void stateChanged(ChangeEvent e) {
		if(e.getSource() == container || e.getSource() instanceof WindModel) {
			recomputeRange();
			updateStats();
			updateZoom();
			dirty = true;
			repaint();
		}
		if(e.getSource() == timeModel) {
			// While dragging, each clock change moves mark B to the cursor time again; the extra
			// false argument is passed through to the clock.
			if(dragging)
				timeModel.setMarkB(this.getCursorTime(), false);
			repaint();
		}
		else
		if(e.getSource() == zoomSlider) {
			updateZoom();
			repaint();
		}

		if(e.getSource() == track) {
			recomputeRange();
			updateStats();
			dirty = true;
			repaint();
		}
	}


	private void updateZoom() {
		// Exponential scale: slider 40 gives 1.12^28/10000 ≈ 0.00239 px/ms (about 2.4 px per
		// second), 15 gives ≈ 0.00014 and 65 gives ≈ 0.041.
		zoomFactor = Math.pow(1.12, zoomSlider.getValue()-12.0)/10000.0;
	}


	/**
	 * New tracks get a visible flag inserted at their own indices so visible stays parallel to
	 * entries, then widen the value range.
	 */
	public final void itemsAdded(RangeChangeEvent e) {
		for(int i=e.start; i<=e.end; i++)
			visible.add(i, new Boolean(true));
		for(int i=e.start; i<=e.end; i++)
			this.initTrack((Track) entries.get(i));
		settingsFrame.applyChanges();
		repaint();
	}
	

	/**
	 * Extends rather than replaces the range; setting rangeValid after the first track makes later
	 * tracks compare against it.
	 */
	private void initTrack(Track t) {
		dirty = true;
		updateMin(computeMin(t));
		updateMax(computeMax(t));
		rangeValid = true;
		tickStep = computeTickStep();
	}
	
	
	public abstract double computeValue(Track t, int index); 
	
	
	public abstract String getLabel();


	public abstract double computeMin(Track t);
	
	public abstract double computeMax(Track t);
	
	
	/**
	 * While rangeValid is false the first value is taken unconditionally, whatever it is.
	 */
	private void updateMin(double value) {
		if(!rangeValid || value < minValue)
			minValue = value;
	}
	
	
	private void updateMax(double value) {
		if(!rangeValid || value > maxValue)
			maxValue = value;
	}
	
	
	/**
	 * Rebuilds the range from scratch over the current tracks. With no tracks rangeValid stays
	 * false and the old min and max are kept. bufferStale forces a new off-screen image on the
	 * next unfocused paint.
	 */
	public final void recomputeRange() {
		rangeValid = false;
		for(int i=0; i<entries.size(); i++) {
			updateMin(this.computeMin((Track) entries.get(i)));
			updateMax(this.computeMax((Track) entries.get(i)));
			rangeValid = true;
		}
		tickStep = computeTickStep();
		dirty = true;
		bufferStale = true;
		repaint();
	}
	
	

	public final void itemsRemoved(RangeChangeEvent e) {
		// Removing at e.start repeatedly works because each removal shifts later items down;
		// removing tracks 2–4 deletes index 2 three times.
		for(int i=e.start; i<=e.end; i++)
			visible.remove(e.start);
		// the time selection's statistics, one per track, lose those of the removed tracks too
		for(int i=e.start; i<=e.end && e.start<values.size(); i++) {
			values.remove(e.start);
			labels.remove(e.start);
		}
		recomputeRange();
	}


	public final void itemsChanged(RangeChangeEvent e) {
		
	}


	public final void itemsMoved(RangeChangeEvent e) {
		
	}


	public final void itemsReset(RangeChangeEvent e) {
		repaint();
		
	}


	/**
	 * Both toggles persist their state in preferences; only the focus toggle changes the layout.
	 */
	public void actionPerformed(ActionEvent e) {
		if(e.getSource() == focusToggle) {
			MainWindow.prefs.putBoolean("focusedEnabled", focusToggle.isSelected());
			this.applyFocusMode();
		}
		if(e.getSource() == eyeFishToggle) {
			MainWindow.prefs.putBoolean("eyeFishEnabled", eyeFishToggle.isSelected());
			eyeFishEnabled = eyeFishToggle.isSelected();
		}
	}


	/**
	 * The control at index 0 is swapped, so the zoom slider appears only in focused mode and the
	 * eye-fish toggle only in unfocused mode.
	 */
	public final void applyFocusMode() {
		focused = focusToggle.isSelected();
		dirty = true;
		if(focused) {
			this.removeControl(0);
			this.addControl(zoomSlider, 0, 2);
		}
		else {
			this.removeControl(0);
			this.addControl(eyeFishToggle, 0, 2);
		}
		repaint();
	}


	public final void onWindChanged(ModelEvent e) {
	}


	/**
	 * Nothing is drawn past the base class output until the panel is enabled and the clock has
	 * tracks.
	 */
	public final synchronized void drawFps(Graphics2D g) {
		super.drawFps(g);
		if(!this.enabled)
			return;
		if(!timeModel.hasTracks)
			return;
		this.getSize();
		if(focused)
			paintTracks(g);
		else
			paintWithBuffer(g);
		
		g.setFont(labelFont);
		// The title is centred at three quarters of the width, drawn black and then red one pixel
		// up-left to give a shadow.
		int x = 3*this.width/4 - g.getFontMetrics().stringWidth(this.getLabel()) / 2, y = g.getFontMetrics().getHeight();

		g.setColor(Color.BLACK);
		g.drawString(this.getLabel(), x, y);
		g.setColor(Color.RED);
		g.drawString(this.getLabel(), x-1, y-1);
	}
	

	/**
	 * Paints the graph fully in focused mode.
	 * @param g Graphics to paint on
	 */
	public final synchronized void paintTracks(Graphics2D g) {
		this.drawGrid(g);
		this.drawCursorLabel(g);
		// The bound uses both list sizes so a visibility list briefly out of step with entries
		// cannot index past either list.
		for(int j=0; j<Math.min(visible.size(), entries.size()); j++) {
			if(!((Boolean)visible.get(j)).booleanValue())
				continue;
			Track t = (Track) entries.get(j);
			g.setColor(t.color);
			long replayOffset = timeModel.isUsingReplay() ? -t.getStartMillis() : 0;
			int index = t.indexAt(new Date(timeModel.getCurrentDate().getTime() - replayOffset));
			// refTime is the centre line's time; getCursorTime and the mouse marker use it to
			// invert the mapping.
			refTime = timeModel.getCurrentDate().getTime();
			GeneralPath path = new GeneralPath();

			// handle data forward from selected mark
			int startX = this.width/2 + (int) ((t.getPoint(index).time.getTime() + replayOffset - refTime) * this.zoomFactor);
			double oldY = this.valueToY(computeValue(t, index));
			path.moveTo(startX, (float) oldY);
			int oldX = startX;
			// Walks forward from the current point and stops after the first point past the right
			// edge, so off-screen data is not traversed.
			for(int i=index; i<t.getPointCount(); i++) {
				int newX = this.width/2 + (int) ((t.getPoint(i).time.getTime() + replayOffset - refTime) * this.zoomFactor);
				double newY = this.computeValue(t, i);
				drawSegment(t, i, g, oldX, newX);
				oldX = newX;
				path.lineTo(newX, (float) this.valueToY(newY));
				if(newX > this.width)
					break;
			}
			
			// handle data backward from selected mark
			path.moveTo(startX, (float) oldY);
			// The path restarts at the current point and walks backward until a point lands left
			// of x = 0.
			oldX = startX;
			for(int i=index; i>=0; i--) {
				int newX = this.width/2 + (int) ((t.getPoint(i).time.getTime() + replayOffset - refTime) * this.zoomFactor);
				double newY = this.computeValue(t, i);
				drawSegment(t, i, g, oldX, newX);
				oldX = newX;
				path.lineTo(newX, (float) this.valueToY(newY));
				if(newX < 0)
					break;
			}

			g.draw(path);
		}
		g.setColor(Color.GREEN);
		g.drawLine(this.width/2, 0, this.width/2, this.height);
		g.drawString(""+timeModel.getCurrentText(), this.width/2, 22);
		long mouseTime;
		// The mouse marker is drawn only when the time under the cursor is not before the clock's
		// start; the assignment inside the test stores that time for the label.
		if(mouseInside && (mouseTime = (long)(refTime + (mouseX - this.width/2) / this.zoomFactor)) >= timeModel.getStartTime().getTime()) {
			g.setColor(Color.RED);
			g.drawLine(mouseX, 0, mouseX, this.height);
			cursorDate.setTime(mouseTime);
			g.drawString(""+TimeFormat.formatTime(timeModel.toDisplayTime(cursorDate).getTime()), mouseX, 35);
		}
		if(timeModel.isReady()) {
			// The selection is mapped with the same centre formula and shaded, with the duration
			// and an arrow along the bottom.
			int x1 = this.width/2 + (int) ((timeModel.getMinTime() - refTime) * this.zoomFactor);
			int x2 = this.width/2 + (int) (((timeModel.getMaxTime() + (-refTime)) * this.zoomFactor));
			rangeDate.setTime(timeModel.getMaxTime() - timeModel.getMinTime());
			g.setColor(Color.BLACK);
			g.drawString(""+TimeFormat.formatDuration(rangeDate.getTime()), (x1+x2)/2-25, this.height-10);
			drawArrowLine(g, x1, x2, this.height-6);
			g.setColor(Color.GREEN);
			g.setComposite(GraphStyles.COMPOSITE_LIGHT);
			g.fillRect(x1, 0, x2-x1+1, this.height);
			g.setComposite(GraphStyles.COMPOSITE_OPAQUE);
			// Each track's statistic is drawn as a horizontal line across the selection, with its
			// label stacked 25 px per track.
			for(int i=0; i<values.size(); i++) {
				Track t = (Track) entries.get(i);
				g.setColor(t.color);
				double y = ((Double) values.get(i)).doubleValue();
				g.draw(new Line2D.Double(x1, valueToY(y), x2, valueToY(y)));
				double len = t.sumBetween(timeModel.getMinTime(), timeModel.getMaxTime(), t.hasData);
				g.setFont(GraphStyles.FONT_XLARGE);
				String range = getMode() == TrackGraphPanel.MODE_GAP ? "" + t.name + " GAP=" + labels.get(i) : "" + t.name + " " + (getMode() == TrackGraphPanel.MODE_DISTANCE ? "Dist-" : "") + Messages.getString("AVG") + "=" + labels.get(i);
				Rectangle2D bounds = g.getFontMetrics().getStringBounds(range, g);
				g.setComposite(GraphStyles.COMPOSITE_MEDIUM);
				// The label box starts at the selection's left edge but is pulled back to fit
				// inside the panel and never starts left of 0.
				int w = (int)bounds.getWidth()+4, h = (int)bounds.getHeight()+4, startX = Math.min(x1, this.width-w-1);
				int xText = Math.max(startX, 0), yText = 25;
				g.fillRoundRect(xText, yText + 25*i, w+3, h, 10, 10);
				g.setColor(Color.BLACK);
				g.setComposite(GraphStyles.COMPOSITE_OPAQUE);
				g.drawString(""+range, xText+5, 25*i+15+yText);
			}
		}
		// The orange band marks the clock's startTime–endTime marks set by pressing and dragging.
		if(timeModel.rangeSet) {
			g.setColor(Color.ORANGE);
			int x1 = this.width/2 + (int) ((timeModel.startTime - refTime) * this.zoomFactor);
			int x2 = this.width/2 + (int) (((timeModel.endTime + (-refTime)) * this.zoomFactor));
			markerDate.setTime(timeModel.endTime - timeModel.startTime);
			g.drawString(""+TimeFormat.formatDuration(markerDate.getTime()), (x1+x2)/2-25, this.height-10);
			drawArrowLine(g, x1, x2, this.height-6);
			g.setComposite(GraphStyles.COMPOSITE_LIGHT);
			g.fillRect(x1, 0, x2-x1+1, this.height);
			g.setComposite(GraphStyles.COMPOSITE_OPAQUE);
		}
	}
	
	
	/**
	 * A helper method for finding index to arbitrary data point starting from given index.
	 * Iterates using the given step size in searching the data set.
	 * @param i0 first index to check
	 * @param step step (index increment)
	 * @param time reference time after which the point must be
	 * @param t list of data points
	 * @return the first checked index whose time is not before given time, or the last index if none is
	 */
	public static int findIndexAfter(int i0, int step, long time, Track t) {
		// With step 1 and point times 0, 1000, 2000 and time 1500, the result is index 2; a time
		// past every point gives the last index.
		for(int i=i0; i<t.getPointCount(); i+=step)
			if(t.getPoint(i).time.getTime() >= time)
				return i;
		return t.getPointCount()-1;
	}

	

	/**
	 * A hook invoked after point line segment is drawn.
	 * @param t Displayed data track.
	 * @param i Index of related data point.
	 * @param g Canvas to draw on.
	 * @param oldX Previous X-coordinate.
	 * @param newX New X-coordinate.
	 */
	public void drawSegment(Track t, int i, Graphics2D g, int oldX, int newX){}
	
	
	private static void drawArrowLine(Graphics2D g, int x1, int x2, int y) {
		g.drawLine(x1, y, x2, y);
		// Arrowhead arms point outward from the ends when the span exceeds 20 px and flip inward
		// on shorter spans so they stay visible.
		int s = x2-x1 > 20 ? 1 : -1;
		g.drawLine(x1, y, x1+5*s, y-5);
		g.drawLine(x1, y, x1+5*s, y+5);
		g.drawLine(x2, y, x2-5*s, y-5);
		g.drawLine(x2, y, x2-5*s, y+5);
	}
	

	/**
	 * Paints the graph on screen buffer in unfocused mode, recreating it if necessary.
	 * @param g Graphics to paint on.
	 */
	public final synchronized void paintWithBuffer(Graphics2D g) {
		// Time under the mouse on the linear whole-duration scale: start + duration*mouseX/width,
		// e.g. 60000 ms over 600 px at x = 150 gives start + 15000.
		long firstTime = timeModel.getStartTime().getTime() + (timeModel.getDurationMillis()*mouseX/this.width); 
		// Pixels per millisecond when the whole duration fills the width.
		double windowScale = 1.0/(timeModel.getDurationMillis() / this.width);
		// The image is redrawn only when something marked it dirty; otherwise the cached picture
		// is reused.
		if(dirty) {
			dirty = false;
			// A new image is made only when sizes may have changed (bufferStale), not on every
			// redraw.
			if(bufferStale) {
				buffer = (BufferedImage) this.createImage(this.width, this.height);
				bufferGraphics = buffer.createGraphics();
				bufferStale = false;
			}
			bufferGraphics.setBackground(new Color(250, 250, 250));
			bufferGraphics.clearRect(0, 0, this.width, this.height);
			bufferGraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, g.getRenderingHint(RenderingHints.KEY_ANTIALIASING));
			this.drawGrid(bufferGraphics);
			if(visible == null)
				return;
			for(int j=0; j<visible.size(); j++) {
				if(!((Boolean)visible.get(j)).booleanValue())
					continue;
				Track t = (Track) entries.get(j);
				bufferGraphics.setColor(t.color);
				long replayOffset = timeModel.isUsingReplay() ? -t.getStartMillis() : 0;
				// Plotting is anchored at the first point at or after the time under the mouse,
				// which is drawn at mouseX.
				int index = findIndexAfter(0, 1, firstTime - replayOffset, t);
				GeneralPath path = new GeneralPath();
				int startX = -1;
				double startY = -1;
				try {
					// Every x is mouseX plus the magnifier-warped time offset from firstTime, so
					// points near the cursor spread apart when eye-fish is active.
					startX = (int) (mouseX + smoothTime(t.getPoint(index).time.getTime() + replayOffset - firstTime)*windowScale);
					startY = this.valueToY(this.computeValue(t, index));
					path.moveTo(startX, (float) startY);
					int oldX = startX;
					for(int i=index; i<t.getPointCount(); i++) {
						long time = (t.getPoint(i).time.getTime() + replayOffset);
						long duration = time - firstTime;
						int newX = (int) (mouseX + smoothTime( duration )*windowScale);
						double newY = this.computeValue(t, i);

						drawSegment(t, i, bufferGraphics, oldX, newX);
						oldX = newX;
						path.lineTo(newX, (float) this.valueToY(newY));
						if(newX > this.width)
							break;
					}
				}
				catch(IndexOutOfBoundsException e) {}
				// An IndexOutOfBoundsException in either walk ends only that walk; the path built
				// so far is still drawn.
				try {
					path.moveTo(startX, (float) startY);
					int oldX = startX;
					for(int i=index; i>0; i--) {
						long time = (t.getPoint(i).time.getTime() + replayOffset);
						long duration = time - firstTime;
						int newX = (int) (mouseX + smoothTime(duration)*windowScale);
						double newY = this.computeValue(t, i);

						drawSegment(t, i, bufferGraphics, oldX, newX);
						oldX = newX;
						path.lineTo(newX, (float) this.valueToY(newY));
						if(newX < 0)
							break;
					}
				}
				catch(IndexOutOfBoundsException e) {}
				bufferGraphics.draw(path);
			}
		}
		// Cursor, playback and selection overlays are painted over the cached image each frame and
		// never go into the buffer.
		g.drawImage(buffer, 0, 0, this);
		
		this.drawCursorLabel(g);
		int cursorX;
		// While the cursor is active the playback line goes through the same warped mapping as the
		// data so it lines up with it; otherwise it uses the plain linear scale.
		if(cursorActive) {
			g.setColor(Color.RED);
			g.drawLine(mouseX, 0, mouseX, this.height);
			cursorDate.setTime(firstTime);
			g.drawString(""+TimeFormat.formatTime(timeModel.toDisplayTime(cursorDate).getTime()), mouseX, 35);
			long playbackDuration = timeModel.getCurrentDate().getTime() - firstTime;
			cursorX = (int) (mouseX + smoothTime(playbackDuration)*windowScale);
		}
		else
			cursorX = (int)((timeModel.getCurrentDate().getTime() - timeModel.getStartTime().getTime()) * windowScale);
		g.setColor(Color.GREEN);
		g.drawString(""+TimeFormat.formatTime(timeModel.getDisplayDate().getTime()), cursorX, 22);
		g.drawLine(cursorX, 0, cursorX, this.height);
		// The selection and its per-track labels use the same two mappings as the playback line.
		if(timeModel.isReady()) {
			int x1, x2;
			if(cursorActive) {
				x1 = (int)(mouseX + smoothTime(timeModel.getMinTime() - firstTime) * windowScale);
				x2 = (int)(mouseX + smoothTime(timeModel.getMaxTime() - firstTime) * windowScale);
			}
			else {
				x1 = (int)((timeModel.getMinTime() - timeModel.getStartTime().getTime()) * windowScale);
				x2 = (int)((timeModel.getMaxTime() - timeModel.getStartTime().getTime()) * windowScale);
			}
			rangeDate.setTime(timeModel.getMaxTime() - timeModel.getMinTime());
			g.setColor(Color.BLACK);
			g.drawString(""+TimeFormat.formatDuration(rangeDate.getTime()), (x1+x2)/2-25, this.height-10);
			drawArrowLine(g, x1, x2, this.height-6);
			g.setColor(Color.GREEN);
			g.setComposite(GraphStyles.COMPOSITE_LIGHT);
			g.fillRect(x1, 0, x2-x1, this.height);
			g.setComposite(GraphStyles.COMPOSITE_OPAQUE);
			for(int i=0; i<values.size(); i++) {
				Track t = (Track) entries.get(i);
				g.setColor(t.color);
				double y = ((Double) values.get(i)).doubleValue();
				g.draw(new Line2D.Double(x1, valueToY(y), x2, valueToY(y)));
				double len = t.sumBetween(timeModel.getMinTime(), timeModel.getMaxTime(), t.hasData);
				g.setFont(GraphStyles.FONT_XLARGE);
				String range = getMode() == TrackGraphPanel.MODE_GAP ? "" + t.name + " GAP=" + labels.get(i) : "" + t.name + " " + Messages.getString("AVG") + "=" + (values.get(i) == null ? "?" : labels.get(i));
				Rectangle2D bounds = g.getFontMetrics().getStringBounds(range, g);
				g.setComposite(GraphStyles.COMPOSITE_MEDIUM);
				int w = (int)bounds.getWidth()+4, h = (int)bounds.getHeight()+4, startX = Math.min(x1, this.width-w-1);
				int xText = Math.max(startX, 0), yText = 25;
				g.fillRoundRect(xText, yText + 25*i, w+3, h, 10, 10);
				g.setColor(Color.BLACK);
				g.setComposite(GraphStyles.COMPOSITE_OPAQUE);
				g.drawString(""+range, xText+5, 25*i+15+yText);
			}
		}
		// Marks are placed with the same warped or linear mapping as above, chosen by
		// cursorActive.
		if(timeModel.rangeSet) {
			g.setColor(Color.ORANGE);
			int x1, x2;
			if(cursorActive) {
				x1 = (int)(mouseX + smoothTime(timeModel.startTime - firstTime) * windowScale);
				x2 = (int)(mouseX + smoothTime(timeModel.endTime - firstTime) * windowScale);
			}
			else {
				x1 = (int)((timeModel.startTime - timeModel.getStartTime().getTime()) * windowScale);
				x2 = (int)((timeModel.endTime - timeModel.getStartTime().getTime()) * windowScale);
			}
			rangeDate.setTime(timeModel.endTime - timeModel.startTime);
			g.drawString(""+TimeFormat.formatDuration(rangeDate.getTime()), (x1+x2)/2-25, this.height-10);
			drawArrowLine(g, x1, x2, this.height-6);
			g.setComposite(GraphStyles.COMPOSITE_LIGHT);
			g.fillRect(x1, 0, x2-x1, this.height);
			g.setComposite(GraphStyles.COMPOSITE_OPAQUE);
		}
	}
	
	
	/**
	 * Redraws the graph, forcing recreation of the buffer if necessary.
	 */
	public final void update() {
		dirty = true;
		// Magnifier offsets scale with the clock duration: 60000 ms gives zoomStep 10000,
		// fineZoomStep 100, and anim steps of about 909 and 9.1.
		zoomStep = timeModel.getDurationMillis()/6;
		fineZoomStep = zoomStep / 100.0;
		zoomAnimStep = zoomStep / 11;
		fineAnimStep = fineZoomStep / 11;
		repaint();
	}
	
	
	/* (non-Javadoc)
	 * @see java.awt.event.MouseMotionListener#mouseMoved(java.awt.event.MouseEvent)
	 */
	public void mouseMoved(MouseEvent e) {
		// Any movement activates the cursor; with eye-fish on, the cached graph depends on mouseX
		// and must be redrawn.
		cursorActive = true;
		mouseInside = true;
		mouseX = e.getX();
		mouseY = e.getY();
		if(eyeFishEnabled)
			dirty = true;
		repaint();
	}


	/**
	 * Resets the cursor to the left edge and forces a new off-screen image.
	 */
	public final void init() {
		mouseX = 0;
		dirty = true;
		bufferStale = true;
		repaint();
	}
	

	/* (non-Javadoc)
	 * @see java.awt.event.MouseMotionListener#mouseDragged(java.awt.event.MouseEvent)
	 */
	public void mouseDragged(MouseEvent e) {
		dirty = true;
		dragging = true;
		mouseY = e.getY();
		// Clamped so cursor times stay within the clock's duration in unfocused mode.
		mouseX = e.getX() < 0 ? 0 : (e.getX() > this.width ? this.width : e.getX());
		cursorActive = true;
		mouseInside = true;
		// Press sets mark A and each drag moves mark B, so a drag selects a time span.
		this.timeModel.setMarkB(getCursorTime());
		repaint();
	}
	

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
	 */
	public void mousePressed(MouseEvent e) {
		// Old marks are cleared so each press starts a new selection.
		timeModel.clearMarks();
		timeModel.setMarkA(this.getCursorTime());
		repaint();
	}


	private long getCursorTime() {
		long time;
		// Focused mode inverts the centre mapping and clamps to the clock's start and end;
		// unfocused mode uses the linear whole-duration scale.
		if(focused) {
			if((long)(refTime + (mouseX - this.width/2) / this.zoomFactor) < this.timeModel.getStartTime().getTime())
				time = this.timeModel.getStartTime().getTime();
			else if((long)(refTime + (mouseX - this.width/2) / this.zoomFactor) > this.timeModel.getEndTime().getTime())
				time = this.timeModel.getEndTime().getTime();
			else
				time = (long)(refTime + (mouseX - this.width/2) / this.zoomFactor);
		}
		else
			time = this.timeModel.getStartTime().getTime() + this.timeModel.getDurationMillis() * this.mouseX / this.width;
		return time;
	}


	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
	 */
	public void mouseClicked(MouseEvent e) {
		// Clicking moves playback to the time under the cursor, using the same mapping as the
		// current mode.
		if(focused) {
			this.timeModel.setCurrentTime(getCursorTime());
			return;
		}
		else {
			timeModel.setCurrentTime(timeModel.getStartTime().getTime() + timeModel.getDurationMillis()*mouseX/this.width);
			return;
		}
	}


	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
	 */
	public void mouseReleased(MouseEvent e) {
		// Ends the mark-B tracking in stateChanged.
		dragging = false;
	}


	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
	 */
	public void mouseEntered(MouseEvent e) {
		// Starts or resumes the animation toward frame 16, blending the magnifier from fine to
		// coarse steps.
		cursorActive = true;
		mouseInside = true;
		animDirection = 1;
		this.wakeAnimation();
		repaint();
	}


	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
	 */
	public void mouseExited(MouseEvent e) {
		// Reverses the animation; reaching frame 0 deactivates the cursor and resets mouseX.
		mouseInside = false;
		dirty = true;
		animDirection = -1;
		this.wakeAnimation();
		repaint();
	}
	
	
	/**
	 * Identity unless the cursor is active and eye-fish is on.
	 */
	public final double smoothTime(double t) {
		if(!this.cursorActive || !this.eyeFishEnabled)
			return t;
		double s;
		if(t>=0.0) {
			// f(t) = (c + t)(1 - e^(-t/a)) has slope c/a at zero, and c/a is always 11 here, so
			// time near the cursor is stretched about elevenfold. Far from it f ≈ t + c, a plain
			// shift by c. Negative t mirrors this.
			s = currentZoomStep + t;
			return s * (1.0 - Math.exp(-t/currentAnimStep));
		}
		else {
			s = -currentZoomStep + t;
			return s * (1.0 - Math.exp(t/currentAnimStep));
		}		
	}
	
	
	/**
	 * Value units per grid unit; 1.0 here, so tick labels equal values.
	 */
	public static double getUnitScale() {
		return 1.0;
	}


	/**
	 * Chooses a grid step from the value span; for example, min 0 and max 120 give diff 120 and
	 * step 25.
	 */
	public int computeTickStep() {
		int diff;
		if((diff = (int) ((maxValue - minValue)/getUnitScale())) <= 15)
			return 1;
		else if(diff <= 20)
			return 2;
		else if(diff <= 50)
			return 5;
		else if(diff <= 100)
			return 10;
		else if(diff <= 250)
			return 25;
		else if(diff <= 500)
			return 50;
		else if(diff <= 1000)
			return 100;
		else if(diff <= 5000)
			return 500;
		else if(diff <= 10000)
			return 1000;
		else if(diff <= 50000)
			return 5000;
		else if(diff <= 100000)
			return 10000;
		else if(diff <= 500000)
			return 50000;
		else if(diff <= 1000000)
			return 100000;
		else if(diff <= 5000000)
			return 500000;
		else if(diff <= 10000000)
			return 1000000;
		else if(diff <= 50000000)
			return 5000000;
		else
			return 10000000;
	}


	public void drawGrid(Graphics2D g) {
		double y;
		// One extra step beyond each end: with step 25 and range 0–120, lines run from -25 to 125.
		int yMin = (int) (minValue / (tickStep*getUnitScale()))-1, yMax = (int) (maxValue / (tickStep*getUnitScale()))+1;

		for(int s=yMin; s<=yMax; s++) {
			// The zero line is black so the baseline stands out from the grey ticks.
			if(s==0)
				g.setColor(Color.BLACK);
			else
				g.setColor(Color.LIGHT_GRAY);
			y = this.valueToY(s*tickStep*getUnitScale());
			g.draw(new Line2D.Double(0, y, this.width, y));
			g.drawString(""+(s*tickStep), this.width/2+2, (int)y);
		}		
	}
	
	
	/**
	 * Shows the value under the mouse as a grey horizontal line with its number.
	 */
	private void drawCursorLabel(Graphics2D g) {
		if(mouseInside) {
			g.setColor(Color.GRAY);
			double value = this.yToValue(mouseY) / getUnitScale();
			g.draw(new Line2D.Double(0, mouseY, width, mouseY));
			g.drawString(""+decimalFormat.format(value), mouseX+2, mouseY);

		}
	}


	/**
	 * Maps minValue to height-8 and maxValue to 8, leaving an 8 px margin. With height 116 and
	 * range 0–100, value 50 gives y = 58.
	 */
	public final double valueToY(double value) {
		double scale = (this.height-16) / (this.maxValue-this.minValue);
		return height-(8 + (value-this.minValue) * scale);
	}
	
	
	/**
	 * Inverse of valueToY; with the same numbers, y = 58 gives 50.
	 */
	public final double yToValue(int y) {
		double scale = (this.height-16) / (this.maxValue-this.minValue);
		return (this.height - y - 8) / scale + this.minValue;
	}


	/**
	 * Creates and starts the animation thread if it is not active, or else
	 * resumes existing animation thread.
	 */
	public final synchronized void wakeAnimation() {
		// Synchronized so notify holds the monitor that run waits on; the thread is created once
		// and then only resumed.
		if(animThread == null) {
			animThread = new Thread(this);
			animPaused = false;
			animThread.start();
		}
		else if(this.animPaused) {
			animPaused = false;
			notify();
		}
	}
	

	/**
	 * Requests the animation thread to suspend execution.
	 */
	public final void pauseAnimation() {
		// Only sets the flag; the thread parks after its next sleep.
		animPaused = true;
	}
	
	
	/**
	 * Forces the buffered graph to be redrawn.
	 */
	public final void markDirty() {
		// Forces the cached graph to be redrawn on the next unfocused paint.
		dirty = true;
		repaint();
	}
	
	
	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		// Ticks about every 25 ms, so a full 16-frame transition takes roughly 0.4 s.
		do {
			try {
				Thread.sleep(25);
				if(animPaused)
					synchronized(this) {
						while(this.animPaused)
							wait();
					}
			} catch (InterruptedException excp) {excp.printStackTrace();}
				
			synchronized(this) {
				// Linear blend by animFrame/16: frame 0 uses the fine steps, 16 the coarse, 8
				// halfway between.
				currentZoomStep = (fineZoomStep * (16 - animFrame) + zoomStep * animFrame) / 16.0;
				currentAnimStep = (fineAnimStep * (16 - animFrame) + zoomAnimStep * animFrame) / 16.0;
					
				animFrame += animDirection;
				// At either end the frame is clamped and the thread pauses until wakeAnimation.
				if(animFrame >= 16) {
					animFrame = 16;
					pauseAnimation();
				}
				if(animFrame <= 0) {
					animFrame = 0;
					mouseX = 0;
					cursorActive = false;
					pauseAnimation();
				}
			}
			
			// Each tick changes the warp, so the cached graph is redrawn.
			dirty = true;
			repaint();
		}
		while(true);
			
		
	}
	
	
	/* (non-Javadoc)
	 * @see java.awt.event.MouseWheelListener#mouseWheelMoved(java.awt.event.MouseWheelEvent)
	 */
	public void mouseWheelMoved(MouseWheelEvent e) {
		// Any wheel turn in unfocused mode first switches to focused mode.
		if(!focused) {
			focusToggle.setSelected(true);
			applyFocusMode();
		}
		int dir = e.getWheelRotation();
		// Turning toward smaller values at the slider's minimum leaves focused mode.
		if(dir < 0 && zoomSlider.getValue() == zoomSlider.getMinimum()) {
			focusToggle.setSelected(false);
			applyFocusMode();
			return;
		}
		// Changing the slider fires stateChanged, which updates zoomFactor; JSlider keeps the
		// value within 15–65.
		zoomSlider.setValue(zoomSlider.getValue() + dir);
	}


	/**
	 * Overridden by subclasses to choose how updateStats aggregates the selection.
	 */
	public int getMode() {
		return TrackGraphPanel.MODE_AVERAGE;
	}


}
