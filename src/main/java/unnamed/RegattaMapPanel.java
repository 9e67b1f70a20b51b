/*
 * Draws a zoomable, rotatable regatta map in a Swing panel and turns the session's layer lists
 * into painted overlays. Layer-list events (itemsAdded, itemsRemoved, itemsReset) create or drop a
 * helper object for each item, plus a Renderer kept in the index-ordered overlays list. drawFps
 * paints that list each frame together with the grid, the active tool, a north arrow and a speed
 * legend. Mouse events are turned into world coordinates through projection, scale and rotation.
 * They then either drive a press-and-hold zoom on a background thread or go to the Mode chosen by
 * onRouteData. Selection and playback changes recentre the view through a pan animator and can
 * turn the grid toward the wind or a followed track, and display toggles are read from and written
 * back to shared preferences.
 */
package unnamed;

import static unnamed.MainWindow.prefs;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.GeneralPath;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A Regatta map panel along with various subpanels.
 *
 */
public final class RegattaMapPanel extends FpsPanel implements MapLayerListener, ChangeListener, 
		ItemRangeListener, MouseWheelListener, MouseMotionListener, MouseListener, DataListener, Runnable, RangeListener {
	
	////////////////////////// Variables //////////////////////////

	/**
	 * Stores whether the map has any route overlays.
	 */
	private boolean hasRouteOverlay = false;

	/**
	 * List of listeners for the map panel.
	 */
	private ArrayList overlayListeners = new ArrayList();

	/**
	 * Default legend size for a map panel.
	 */
	private static final Dimension legendSize = new Dimension(300, 17);

	/**
	 * Settings dialog that shares routeModels; it is reset after track additions and after every
	 * removal so it matches the current tracks.
	 */
	private TrackViewSettingsDialog overlayPanel;

	/**
	 * Heading follow state: -1 none, 2 leader, 3 selection.
	 */
	public int followMode = 0;
	/**
	 * When true, updateHeading sets the heading to the negated wind direction.
	 */
	public boolean faceToWind;
	/**
	 * When true, selection updates turn the heading toward the followed track, and drawGrid keeps
	 * the grid fixed on the screen centre.
	 */
	public boolean faceFocus;
	/**
	 * Angle used by the screen/world transforms and the north arrow; it is changed through
	 * setRotation, which also refreshes the cached sine and cosine.
	 */
	private double rotation = 0.0;
	private double heading = 0.0;
	/**
	 * Cached so coordinate conversions avoid trig calls; they must stay in step with rotation,
	 * which setRotation ensures.
	 */
	public double cosRotation = Math.cos(rotation);
	public double sinRotation = Math.sin(rotation);
	/**
	 * Heading is the value handed to headingAnimator and is read directly by drawGrid to offset
	 * the grid lines.
	 */
	private double cosHeading = Math.cos(heading);
	private double sinHeading = Math.sin(heading);

	/**
	 * Copied from the controller's autoRefresh flag in refreshFromState.
	 */
	private boolean showLabels = true;

	/**
	 * Projection used to build per-item views and to turn world coordinates into cursor readouts;
	 * its label also keys the cached views stored on each track.
	 */
	public ProjectionBase dataSource;
	/**
	 * Display toggles loaded from preferences in the constructor; most have a setter that stores
	 * the new value under the same key and repaints.
	 */
	public boolean colorScale, grid, ortho, nameDisplay, centering, knotsDisplay,
			dopplerDisplay, distanceDisplay, angleDisplay, headingDisplay,
			elevationDisplay, slopeDisplay, heartDisplay, bigDisplay;

	public MapController mapState;
	public ArrayList overlays;

	/**
	 * World coordinates of the point shown at the panel centre; the zoom animation changes its x
	 * and y in place.
	 */
	public Position projection;
	/**
	 * Metres per pixel, as the scale label shows; larger values show more of the map.
	 */
	public double scale;
	/**
	 * Union of overlay bounds, used to centre the view and fit the scale.
	 */
	public BoundingBox bounds;

	public TrackModel session;
	public PlaybackClock timeModel;

	public LayerList waypointList;
	public LayerList virtualRunList;
	public LayerList trackList;
	public LayerList mapList;
	public LayerList stepList;

	/**
	 * Helper objects kept beside their overlays so the sync and remove methods can find them by
	 * the item they wrap.
	 */
	public ArrayList mapLayers;
	public ArrayList seriesLayers;
	public ArrayList virtualRunLayers;
	public ArrayList waypointLayers;
	/**
	 * Maps each Track to its TrackPainter; used for selection centring, heading lookups and
	 * refreshRoutes.
	 */
	public HashMap routeOverlays;
	/**
	 * One TrackDisplayState row per added route, shared with overlayPanel.
	 */
	public ArrayList routeModels;

	private JSlider scaleSlider;
	private JLabel scaleLabel;
	/**
	 * Tracks the view centres on when no contest leader applies; follow mode 3 stays on only while
	 * exactly one is selected.
	 */
	public ArrayList selectedRoutes;

	/**
	 * fineFormat is used for scales under 1 m/px and coarseFormat for the rest; both are
	 * configured in the static block below.
	 */
	private static NumberFormat fineFormat = NumberFormat.getNumberInstance();
	private static NumberFormat coarseFormat;

	private MapRotationAnimator headingAnimator = new MapRotationAnimator(this);
	private MapPanAnimator panAnimator = new MapPanAnimator(this);

	/**
	 * Geographic position under the mouse, refreshed by updateCursor.
	 */
	public GeoPoint cursorState;
	public Position cursorProjection;

	/**
	 * Current, previous and press-time pointer positions in pixels, with matching world positions
	 * on the next line; modes read these public fields when their callbacks fire.
	 */
	public int mouseX, mouseY, lastMouseX, lastMouseY, pressX, pressY;
	public double worldX, worldY, lastWorldX, lastWorldY, pressWorldX, pressWorldY;
	public boolean dragging = false;
	private CoordinateLabels readout;
	private AxisLabels statusSink;

	public boolean mouseInside = false;

	/**
	 * Scale and centre captured when a press-and-hold zoom starts; the zoom math is relative to
	 * them, and the zoom-out restores them exactly.
	 */
	private double zoomStartScale, startOriginX, startOriginY;

	/**
	 * True from the start of a press zoom until it has fully zoomed back out; while set, selection
	 * changes do not recentre the view.
	 */
	private boolean animating = false;
	/**
	 * Current magnification of the press zoom, from 1 at rest to 7 when fully zoomed in.
	 */
	public double zoomFactor = 1;

	/**
	 * Volatile because the animation thread reads it in its loop while the event thread changes
	 * it; while true the thread waits on this panel's monitor.
	 */
	private volatile boolean paused = true;
	private Thread animationThread;
	/**
	 * Animation position from 0 to 17; animationDirection is +1 while the button is held and -1
	 * after release.
	 */
	private int animationStep = 0;
	private int animationDirection;

	/**
	 * Taken from the controller's pointLimit in refreshFromState.
	 */
	private int labelWidth = 200;

	/**
	 * The session's contest; when centring is on, its leader takes priority over selectedRoutes.
	 */
	private TrackContest selectionModel;

	/**
	 * Tool that receives mouse callbacks and paints over the map; onRouteData picks it from the
	 * fields below.
	 */
	public Mode activeMode;
	public Mode routeMode, idleMode, headingMode, wakeMode,
			windMode, flowMode, vrunEditMode, trackMode, waypointMode, vrunMode, slotModeTwo,
			slotModeThree, slotModeZero, slotModeOne, mapMode, mapTrackMode, pointerMode,
			dragMode, zoomMode, panMode, measureMode, rulerMode, legendMode, courseMode, tideMode;

	static {
		// Two decimals suit sub-metre scales such as 0.45 m/px, and whole numbers suit larger
		// ones.
		fineFormat.setMaximumFractionDigits(2);
		coarseFormat = NumberFormat.getNumberInstance();
		coarseFormat.setMaximumFractionDigits(0);
	}

	//////////////////////// Constructor //////////////////////////

	/**
	 * Constructs a new regatta map panel with the given parameters.
	 * @param proj the projection between map and world coordinates
	 * @param view_ the render chain passed to the panel
	 * @param session_ the track model holding the layers
	 * @param timeModel_ the playback clock
	 * @param composite_ the mapState to use for the map
	 * @param readout_ receives the cursor coordinates on mouseover
	 * @param statusBar receives the cursor world position on mouseover
	 */
	public RegattaMapPanel(ProjectionBase proj, RenderChain view_,
						   TrackModel session_, PlaybackClock timeModel_, MapController composite_,
						   CoordinateLabels readout_, AxisLabels statusBar) {

		super(view_);
		// Each flag is read with a default that applies when the key has never been stored; the
		// setters further down write the same keys.
		centering = prefs.getBoolean("regattaEnableCentering", true);
		nameDisplay = prefs.getBoolean("isNameDisplay", true);
		colorScale = prefs.getBoolean("isColorScale", true);
		grid = prefs.getBoolean("grid", true);
		knotsDisplay = prefs.getBoolean("isKnotsDisplay", true);
		ortho = prefs.getBoolean("isOrtho", false);
		faceToWind = prefs.getBoolean("isFaceToWind", false);
		faceFocus = prefs.getBoolean("isFaceFocus", false);
		dopplerDisplay = prefs.getBoolean("isDopplerDisplay", false);
		prefs.getBoolean("isKMHDisplay", false);
		distanceDisplay = prefs.getBoolean("isDistanceDisplay", false);
		slopeDisplay = prefs.getBoolean("isSlopeDisplay", false);
		heartDisplay = prefs.getBoolean("isHeartDisplay", false);
		elevationDisplay = prefs.getBoolean("isElevationDisplay", false);
		angleDisplay = prefs.getBoolean("isAngleDisplay", false);
		headingDisplay = prefs.getBoolean("isHeadingDisplay", false);
		bigDisplay = prefs.getBoolean("isBigDisplay", false);

		dataSource = proj;
		session = session_;
		// Cached because updateSelection reads the contest leader on every time or selection
		// change.
		selectionModel = session.contest;
		timeModel = timeModel_;
		mapState = composite_;

		overlays = new ArrayList();
		routeOverlays = new HashMap();
		routeModels = new ArrayList();
		selectedRoutes = new ArrayList();
		mapLayers = new ArrayList();
		seriesLayers = new ArrayList();
		waypointLayers = new ArrayList();
		virtualRunLayers = new ArrayList();
		bounds = new BoundingBox();

		readout = readout_;
		statusSink = statusBar;

		// The handlers below convert each event to world coordinates before dispatching it.
		addMouseMotionListener(this);
		addMouseListener(this);
		addMouseWheelListener(this);

		cursorState = new GeoPoint();
		// Created from the projection so it has the projected point type that updateCursor later
		// fills in.
		cursorProjection = dataSource.unproject(cursorState);
		projection = new MeasurePoint();

		scale = 1;
		mapList = session.getLayer("map");
		stepList = session.getLayer("steps");

		// One tool instance per mode is built up front; onRouteData only switches which one is
		// active, so tool state survives mode changes.
		idleMode = new DefaultTool();
		routeMode = new BearingLayer(this, routeOverlays);
		mapMode = new MapMode(this, mapList);
		mapTrackMode = new MoveMapMarksTool(this, mapList);
		pointerMode = new CrosshairOverlay(this);
		dragMode = new TrackPointMover(this);
		zoomMode = new ZoomMode(this);
		panMode = new AngleMeasureTool(this);
		measureMode = new ZoneSelectTool(this);
		rulerMode = new SatelliteTooltip(this);
		legendMode = new OverlayListener(this);
		trackMode = new AddLineMarkTool(this);
		waypointMode = new ProximityMarkTool(this);
		vrunMode = new VirtualRunMode(this);
		slotModeTwo = new BuoyTool(this, 2);
		slotModeThree = new BuoyTool(this, 3);
		slotModeZero = new BuoyTool(this, 0);
		slotModeOne = new BuoyTool(this, 1);
		headingMode = new HeadingMode(this);
		wakeMode = new WakeMode(this);
		windMode = new WaypointTool(this);
		flowMode = new AddVirtualRunTool(this);
		vrunEditMode = new VirtualRunAdjuster(this, session.getLayer("virtualRun"));
		courseMode = new MapBoundsOverlay(this);
		tideMode = new OsmTileTool(this);

		// Starting in idleMode means a press on the map runs the built-in zoom until the
		// controller selects another mode.
		activeMode = idleMode;
		mapState.addTrackListener(this);
		mapState.addChangeListener(this);
		JPanel horizontalPanel = new JPanel();

		// Range 20 to 110, starting at 70. stateChanged maps a value v to a scale of 1.2 raised to
		// (111 - v - 40), so 70 gives 1.2 m/px and each step changes the scale by a factor of 1.2.
		scaleSlider = new JSlider(20, 110, 70);
		scaleSlider.setOpaque(false);
		scaleSlider.addChangeListener(this);
		scaleLabel = new JLabel("m/px");
		scaleLabel.setOpaque(false);
		scaleLabel.setPreferredSize(new Dimension(70, 20));
		scaleSlider.setPreferredSize(new Dimension(90, 15));
		horizontalPanel.setLayout(new FlowLayout());
		horizontalPanel.setOpaque(false);
		horizontalPanel.add(scaleSlider);
		horizontalPanel.add(scaleLabel);
		// The slider and label share one transparent FlowLayout panel placed through addControl;
		// the settings button goes at a second position.
		addControl(horizontalPanel, 0, 1);
		overlayPanel = new TrackViewSettingsDialog(this, routeModels);
		addControl(new TrackViewSettingsButton(overlayPanel), 2, 2);

		// Layer listeners are attached only after the overlay panel and every list exist, because
		// itemsAdded and itemsReset use them.
		trackList = session.getLayer("track");
		trackList.addListener(this);
		trackList.addChangeListener(this);
		mapList.addListener(this);
		stepList.addListener(this);

		// Time changes reach stateChanged, which refreshes the selection so centring follows
		// playback; range changes only repaint.
		timeModel.addChangeListener(this);
		timeModel.addRangeListener(this);

		waypointList = session.getLayer("waypoint");
		waypointList.addListener(this);
		virtualRunList = session.getLayer("virtualRun");
		virtualRunList.addListener(this);
		session.addChangeListener(this);

		this.mapState.addRepaintListener(this);
		this.mapState.speedColorsFrame.addChangeListener(this);
		// Wind changes reach stateChanged, which re-runs updateHeading.
		session.windModel.addChangeListener(this);
	}

	/**
	 * True while the pan animator is still moving toward a target set by centerOn.
	 */
	public final boolean isPanning() {
		if (!panAnimator.paused) {
			return true;
		}
		return false;
	}

	/**
	 * Copies five controller settings into panel fields and repaints; paint code reads the copies,
	 * so this must run after those controller values change.
	 */
	public final void refreshFromState() {
		labelWidth = mapState.pointLimit;
		zoomMin = mapState.pointSpacing;
		zoomMax = mapState.smoothing;
		zoomDefault = mapState.offset;
		showLabels = mapState.autoRefresh;
		repaint();
	}

	public final WindModel getWindModel() {
		return session.windModel;
	}

	public final boolean isNameDisplay() {
		return nameDisplay;
	}

	public final boolean isKnotsDisplay() {
		return knotsDisplay;
	}

	public final boolean isDopplerDisplay() {
		return dopplerDisplay;
	}

	public final boolean isDistanceDisplay() {
		return distanceDisplay;
	}

	/**
	 * Setters in this group update the field, persist it under the key the constructor reads, and
	 * repaint so the change shows at once.
	 */
	public final void setAngleDisplay(boolean value) {
		angleDisplay = value;
		prefs.putBoolean("isAngleDisplay", value);
		repaint();
	}

	public final boolean isAngleDisplay() {
		return angleDisplay;
	}

	public final boolean isHeadingDisplay() {
		return headingDisplay;
	}

	public final void setHeadingDisplay(boolean value) {
		headingDisplay = value;
		prefs.putBoolean("isHeadingDisplay", value);
		repaint();
	}

	public final boolean isElevationDisplay() {
		return elevationDisplay;
	}

	public final void setElevationDisplay(boolean value) {
		elevationDisplay = value;
		prefs.putBoolean("isElevationDisplay", value);
		repaint();
	}

	public final boolean isSlopeDisplay() {
		return slopeDisplay;
	}

	public final void setSlopeDisplay(boolean value) {
		slopeDisplay = value;
		prefs.putBoolean("isSlopeDisplay", value);
		repaint();
	}

	public final boolean isHeartDisplay() {
		return heartDisplay;
	}

	public final void setHeartDisplay(boolean value) {
		heartDisplay = value;
		prefs.putBoolean("isHeartDisplay", value);
		repaint();
	}

	public final void setNameDisplay(boolean value) {
		nameDisplay = value;
		prefs.putBoolean("isNameDisplay", value);
		repaint();
	}

	public final void setColorScale(boolean value) {
		colorScale = value;
		prefs.putBoolean("isColorScale", value);
		repaint();
	}

	public final void setGrid(boolean value) {
		grid = value;
		prefs.putBoolean("grid", value);
		repaint();
	}

	public final void setKnotsDisplay(boolean value) {
		knotsDisplay = value;
		prefs.putBoolean("isKnotsDisplay", value);
		repaint();
	}

	public final void setDopplerDisplay(boolean value) {
		dopplerDisplay = value;
		prefs.putBoolean("isDopplerDisplay", value);
		repaint();
	}

	/**
	 * Only the preference is written; no field of this panel holds this value.
	 */
	public final void setKmhDisplay(boolean value) {
		prefs.putBoolean("isKMHDisplay", value);
		repaint();
	}

	public final void setDistanceDisplay(boolean value) {
		distanceDisplay = value;
		prefs.putBoolean("isDistanceDisplay", value);
		repaint();
	}

	public final int getLabelWidth() {
		return labelWidth;
	}

	/**
	 * Switches the active tool to match the controller's 2D mode number, e.g. 5 selects zoomMode.
	 * The old tool is always deactivated first; a number outside 0 to 24 matches no case, so the
	 * same tool is activated again.
	 */
	public final void onRouteData(MapController state) {
		activeMode.deactivate();
		switch (state.getMode2D()) {
			case 0:
				activeMode = idleMode;
				break;
			case 1:
				activeMode = mapTrackMode;
				break;
			case 2:
				activeMode = mapMode;
				break;
			case 3:
				activeMode = pointerMode;
				break;
			case 4:
				activeMode = dragMode;
				break;
			case 5:
				activeMode = zoomMode;
				break;
			case 6:
				activeMode = panMode;
				break;
			case 7:
				activeMode = measureMode;
				break;
			case 8:
				activeMode = rulerMode;
				break;
			case 9:
				activeMode = legendMode;
				break;
			case 10:
				activeMode = trackMode;
				break;
			case 11:
				activeMode = waypointMode;
				break;
			case 12:
				activeMode = slotModeZero;
				break;
			case 13:
				activeMode = slotModeOne;
				break;
			case 14:
				activeMode = slotModeTwo;
				break;
			case 15:
				activeMode = slotModeThree;
				break;
			case 16:
				activeMode = headingMode;
				break;
			case 17:
				activeMode = wakeMode;
				break;
			case 18:
				activeMode = windMode;
				break;
			case 19:
				activeMode = flowMode;
				break;
			case 20:
				activeMode = vrunEditMode;
				break;
			case 21:
				activeMode = routeMode;
				break;
			case 22:
				activeMode = vrunMode;
				break;
			case 23:
				activeMode = courseMode;
				break;
			case 24:
				activeMode = tideMode;
		}
		activeMode.activate();
		repaint();
	}

	/**
	 * Inserts the overlay after every overlay whose index is less than or equal to its own,
	 * keeping overlays sorted by getIndex with ties in arrival order; indices [1, 3, 3, 5] and a
	 * new 3 give position 3. Paint order follows this list.
	 */
	private void addOverlay(Renderer overlay) {
		int staticOffset;
		for (staticOffset = 0; staticOffset < overlays.size()
				&& (((Renderer)overlays.get(staticOffset)).getIndex() <= overlay
						.getIndex()); staticOffset++)
			;
		overlays.add(staticOffset, overlay);

		// Before any track is shown, every bounded overlay frames the view; after that only tracks
		// do, so adding a map tile or mark does not re-zoom.
		if ((overlay.getBounds() != null)
				&& ((overlay instanceof TrackPainter) || !hasRouteOverlay)) {
			bounds.extend(overlay.getBounds());

			centerOn(new CenterMarker(
					(bounds.minX + bounds.maxX) / 2.0,
					(bounds.minY + bounds.maxY) / 2.0));
			fitScaleToView();
		}
		// The panel registers with each track painter for its notifications.
		if (overlay instanceof TrackPainter) {
			hasRouteOverlay = true;
			((TrackPainter)overlay).addListener(this);
		}
		repaint();
	}

	/**
	 * Rebuilds the bounds and reframes the view, unless routes are selected.
	 */
	private void refreshSelectionBounds() {
		recomputeBounds(true);
	}

	/**
	 * Rebuilds bounds from scratch using every overlay that reports bounds, so removed overlays
	 * stop counting. Recentring and rescaling happen only when requested and no route is selected,
	 * which leaves a selection-driven view in place.
	 */
	private void recomputeBounds(boolean resetScale) {
		bounds.reset();
		for (int index = 0; index < overlays.size(); index++) {
			BoundingBox overlayBounds = ((Renderer)overlays
					.get(index)).getBounds();
			if (overlayBounds != null) {
				bounds.extend(((Renderer)overlays.get(index)).getBounds());
			}
		}
		if ((resetScale) && (selectedRoutes.size() == 0)) {
			centerOn(new CenterMarker(
					(bounds.minX + bounds.maxX) / 2.0,
					(bounds.minY + bounds.maxY) / 2.0));
			fitScaleToView();
		}
	}

	/**
	 * Takes the larger of the two metres-per-pixel ratios so the whole bounds fit; bounds of 3000
	 * m by 1000 m in a 600 by 400 panel give max(5, 2.5) = 5 m/px. A panel not yet laid out has
	 * zero width, so 30 m/px is used instead.
	 */
	private void fitScaleToView() {
		Dimension viewSize = getSize();
		if (viewSize.getWidth() != 0.0) {
			setScale(Math.max(bounds.getWidth() / viewSize.getWidth(),
					bounds.getHeight() / viewSize.getHeight()));
		} else
			setScale(30.0);
	}

	/**
	 * Asks each track painter to erase points near the zone-selection tool; measureMode is cast
	 * because the constructor builds it as a ZoneSelectTool.
	 */
	public final void refreshRoutes() {
		Iterator iterator = (Iterator) routeOverlays
				.values().iterator();
		while (iterator.hasNext()) {
			TrackPainter overlay = (TrackPainter) iterator
					.next();
			overlay.eraseNearby((ZoneSelectTool) measureMode, this);
		}
	}

	/**
	 * Removes from stepList the mark of every enabled step helper; a copy of seriesLayers is
	 * iterated so the live list may change while the loop runs.
	 */
	public final void syncSteps() {
		Iterator it = ((ArrayList)seriesLayers.clone()).iterator();
		do {
			if (!it.hasNext()) break;
			Item sync = (Item)it.next();
			if (sync.enabled)
				stepList.removeItem(sync.mark);
		} while (true);
	}

	/**
	 * Same pattern for enabled waypoint trackers, removing their waypoints from waypointList.
	 */
	public final void syncWaypoints() {
		Iterator it = ((ArrayList)waypointLayers.clone()).iterator();
		do {
			if (!it.hasNext()) break;
			ProximityTracker sync = (ProximityTracker)it.next();
			if (sync.enabled)
				waypointList.removeItem(sync.waypoint);
		} while (true);
	}

	/**
	 * Same pattern for active virtual-run draggers, removing their runs from virtualRunList.
	 */
	public final void syncVirtualRuns() {
		Iterator it = ((ArrayList)virtualRunLayers.clone()).iterator();
		do {
			if (!it.hasNext()) break;
			HandleDragger sync = (HandleDragger)it.next();
			if (sync.active)
				virtualRunList.removeItem(sync.virtualRun);
		} while (true);
	}

	/**
	 * Picks a grid spacing in metres from the scale so lines stay a usable number of pixels apart,
	 * then converts it to pixels. Scale 5 m/px falls in the 4 to 10 band, giving 800 m and a step
	 * of 160 px; below 0.1 m/px the 10 m default stays.
	 */
	private void drawGrid(Graphics2D g) {
		g.setColor(Color.BLACK);
		double gridSize = 10;
		if (scale > 800) {
			gridSize = 200000;
		} else if (scale > 100) {
			gridSize = 20000;
		} else if (scale >= 30) {
			gridSize = 6000;
		} else if (scale >= 10) {
			gridSize = 2000;
		} else if (scale >= 4) {
			gridSize = 800;
		} else if (scale >= 2) {
			gridSize = 400;
		} else if (scale >= 1) {
			gridSize = 200;
		} else if (scale >= 0.45) {
			gridSize = 100;
		} else if (scale >= 0.1) {
			gridSize = 30;
		}
		Dimension viewSize = getSize();
		double gridStep = gridSize / scale;
		// The centre is rotated by the heading and divided by the scale to give a pixel position;
		// taking it modulo the step shifts the grid so the lines move with the map while panning.
		double px = projection.getX(), py = projection.getY();
		double rotatedX = px * cosHeading + py * sinHeading;
		double rotatedY = px * -sinHeading + py * cosHeading;
		double worldX = rotatedX / -scale;
		double worldY = rotatedY / scale;
		double offsetX = worldX % gridStep;
		double offsetY = worldY % gridStep;
		if (faceFocus) {
			offsetY = 0;
			offsetX = 0;
		}
		// Display mode sets the grid opacity, and mode 4 also draws in red; other values leave the
		// current composite.
		switch (mapState.displayMode) {
			case 0:
				g.setComposite(GraphStyles.COMPOSITE_OPAQUE);
				break;
			case 1:
				g.setComposite(GraphStyles.COMPOSITE_MEDIUM);
				break;
			case 2:
				g.setComposite(GraphStyles.COMPOSITE_LIGHT);
				break;
			case 3:
				g.setComposite(GraphStyles.COMPOSITE_FAINT);
				break;
			case 4:
				g.setComposite(GraphStyles.COMPOSITE_MEDIUM);
				g.setColor(Color.RED);
				break;
		}
		// Labels the spacing next to the central grid crossing.
		g.drawString("" + (int) gridSize + " meters",
				(int) (offsetX + 1 + viewSize.getWidth()
						/ 2.0), (int) (offsetY - 1 + viewSize
						.getHeight() / 2.0));
		// Lines are drawn outward from the centre in both directions, drawing i = 0 only once; the
		// (i - 1) test adds one line past the half-height so the offset never leaves an empty band
		// at the edge.
		for (int i = 0; ((i - 1) * gridStep) < viewSize
				.getHeight() / 2.0; i++) {
			g.draw(new java.awt.geom.Line2D.Double(0, offsetY
					+ viewSize.getHeight() / 2.0 + i * gridStep,
					viewSize.getWidth(), offsetY
							+ viewSize.getHeight() / 2.0 + i * gridStep));
			if (i != 0)
				g.draw(new java.awt.geom.Line2D.Double(0, offsetY
						+ viewSize.getHeight() / 2.0 - i * gridStep,
						viewSize.getWidth(), offsetY
								+ viewSize.getHeight() / 2.0 - i
								* gridStep));
		}
		for (int i = 0; ((i - 1) * gridStep) < viewSize.getWidth() / 2.0; i++) {
			g.draw(new java.awt.geom.Line2D.Double(
					offsetX + viewSize.getWidth() / 2.0 + i
							* gridStep, 0, offsetX
					+ viewSize.getWidth() / 2.0 + i * gridStep,
					viewSize.getHeight()));
			if (i != 0)
				g.draw(new java.awt.geom.Line2D.Double(
						offsetX + viewSize.getWidth() / 2.0 - i
								* gridStep, 0, offsetX
						+ viewSize.getWidth() / 2.0 - i * gridStep,
						viewSize.getHeight()));
		}
		// Restores full opacity for everything drawn after the grid.
		g.setComposite(GraphStyles.COMPOSITE_OPAQUE);
	}

	/**
	 * Paints overlays in list order, then the grid over them, the active tool, its name, the north
	 * arrow and, if enabled, the speed legend; when the panel is disabled, nothing is drawn after
	 * the base class call.
	 */
	public final void drawFps(Graphics2D g) {
		super.drawFps(g);
		if (enabled == false) {
			return;
		}

		Dimension viewSize = getSize();
		synchronized ("lock") {
			for (int index = 0; index < overlays.size(); index++) {
				((Renderer)overlays.get(index)).paint(g, viewSize,
						this, (ZoneSelectTool) measureMode);
			}
		}
		if (grid) {
			drawGrid(g);
		}
		activeMode.paint(g, viewSize, this);
		// Centres the tool name; drawing it light grey and then blue one pixel up and left gives a
		// shadowed label.
		int halfScreenWidth = width / 2 - g.getFontMetrics().stringWidth(activeMode.toString()) / 2;
		int fontHeight = g.getFontMetrics().getHeight();
		g.setColor(Color.LIGHT_GRAY);
		g.drawString(activeMode.toString(),
				halfScreenWidth, fontHeight);
		g.setColor(Color.BLUE);
		g.drawString(activeMode.toString(),
				halfScreenWidth - 1, fontHeight - 1);
		drawCursor(g);
		if (colorScale) {
			LegendPainter legend = mapState.speedColorsFrame.getSelectedBar();
			legend.paint(g, legendSize, 50, 30);
		}
	}

	/**
	 * Event ranges are inclusive, so start 2 and end 4 add three items. Each list has its own add
	 * method; for tracks the settings dialog is also reset, and with the autoMapping preference
	 * set the bounds and tiles are refreshed.
	 */
	public final void itemsAdded(RangeChangeEvent e) {
		if (e.getSource() == trackList) {
			for (int index = e.start; index <= e.end; index++)
				addRoute((Track) trackList.items.get(index));
			overlayPanel.resetPainter();
			if (prefs.getBoolean("autoMapping", false)) {
				refreshAutoMapping();
			}
		}
		
		if (e.getSource() == mapList) {
			for (int index = e.start; index <= e.end; index++)
				addMapItem((ImageOverlay) mapList.items.get(index));
		}
		
		if (e.getSource() == stepList) {
			for (int index = e.start; index <= e.end; index++)
				addStep((CourseMark) stepList.items.get(index));
		}
		
		if (e.getSource() == waypointList) {
			for (int index = e.start; index <= e.end; index++)
				addWaypoint((Waypoint) waypointList.items.get(index));
		}
		
		if (e.getSource() == virtualRunList) {
			for (int index = e.start; index <= e.end; index++)
				addVirtualRun((VirtualRunState) virtualRunList.items.get(index));
		}
	}

	/**
	 * Items are read from the list at the removed indices, so this relies on the event arriving
	 * while they are still present. The runtime type of each item picks the remove method; the
	 * dialog is reset and the view repainted whatever the source.
	 */
	public final void itemsRemoved(RangeChangeEvent e) {
		if ((e.getSource() instanceof LayerList)) {
			LayerList list = (LayerList) e.getSource();
			for (int i = e.start; i <= e.end; i++) {
				NamedItem route = (NamedItem) list.items.get(i);
				if ((route instanceof ImageOverlay)) {
					removeMapItem((ImageOverlay) route);
				}
				if ((route instanceof CourseMark)) {
					removeStep((CourseMark) route);
				}
				if ((route instanceof Track)) {
					removeRoute((Track) route);
				}
				if ((route instanceof Waypoint)) {
					removeWaypoint((Waypoint) route);
				}
				if ((route instanceof VirtualRunState)) {
					removeVirtualRun((VirtualRunState) route);
				}
			}
		}
		overlayPanel.resetPainter();
		repaint();
	}

	public final void itemsChanged(RangeChangeEvent e) {
		repaint();
	}

	/**
	 * These helpers turn a whole list into an inclusive range; an empty list gives end -1, so the
	 * loop does nothing.
	 */
	private void addRoutes(ArrayList routes) {
		addRouteRange(routes, 0, routes.size() - 1);
	}

	private void addRouteRange(ArrayList routes, int start, int end) {
		for (int i = start; i <= end; i++) {
			addRoute((Track) routes.get(i));
		}
	}

	private void addMapLayers(ArrayList maps) {
		addMapLayerRange(maps, 0, maps.size() - 1);
	}

	private void addMapLayerRange(ArrayList maps, int start, int end) {
		for (int i = start; i <= end; i++) {
			addMapItem((ImageOverlay) maps.get(i));
		}
	}

	private void addVirtualRuns(ArrayList waypoints) {
		addVirtualRunRange(waypoints, 0, waypoints.size() - 1);
	}

	private void addVirtualRunRange(ArrayList waypoints, int start, int end) {
		for (int i = start; i <= end; i++) {
			addVirtualRun((VirtualRunState) waypoints.get(i));
		}
	}

	private void addWaypoints(ArrayList waypoints) {
		addWaypointRange(waypoints, 0, waypoints.size() - 1);
	}

	private void addWaypointRange(ArrayList waypoints, int start, int end) {
		for (int i = start; i <= end; i++) {
			addWaypoint((Waypoint) waypoints.get(i));
		}
	}

	private void addSteps(ArrayList steps) {
		addStepRange(steps, 0, steps.size() - 1);
	}

	private void addStepRange(ArrayList steps, int start, int end) {
		for (int i = start; i <= end; i++) {
			addStep((CourseMark) steps.get(i));
		}
	}

	/**
	 * Wraps the track in this panel's projection.
	 */
	private ProjectedTrack createRouteView(Track route) {
		return new ProjectedTrack(dataSource, route);
	}

	private DraggableHandle createMapLayer(ImageOverlay map) {
		return new DraggableHandle(dataSource, map);
	}

	/**
	 * The projected view is cached on the track under the projection's label, so panels with the
	 * same label share it instead of reprojecting. A new painter is built on every call, but the
	 * track's "view_" property keeps only the first one.
	 */
	private void addRoute(Track route) {
		Object view = route.getProperty(getDataKey());

		if (view == null) {
			view = createRouteView(route);
			route.setProperty(getDataKey(), view);
		}
		TrackPainter overlay = new TrackPainter((ProjectedTrack) view,
				timeModel, this);

		Object data = route.getProperty("view_" + getDataKey());
		if (data == null)
			route.setProperty("view_" + getDataKey(), overlay);

		// The display row takes its stroke, colour bar and colouring flags from the controller as
		// they are when the track is added.
		TrackDisplayState row = new TrackDisplayState(route, mapState.launchStroke,
				mapState.speedColorsFrame, mapState.trackLaunching,
				mapState.colorSpeed);

		row.addChangeListener(this);
		row.addChangeListener(overlayPanel);
		overlay.displaySettings = row;

		routeOverlays.put(route, overlay);
		routeModels.add(row);

		addOverlay(overlay);
		// With the controller focused, new tracks join the selection, which recentres the view.
		if (mapState.focused) {
			addSelectedRoute(route);
		}
	}

	/**
	 * Finds the first overlay that wraps the track, notifies listeners, and drops the painter, its
	 * display rows and its selection entry; bounds are rebuilt even when nothing matched.
	 */
	private void removeRoute(Track route) {
		for (int i = 0; i < overlays.size(); i++) {
			Renderer overlay = (Renderer) overlays.get(i);
			if (overlay.getValue() == route) {
				notifyOverlayListeners(overlay);
				overlays.remove(overlay);
				routeOverlays.remove(route);
				for (int j = 0; j < routeModels.size(); j++) {
					TrackDisplayState model = (TrackDisplayState) routeModels.get(j);
					if (model.getTrack() == route)
						routeModels.remove(j);
				}
				removeSelectedRoute(route);
				break;
			}
		}
		refreshSelectionBounds();
	}

	/**
	 * Each map tile gets a handle kept in mapLayers and a MapLayerOverlay in the paint list; the
	 * waypoint and virtual-run add methods follow the same pattern.
	 */
	private void addMapItem(ImageOverlay mapTile) {
		DraggableHandle layer = createMapLayer(mapTile);
		layer.addChangeListenerAndNotify(this, false);
		mapLayers.add(layer);
		addOverlay(new MapLayerOverlay(layer, mapState, this));
	}

	private void addWaypoint(Waypoint waypoint) {
		ProximityTracker layer = new ProximityTracker(
				dataSource, waypoint);
		layer.addChangeListenerAndNotify(this, false);
		waypointLayers.add(layer);
		addOverlay(new WaypointPainter(layer));
	}

	/**
	 * Removes the first matching overlay, notifying listeners first, and then the first helper
	 * that wraps the same waypoint; matching is by object identity. The virtual-run, step and map
	 * removals work the same way.
	 */
	private void removeWaypoint(Waypoint route) {
		for (int i = 0; i < overlays.size(); i++) {
			Renderer overlay = (Renderer) overlays.get(i);
			if (overlay.getValue() == route) {
				notifyOverlayListeners(overlay);
				overlays.remove(overlay);
				break;
			}
		}
		for (int i = 0; i < waypointLayers.size(); i++) {
			ProximityTracker layer = (ProximityTracker) waypointLayers
					.get(i);
			if (layer.waypoint == route) {
				waypointLayers.remove(layer);
				break;
			}
		}
	}

	private void addVirtualRun(VirtualRunState path) {
		HandleDragger layer = new HandleDragger(
				dataSource, path);
		layer.addChangeListenerAndNotify(this, false);
		virtualRunLayers.add(layer);
		addOverlay(new RouteRenderer(layer, mapState, this));
	}

	private void removeVirtualRun(VirtualRunState path) {
		for (int i = 0; i < overlays.size(); i++) {
			Renderer overlay = (Renderer) overlays.get(i);
			if (overlay.getValue() == path) {
				notifyOverlayListeners(overlay);
				overlays.remove(overlay);
				break;
			}
		}
		for (int i = 0; i < virtualRunLayers.size(); i++) {
			HandleDragger layer = (HandleDragger) virtualRunLayers
					.get(i);
			if (layer.virtualRun == path) {
				virtualRunLayers.remove(layer);
				break;
			}
		}
	}

	/**
	 * Builds a helper and painter from the step's runtime type. The checks run in order and later
	 * matches overwrite earlier ones, so a step matching both DoorLine and Buoy gets the Buoy
	 * pair; EscapeZone is tested before ProximityPoint and excludes it.
	 */
	private void addStep(CourseMark step) {
		Item trackLayer = null;
		CalloutLabel trackOverlay = null;
		
		if (step instanceof DoorLine) {
			trackLayer = new DoorHandle(
					dataSource, (DoorLine) step);
			trackOverlay = new SegmentPainter(
					(DoorHandle) trackLayer);
		}
		
		if (step instanceof EscapeZone) {
			trackLayer = new CircleHandle(dataSource,
					(EscapeZone) step);
			trackOverlay = new EscapeZonePainter(
					(CircleHandle) trackLayer);
			
		} else if (step instanceof ProximityPoint) {
			trackLayer = new CircleHandle(dataSource,
					(ProximityPoint) step);
			trackOverlay = new ProximityPointPainter(
					(CircleHandle) trackLayer);
		}
		if (step instanceof Buoy) {
			trackLayer = new BuoyDragger(dataSource,
					(Buoy) step);
			trackOverlay = new BuoyPainter(
					(BuoyDragger) trackLayer);
		}
		
		
		// The panel listens to the step itself, not to its helper.
		step.addChangeListener(this);
		seriesLayers.add(trackLayer);
		addOverlay(trackOverlay);
	}

	private void removeStep(CourseMark path) {
		for (int i = 0; i < overlays.size(); i++) {
			Renderer overlay = (Renderer) overlays.get(i);
			if (overlay.getValue() == path) {
				notifyOverlayListeners(overlay);
				overlays.remove(overlay);
				break;
			}
		}
		for (int i = 0; i < seriesLayers.size(); i++) {
			Item trackLayer = (Item) seriesLayers.get(i);
			
			if (trackLayer.mark == path) {
				seriesLayers.remove(trackLayer);
				break;
			}
		}
	}

	private void removeMapItem(ImageOverlay route) {
		for (int i = 0; i < overlays.size(); i++) {
			Renderer overlay = (Renderer) overlays.get(i);
			if (overlay.getValue() == route) {
				notifyOverlayListeners(overlay);
				overlays.remove(overlay);
				break;
			}
		}
		for (int i = 0; i < mapLayers.size(); i++) {
			DraggableHandle layer = (DraggableHandle) mapLayers
					.get(i);
			if (layer.sprite == route) {
				mapLayers.remove(layer);
				break;
			}
		}
	}

	public final void itemsMoved(RangeChangeEvent e) {
	}

	/**
	 * A reset of a layer list re-adds every item in it through the same add methods; a reset from
	 * the colour bar only repaints.
	 */
	public final void itemsReset(RangeChangeEvent e) {
		if (e.getSource() == mapState.speedColorsFrame) {
			repaint();
		}
		if (e.getSource() == trackList) {
			addRoutes(trackList.items);
		}
		if (e.getSource() == mapList) {
			addMapLayers(mapList.items);
		}
		if (e.getSource() == stepList) {
			addSteps(stepList.items);
		}
		if (e.getSource() == waypointList) {
			addWaypoints(waypointList.items);
		}
		if (e.getSource() == virtualRunList) {
			addVirtualRuns(virtualRunList.items);
		}
	}

	/**
	 * Whole numbers from 1 m/px up, two decimals below; 12.7 shows "13 m/px" and 0.456 shows "0.46
	 * m/px".
	 */
	private void showScale(double scale) {
		scaleLabel.setText((scale >= 1.0 ? coarseFormat
				.format(scale) : fineFormat.format(scale))
				+ " m/px");
	}

	/**
	 * Reverse of the slider mapping: log base 1.2 of the scale plus 40, subtracted from the
	 * maximum, so 1 m/px gives 40 and a slider value of 70. When the value changes, JSlider
	 * notifies stateChanged, which sets scale from the slider.
	 */
	private void updateScaleSlider(double scale) {
		double logScale = 40 + Math.log(scale) / Math.log(1.2);
		showScale(scale);
		scaleSlider.setValue(scaleSlider.getMaximum() - (int) logScale);
	}

	public final void onWindChanged(ModelEvent event) {
	}

	// Public methods

	public final Position getProjection() {
		return projection;
	}

	public final double getScale() {
		return scale;
	}

	// Methods that set things

	private void setScale(double scale) {
		this.scale = scale;
		updateScaleSlider(scale);
		activeMode.onScaleChanged();
	}

	/**
	 * Facing the wind sets the heading to the negated wind direction. Otherwise the heading
	 * returns to zero only in modes -1 and 0, so a heading set while following a track is kept.
	 */
	private void updateHeading() {
		if (faceToWind) {
			setHeading(-session.windModel.direction);
		} else {
			if (followMode == -1 || followMode == 0) {
				setHeading(0.0);
			}
		}
		repaint();
	}

	/**
	 * Handles several sources. Wind changes update the heading; time changes refresh the selection
	 * and return early, since updateSelection repaints; slider changes set scale and notify the
	 * active tool.
	 */
	public final void stateChanged(ChangeEvent event) {
		if (event.getSource() == session.windModel) {
			updateHeading();
		}
		if (event.getSource() == timeModel) {
			refreshSelection();
			return;
		}
		if (event.getSource() == scaleSlider) {
			// Value 71 gives 1.2^0 = 1 m/px; value 20 gives 1.2^51.
			scale = Math.pow(1.2, (scaleSlider.getMaximum() + 1 - scaleSlider
					.getValue()) - 40);
			activeMode.onScaleChanged();
			showScale(scale);
		}

		repaint();
	}

	// Switch selection to new routes

	public final void addSelectedRoute(Track route) {
		// Adding or removing a selected route reruns the centring and heading logic at once.
		selectedRoutes.add(route);
		updateSelection();
	}

	/**
	 * Only empties the list; no recentring follows.
	 */
	public final void clearSelectedRoutes() {
		selectedRoutes.clear();
	}

	public final void removeSelectedRoute(Track route) {
		selectedRoutes.remove(route);
		updateSelection();
	}

	/**
	 * Follow mode 3 needs exactly one selected route, so any other count drops to -1. Centring is
	 * skipped during a press zoom or a pointer-mode drag. When centring is on and the leader has a
	 * painter, the view centres on the leader; otherwise it centres on the mean of the selected
	 * routes. With faceFocus, a track heading of h degrees gives -π/2 - h radians, so 90° gives
	 * -π.
	 */
	private void updateSelection() {
		if (followMode == 3 && selectedRoutes.size() != 1) {
			followMode = -1;
		}
		if (!animating && !(activeMode == pointerMode && dragging)) {
			if ((selectionModel.leader != null) && centering) {
				TrackPainter painter = (TrackPainter) routeOverlays
						.get(selectionModel.leader);
				if (painter != null) {
					centerOn(new TrackCursorPoint(
							this, selectionModel.leader));
					if (faceFocus) {
						setHeading(-Math.PI / 2
								- Math.toRadians(painter
										.sampleAt(painter.currentIndex).heading));
						followMode = 2;
					}
				}
			} else if (selectedRoutes.size() > 0) {
				if (faceFocus) {
					// Uses the painter of the first selected route, looked up in routeOverlays.
					TrackPainter painter = (TrackPainter) routeOverlays
							.get(selectedRoutes.get(0));
					followMode = 3;
					setHeading(-Math.PI / 2
							- Math.toRadians(painter
									.sampleAt(painter.currentIndex).heading));
				}
				centerOn(new MeanCursorPoint(
						this, selectedRoutes));
			}
			// With no followed track, the heading falls back to the wind or to zero.
			if (followMode == -1) {
				updateHeading();
			}
		}
		repaint();
	}

	private void refreshSelection() {
		updateSelection();
	}

	/**
	 * The projection's label names the per-track cache properties.
	 */
	private String getDataKey() {
		return dataSource.getLabel();
	}

	// Mouse interface

	private void updateMousePosition(MouseEvent e) {
		// Each mouse handler calls this first so the modes see the pixel and world positions of
		// the current event.
		mouseX = e.getX();
		mouseY = e.getY();
		worldX = toWorldX(mouseX, mouseY);
		worldY = toWorldY(mouseX, mouseY);
	}

	public final void mouseMoved(MouseEvent e) {
		updateMousePosition(e);
		updateCursor();
		activeMode.onMouseMoved();
	}

	private void updateCursor() {
		// For UTM, the cursor point takes the projection's zone before it is filled, and
		// dataSource is cast to UtmProjection for it. The geographic position goes to the readout
		// and the world position to the status bar.
		if ((cursorProjection instanceof UtmPoint)) {
			((UtmPoint) cursorProjection)
					.setZone(((UtmProjection) dataSource).zone);
		}
		cursorState.copyFrom(dataSource.translate(worldX, worldY, 0.0));

		cursorProjection.setCoordinates(worldX, worldY, 0.0);

		readout.showCoordinates(cursorState.x, cursorState.y);
		statusSink.showCoordinates(worldX, worldY);
	}

	public final void mouseClicked(MouseEvent e) {
	}

	public final void mouseEntered(MouseEvent e) {
		mouseInside = true;
	}

	public final void mouseExited(MouseEvent e) {
		// Leaving the panel clears both readouts.
		mouseInside = false;
		readout.clear();
		statusSink.clear();
		repaint();
	}

	public final void mousePressed(MouseEvent e) {
		// Records the press point in pixels and world units. In idle mode a press sets the zoom to
		// run inward; the start scale and centre are captured only while the thread is paused, so
		// a press during a running animation reuses the earlier start values.
		updateMousePosition(e);
		pressWorldX = worldX;
		pressWorldY = worldY;
		pressX = mouseX;
		pressY = mouseY;
		if (activeMode == idleMode) {
			animationDirection = 1;
			if (paused) {
				animating = true;
				zoomStartScale = scale;
				startOriginX = projection.x;
				startOriginY = projection.y;
				startAnimation();
			}
		} else {
			activeMode.onMousePressed();
		}
	}

	public final void mouseReleased(MouseEvent e) {
		// Release turns the idle zoom back toward step 0, where run restores the captured view.
		dragging = false;
		if (activeMode == idleMode) {
			animationDirection = -1;
			if (paused) {
				startAnimation();
			}
		} else {
			activeMode.onMouseReleased();
		}
	}

	public final void mouseDragged(MouseEvent e) {
		// Previous positions are saved before the update so modes receive the drag delta in world
		// units. In idle mode the held zoom is recomputed around the new pointer, so dragging
		// moves the magnified spot.
		dragging = true;
		lastMouseX = mouseX;
		lastMouseY = mouseY;
		lastWorldX = worldX;
		lastWorldY = worldY;
		updateMousePosition(e);
		updateCursor();
		if (activeMode == idleMode) { // Is not in a mode, we can zoom
			updateZoomAnimation();
		} else {
			activeMode.onMouseDragged(worldX - lastWorldX, worldY
					- lastWorldY);
		}
	}

	private void updateZoomAnimation() {
		// Divides the start scale by zoomFactor and moves the centre so the world point u under
		// the pointer, taken from the start view, stays under it: centre = (start + u (f - 1)) /
		// f. With f = 2, start 0 and u = 100 the centre becomes 50, and the halved scale maps the
		// same pointer offset back to 100.
		scale = zoomStartScale / zoomFactor;
		double ux = toAnimatedWorldX(mouseX, mouseY);
		double uy = toAnimatedWorldY(mouseX, mouseY);
		projection.x = (startOriginX + ux * (zoomFactor - 1)) / zoomFactor;
		projection.y = (startOriginY + uy * (zoomFactor - 1)) / zoomFactor;
		repaint();
	}

	// Coordinate computations

	public final int toScreenX(double x, double y) {
		// Reverse of toWorldX and toWorldY up to integer truncation: the world offset from the
		// centre is rotated, divided by scale and shifted to the panel centre; the unrotated case
		// skips the trig. Screen y grows downward, so toScreenY subtracts.
		if (rotation == 0.0) {
			return (int) ((x - projection.x) / scale + getSize()
					.getWidth() / 2.0);
		}
		return (int) (((x - projection.x) * cosRotation + (y - projection.y)
				* sinRotation)
				/ scale + getSize().getWidth() / 2.0);
	}

	public final int toScreenY(double x, double y) {
		if (rotation == 0.0) {
			return (int) (getSize().getHeight() / 2.0 - (y - projection.y)
					/ scale);
		}
		return (int) (getSize().getHeight() / 2.0 - ((y - projection.y)
				* cosRotation + (x - projection.x) * -sinRotation)
				/ scale);
	}

	private double toWorldX(int x, int y) {
		// Pixel offset from the panel centre, rotated and multiplied by scale, then added to the
		// centre; with no rotation, scale 2 and an 800-pixel-wide panel, x = 500 gives
		// projection.x + 200.
		return projection.x
				+ scale
				* ((x - getSize().getWidth() / 2.0) * cosRotation + (y - getSize()
						.getHeight() / 2.0) * sinRotation);
	}

	private double toWorldY(int x, int y) {
		return projection.y
				+ scale
				* ((x - getSize().getWidth() / 2.0) * sinRotation + (-y + getSize()
						.getHeight() / 2.0) * cosRotation);
	}

	// Mouse zoom interface

	private double toAnimatedWorldX(int x, int y) {
		// Same mapping as toWorldX but based on the view captured when the press zoom began, so
		// the anchor point does not drift while scale changes.
		return startOriginX
				+ zoomStartScale
				* ((x - getSize().getWidth() / 2.0) * cosRotation + (y - getSize()
						.getHeight() / 2.0) * sinRotation);
	}

	private double toAnimatedWorldY(int x, int y) {
		return startOriginY
				+ zoomStartScale
				* ((x - getSize().getWidth() / 2.0) * sinRotation + (-y + getSize()
						.getHeight() / 2.0) * cosRotation);
	}

	private synchronized void startAnimation() {
		// Creates the thread on first use; later calls wake it by clearing paused and notifying
		// this panel's monitor, on which run waits. notify needs that monitor held, hence
		// synchronized.
		if (animationThread == null) {
			animationThread = new Thread(this);
			paused = false;
			animationThread.start();
		} else if (paused) {
			paused = false;
			notify();
		}
	}

	private void resumeAnimation() {
		// Setting paused makes the thread block on its next pass.
		paused = true;
	}

	public final void run() {
		// Loops for the life of the thread: about every 30 ms, unless paused, it steps by
		// animationDirection, interpolates zoomFactor and applies it. At step 17 it holds full
		// zoom; at step 0 it restores the captured centre and scale, clears animating and pauses.
		// An interruption is printed and the loop carries on.
		do {
			try {
				Thread.sleep(30);
				if (paused) {
					synchronized (this) {
						while (paused)
							wait();
					}
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// After this step, step 8 gives zoomFactor (1·9 + 7·8) / 17 ≈ 3.82.
			animationStep += animationDirection;
			// Zoom factor goes from 1 to 7 over 17 steps
			zoomFactor = (1 * (17 - animationStep)
					+ 7.0 * animationStep)
					/ 17.0;
			updateZoomAnimation();
			// Clamping keeps the step within 0 to 17 if a further pass runs before the thread
			// blocks.
			if (animationStep >= 17) {
				animationStep = 17;
				resumeAnimation();
			}
			if (animationStep <= 0) {
				animationStep = 0;
				projection.x = startOriginX;
				projection.y = startOriginY;
				animating = false;
				scale = zoomStartScale;
				resumeAnimation();
			}
			repaint();
		} while (true);
	}

	public final void onRangeChanged(PlaybackClock source) {
		repaint();
	}

	public final void onChanged() {
		repaint();
	}

	public final void setCentering(boolean centering) {
		// Stored without repainting or recentring; it applies from the next selection update.
		this.centering = centering;
		prefs.putBoolean("regattaEnableCentering", this.centering);
	}

	public final int getSessionStep() {
		return session.mode;
	}

	public final void setBigDisplay(boolean value) {
		prefs.putBoolean("isBigDisplay", value);
		bigDisplay = value;
		repaint();
	}

	public final boolean isBigDisplay() {
		return bigDisplay;
	}

	public final boolean isOrtho() {
		return ortho;
	}

	public final void setOrtho(boolean value) {
		ortho = value;
		prefs.putBoolean("isOrtho", ortho);
		repaint();
	}

	public final double getRotation() {
		return rotation;
	}

	/**
	 * Set from the map controller in refreshFromState.
	 */
	private double zoomMin = 10.0;

	/**
	 * Set from the map controller in refreshFromState.
	 */
	private double zoomMax = 4.0;

	/**
	 * Set from the map controller in refreshFromState.
	 */
	private double zoomDefault = 2.0;

	public final double getZoomMin() {
		return zoomMin;
	}

	public final double getZoomMax() {
		return zoomMax;
	}

	public final double getZoomDefault() {
		return zoomDefault;
	}

	public final boolean isShowLabels() {
		return showLabels;
	}

	private synchronized void setRotation(double rotation) {
		// Updates the angle together with its cached sine and cosine, which every transform reads.
		this.rotation = rotation;
		cosRotation = Math.cos(this.rotation);
		sinRotation = Math.sin(this.rotation);
		repaint();
	}

	private void setHeading(double rotation) {
		// Updates the grid heading at once and gives the same value to headingAnimator as its
		// target; the view rotation itself changes only through setRotation.
		this.heading = rotation;
		cosHeading = Math.cos(this.heading);
		sinHeading = Math.sin(this.heading);
		headingAnimator.setTarget(rotation);
	}

	/**
	 * @return cosine of the current map rotation.
	 */
	public final double getCosRotation() {
		return cosRotation;
	}

	/**
	 * @return sine of the current map rotation.
	 */
	public final double getSinRotation() {
		return sinRotation;
	}

	public final void setFaceToWind(boolean value) {
		// Turning it on applies the wind heading only when no track is followed (modes 2 and 3);
		// turning it off, or turning it on while following, resets the heading to zero.
		faceToWind = value;
		if (value && followMode != 3 && followMode != 2) {
			updateHeading();
		} else {
			setHeading(0.0);
			repaint();
		}
		prefs.putBoolean("isFaceToWind", value);
	}

	public final void setFaceFocus(boolean value) {
		// Turning it off drops follow mode to -1, so the selection update falls back to the wind
		// or zero heading.
		faceFocus = value;
		if (!faceFocus) {
			followMode = -1;
		}
		updateSelection();
		prefs.putBoolean("isFaceFocus", faceFocus);
		repaint();
	}

	public final void mouseWheelMoved(MouseWheelEvent e) {
		// Each wheel notch moves the slider by one, which through stateChanged changes the scale
		// by a factor of 1.2; a rotation of +1 raises the value and divides the scale by 1.2. The
		// slider keeps values within 20 to 110.
		int value = e.getWheelRotation();
		scaleSlider.setValue(scaleSlider.getValue() + value);
	}

	public final void refreshAutoMapping() {
		// Only with the autoMapping preference set: reframes on all overlays and asks the
		// controller to load tiles.
		if (!prefs.getBoolean("autoMapping", false)) {
			return;
		}
		refreshSelectionBounds();
		mapState.loadTestTiles();
	}

	public final void centerOn(ViewTarget target) {
		// Recentring is animated: the target goes to the pan animator instead of being written
		// into projection.
		panAnimator.moveTo(target);
	}

	private void drawCursor(Graphics2D g2) {
		// Draws a rotating arrow centred at (23, 60) px. Its tip is 19 px along the rotated axis,
		// its tail corners 18 px the other way and 9 px to each side, with a notch 6 px back; it
		// is filled with half-transparent black inside a black outline.
		GeneralPath p = new GeneralPath();
		double centerX = 23, centerY = 60;
		double cosRotation = this.cosRotation;
		double sinRotation = -this.sinRotation;
		double pjx1 = -cosRotation * 9, pjy1 = sinRotation * 9;
		double pjx3 = cosRotation * 9, pjy3 = sinRotation * -9;
		double long1x = centerX - sinRotation * 19, long1y = centerY
				- cosRotation * 19;
		double long2x = centerX + sinRotation * 18, long2y = centerY
				+ cosRotation * 18;
		double short1x = centerX + sinRotation * 6, short1y = centerY
				+ cosRotation * 6;
		double short2x = long2x + pjx1, short2y = long2y + pjy1;
		double short3x = long2x + pjx3, short3y = long2y + pjy3;
		p.moveTo((float) long1x, (float) long1y);
		p.lineTo((float) short2x, (float) short2y);
		p.lineTo((float) short1x, (float) short1y);
		p.lineTo((float) short3x, (float) short3y);
		p.closePath();
		g2.setColor(Color.BLACK);
		g2.setStroke(GraphStyles.mediumStroke);
		g2.setColor(Color.BLACK);
		g2.draw(p);
		g2.setColor(new Color(0, 0, 0, 125));
		g2.fill(p);
	}

	public final MapController getMapState() {
		return mapState;
	}

	public final void addOverlayListener(OverlayListener listener) {
		// notifyOverlayListeners calls these before an overlay leaves the list.
		overlayListeners.add(listener);
	}

	private void notifyOverlayListeners(Renderer overlay) {
		for (int i = 0; i < overlayListeners.size(); i++) {
			((OverlayListener) overlayListeners.get(i))
					.onOverlayRemoved(overlay);
		}
	}

	public static void rotateTo(RegattaMapPanel element, double rotation) {
		// Static entry that lets code holding a panel call the private setRotation.
		element.setRotation(rotation);
	}
}
