package unnamed;

import com.beldetec.core.gui.GUIApplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.AbstractButton;
import javax.swing.JComponent;

/**
 * Controller for the track views.
 *
 * MapController holds the shared state and wiring, including:
 *
 * <ul>
 *   <li>The {@link TrackModel} context and the {@link PlaybackClock}</li>
 *   <li>Track readers and the listeners they feed</li>
 *   <li>Writers and exporters</li>
 *   <li>The view layout ({@link ViewPanel}) and renderer selection</li>
 *   <li>Speed unit, map type and map size preferences</li>
 *   <li>Map imagery loading (Google Static Maps and OpenStreetMap tiles)</li>
 * </ul>
 *
 * <p><strong>Threading note:</strong> The map loading methods start one thread per tile,
 * each of which creates a {@link ImageOverlay} and adds it to the context.</p>
 */
public final class MapController extends StateNotifier implements ActionListener, ItemRangeListener, TrackObserver {

    // --- OSM tile cache (simple “don’t reload the same tiles” guard) ---

    /** Previous computed OSM tile mins/max (used to avoid redundant downloads). */
    private int previousXt1 = -1;
    /**
     * A -1 in previousXt1 means no tile range has been loaded yet; the skip test in loadTestTiles
     * checks only that field.
     */
    private int previousYt1 = -1;
    private int previousXt2 = -1;
    private int previousYt2 = -1;

    // --- Shared config / defaults ---
    /** Maximum number of tiles loaded at once. */
    public static int maxTiles;

    /** Google static map spans (degrees) for the four “size” options. */
    public static double googleSize1Span;
    public static double googleSize2Span;
    public static double googleSize3Span;
    public static double googleSize4Span;

    /** OSM zoom levels for the eight “size” options (higher zoom = more detail). */
    public static int osmSize1Zoom;
    public static int osmSize2Zoom;
    public static int osmSize3Zoom;
    public static int osmSize4Zoom;
    public static int osmSize5Zoom;
    public static int osmSize6Zoom;
    public static int osmSize7Zoom;
    public static int osmSize8Zoom;

    /** Currently selected Google span (degrees). */
    public double googleSpan;

    /** Currently selected OSM zoom. */
    private int osmZoom;

    /** Google Maps types used by the Static Maps API. */
    public static String typeRoadmap;
    public static String typeSatellite;
    public static String typeTerrain;
    public static String typeHybrid;

    /** Current Google type selection. */
    public String googleMapType;

    /** Speed conversion factor (base is m/s). */
    public double speedUnitFactor;

    // --- Core model / services ---
    public TrackModel context;
    public PlaybackClock settings;
    public ViewPanel viewPanel;

    // --- Track/regatta IO and export utilities ---
    public XmlTrackLoader xmlTrackLoader;

    public GpxReader gpxReader;
    public GpxReader gpxReaderLenient;
    public SirfReader sirfReader;
    public BinaryTrackReader binaryTrackReader;
    public NmeaReader nmeaReader;
    public DataFileReader dataFileReader;

    public GpxWriter gpxWriter;
    public GpxWriter tracksWriter;
    public GpxWriter waypointsWriter;

    public RegattaWriter regattaWriterWithSteps;
    public RegattaWriter regattaWriter;

    public RegattaLoader gpxLoader;
    public MapOverlayLoader mapOverlayLoader;
    public HtmlExporter htmlExporter;
    public VirtualRunLoader virtualRunLoader;
    public VirtualRunXmlWriter virtualRunXmlWriter;

    /** Named “layer chains” (renderers) available in the UI. */
    public HashMap layers;

    /** Current 2D rendering mode id (persisted). */
    private int mode2D;

    /** Speed colors frame (null until set). */
    public SpeedColorsFrame speedColorsFrame;

    // --- Prefs-backed indices ---
    public int launchStroke;
    public int trackLaunching;
    /** Colour the launched tracks by speed (pref launchColorSpeed). */
    public boolean colorSpeed;
    /** Launch the tracks focused (pref launchFocused). */
    public boolean focused;

    public boolean pendingRefresh;
    public boolean loaded;

    // --- Listener lists ---
    private ArrayList trackListeners;
    private ArrayList repaintListeners;

    /** Maximum number of points displayed on the 2D track (when limiting is enabled). */
    public int pointLimit;

    // --- Map slider / mode state ---
    private LayerList trackModel;

    public int displayMode;
    public double pointSpacing;
    public double smoothing;
    public double offset;
    public boolean autoRefresh;

    /** Tracks currently present in the track layer. */
    private ArrayList selectedTracks;

    /** Global flag set by the constructor parameter. */
    public static boolean debugMode;

    /**
     * Static initializer: default configuration values + Google Map type constants.
     */
    static {
        // Google static map spans (deg)
        googleSize1Span = .0125D;
        googleSize2Span = .025D;
        googleSize3Span = .05D;
        googleSize4Span = .1D;

        // OSM zoom defaults (sizes 1..8 => zoom 18..11)
        osmSize1Zoom = 18;
        osmSize2Zoom = 17;
        osmSize3Zoom = 16;
        osmSize4Zoom = 15;
        osmSize5Zoom = 14;
        osmSize6Zoom = 13;
        osmSize7Zoom = 12;
        osmSize8Zoom = 11;

        // Tile cap per load
        maxTiles = 150;

        // Google Static Maps supported types
        typeRoadmap = "roadmap";
        typeSatellite = "satellite";
        typeTerrain = "terrain";
        typeHybrid = "hybrid";

        debugMode = true;
    }

    /**
     * Constructs and wires the core MapController instance.
     *
     * <p>This:
     * <ul>
     *   <li>Creates all reader/writer/exporter helpers</li>
     *   <li>Registers listeners on the readers</li>
     *   <li>Loads prefs defaults used by rendering and point handling</li>
     *   <li>Grabs the track layer and starts listening to it</li>
     * </ul>
     * </p>
     */
    public MapController(TrackModel trackModel, PlaybackClock clock, boolean debug) {
        // Defaults / state initialization
        googleSpan = googleSize2Span;
        osmZoom = osmSize3Zoom;
        googleMapType = typeSatellite;
        // 1 m/s is 1.9438444924406046 knots. This literal must match the one in setSpeedUnit and
        // getSpeedUnitLabel, because the label lookup compares doubles exactly.
        speedUnitFactor = 1.9438444924406046D; // knots (default)
        // Stays -1 only until setMode2D runs at the end of this constructor.
        mode2D = -1;

        speedColorsFrame = null;
        launchStroke = 0;
        trackLaunching = 0;
        pendingRefresh = false;
        loaded = false;

        // Placeholder until the numberOfPointsTrack pref is read below.
        pointLimit = 200;
        displayMode = 2;
        pointSpacing = 10D;
        smoothing = 5D;
        offset = 0D;
        autoRefresh = true;

        selectedTracks = new ArrayList();

        // Hook core associations
        context = trackModel;
        settings = clock;
        // debugMode is static, so each new controller overwrites it for every instance and for
        // static callers.
        debugMode = debug;

        // Readers / writers
        xmlTrackLoader = new XmlTrackLoader();

        gpxReader = new GpxReader();
        // The lenient reader reports through a TrackModelHolder, not through the track and
        // annotation listeners the other readers use.
        gpxReaderLenient = new GpxReader(false, true);

        sirfReader = new SirfReader();
        dataFileReader = new DataFileReader();
        binaryTrackReader = new BinaryTrackReader();
        nmeaReader = new NmeaReader();

        // Register listeners on the readers
        final TrackListener trackListener = new TrackListener(trackModel);
        final TrackModelHolder modelHolder = new TrackModelHolder(trackModel);
        final StepSink stepSink = new StepSink(trackModel);

        gpxReader.addTrackListener(trackListener);
        gpxReader.addAnnotationListener(stepSink);

        xmlTrackLoader.addTrackListener(trackListener);
        gpxReaderLenient.addModelHolder(modelHolder);

        sirfReader.addTrackListener(trackListener);
        dataFileReader.addTrackListener(trackListener);
        binaryTrackReader.addTrackListener(trackListener);
        nmeaReader.addTrackListener(trackListener);

        // Writers/exporters
        gpxWriter = new GpxWriter(trackModel, true, true);
        tracksWriter = new GpxWriter(trackModel, true, false);
        waypointsWriter = new GpxWriter(trackModel, false, true);

        mapOverlayLoader = new MapOverlayLoader(trackModel, trackModel);
        htmlExporter = new HtmlExporter(trackModel);

        regattaWriterWithSteps = new RegattaWriter(trackModel, true);
        gpxLoader = new RegattaLoader(trackModel, this);
        regattaWriter = new RegattaWriter(trackModel, false);

        virtualRunLoader = new VirtualRunLoader(trackModel);
        virtualRunXmlWriter = new VirtualRunXmlWriter(trackModel);

        // Listener collections
        trackListeners = new ArrayList();
        repaintListeners = new ArrayList();

        // Load prefs
        launchStroke = MainWindow.prefs.getInt("launchStroke", 0);
        trackLaunching = MainWindow.prefs.getInt("option2DTrackLaunching", 1);
        pointLimit = MainWindow.prefs.getInt("numberOfPointsTrack", 200);

        // Hook into track layer changes
        this.trackModel = trackModel.getLayer("track");
        this.trackModel.addListener(this);

        // Choose the default 2D mode from preferences
        setMode2D(MainWindow.prefs.getInt("prefMode2D", 9));
    }

    // ===== Track point rendering / pipeline controls =====

    /** Sets point spacing and triggers a repaint. */
    public final void setPointSpacing(double pointSpacing1) {
        pointSpacing = pointSpacing1;
        repaintAll();
    }

    /** Sets the smoothing parameter and triggers a repaint. */
    public final void setSmoothing(double smoothing1) {
        smoothing = smoothing1;
        repaintAll();
    }

    /** Sets the offset and triggers a repaint. */
    public final void setOffset(double offset1) {
        offset = offset1;
        repaintAll();
    }

    /** Sets rendering mode and refreshes the map. */
    public final void setDisplayMode(int displayMode1) {
        // Unlike the other setters, this also fires a state change, so change listeners see new
        // display modes.
        displayMode = displayMode1;
        refreshMap();
    }

    /** Enables/disables auto-refresh behavior in the map UI. */
    public final void setAutoRefresh(boolean autoRefresh1) {
        autoRefresh = autoRefresh1;
        repaintAll();
    }

    /** Sets the 2D point limit and triggers a repaint. */
    public final void setPointLimit(int limit) {
        pointLimit = limit;
        repaintAll();
    }

    // ===== Repaint listener coordination (MapController -> RegattaMapPanel) =====

    /**
     * Adds a {@link RegattaMapPanel} to the local repaint broadcast list and triggers an immediate refresh.
     *
     * <p>This list is what {@link #repaintAll()} iterates.</p>
     */
    public final void addRepaintListener(JComponent panel) {
        // Refreshed at once, so a newly added view shows the current state without waiting for the
        // next broadcast.
        repaintListeners.add(panel);
        refreshPanel(panel);
    }

    /** Broadcasts a repaint/refresh to all registered {@link RegattaMapPanel} instances. */
    public final void repaintAll() {
        // Views refresh in registration order, on the calling thread.
        for (int i = 0; i < repaintListeners.size(); i++) {
            refreshPanel((JComponent) repaintListeners.get(i));
        }
    }

    /** A map panel re-reads the controller state; any other view (graphs) repaints. */
    private static void refreshPanel(JComponent panel) {
        if (panel instanceof RegattaMapPanel) ((RegattaMapPanel) panel).refreshFromState();
        else panel.repaint();
    }

    /** Repaints every view and tells the change listeners (graphs) that the display settings changed. */
    public final void refreshMap() {
        repaintAll();
        fireStateChanged();
    }

    // ===== Track listener plumbing (DataListener list) =====

    /** Adds a {@link DataListener} and pushes an initial {@code onRouteData(source)} callback. */
    public final void addTrackListener(DataListener listener) {
        // The new listener gets one callback right away, so it starts in step with the current
        // mode.
        trackListeners.add(listener);
        listener.onRouteData(this);
    }

    /** Notifies all registered {@link DataListener} instances that “something changed”. */
    private void notifyTrackListeners() {
        for (int i = 0; i < trackListeners.size(); i++) {
            ((DataListener) trackListeners.get(i)).onRouteData(this);
        }
    }

    // ===== 2D mode state =====

    /**
     * Sets the current 2D mode.
     *
     * <p>If the mode is one of the values 9, 0, 3 or 8, it’s persisted to prefs.</p>
     */
    public final void setMode2D(int mode) {
        mode2D = mode;

        // Other modes apply for this session only; the stored pref keeps the last persisted mode.
        if (mode == 9 || mode == 0 || mode == 3 || mode == 8) {
            MainWindow.prefs.putInt("prefMode2D", mode);
        }

        // Listeners are notified even when the mode did not change.
        notifyTrackListeners();
    }

    /** Returns the current 2D mode. */
    public final int getMode2D() {
        return mode2D;
    }

    // ===== Layers / context helpers =====

    /**
     * Returns a named layer (renderer “chain”).
     *
     * <p>The {@link HashMap} is populated outside this class.</p>
     */
    public final RenderChain getLayer(String name) {
        // An unknown name returns null. If layers has not been set, this throws
        // NullPointerException.
        return (RenderChain) layers.get(name);
    }

    /** Returns the current {@link TrackModel} context. */
    public final TrackModel getContext() {
        return context;
    }

    // ===== Tile store wiring =====

    /** Places a renderer into the {@link ViewPanel} by id, releasing the previous one. */
    private void putTile(int id, FpsPanel panel) {
        FpsPanel old;

        // Releases the renderer being replaced; an empty slot is simply filled.
        if ((old = viewPanel.getView(id)) != null) old.release();

        viewPanel.setView(id, panel);
    }

    /** Chooses a renderer type by name for a given tile id and stores it in prefs. */
    public final void setWindowType(int id, String type) {
        // The pref key is "window" plus the id, e.g. "window2". It is stored even when the tile
        // already shows this type.
        MainWindow.prefs.put((new StringBuffer()).append("window").append(id).toString(), type);
        // The slot id must already hold a view, and type must name a registered chain, or these
        // lookups throw NullPointerException.
        if (viewPanel.getView(id).owner == getLayer(type)) return; // the tile shows it already
        putTile(id, getLayer(type).obtainRenderer(id));
    }

    /** Applies the given layout to the tile store. */
    public final void removeTile(int id) {
        viewPanel.applyLayout(id);
    }

    /** Returns the tile store's current layout mode. */
    public final int getTileCount() {
        return viewPanel.layoutMode;
    }

    // ===== ActionListener: menu selection wiring =====

    /**
     * Handles menu actions:
     * <ul>
     *   <li>UT time offsets</li>
     *   <li>Google map type selection</li>
     *   <li>Google/OSM span selection</li>
     *   <li>Speed unit selection</li>
     * </ul>
     *
     * Values are persisted to {@link MainWindow#prefs} and the map is refreshed
     * (except for time offsets).
     */
    public final void actionPerformed(ActionEvent event) {
        // Every menu item routed here must be an AbstractButton with a name set, because dispatch
        // is by name prefix only.
        AbstractButton source = (AbstractButton) event.getSource();

        // UT time offset actions (names like "UT-5")
        if (source.getName().startsWith("UT")) {
            // For "UT-5", substring(2) is "-5" and parseInt gives -5. A suffix that does not parse
            // throws NumberFormatException.
            settings.setHourOffset(Integer.parseInt(source.getName().substring(2)));
            // Stores the offset read back from the clock, not the parsed value.
            MainWindow.prefs.putInt("timeZone", settings.getHourOffset());
            // A time offset changes no map display, so no refresh follows.
            return;
        }

        // Google type actions (names like "googleTypeHybrid")
        if (source.getName().startsWith("googleType")) {
            setGoogleType(source.getName());
            MainWindow.prefs.put("googleTypePref", source.getName());
            refreshMap();
            return;
        }

        // Google span actions (names like "googleSize1")
        if (source.getName().startsWith("googleSize")) {
            setGoogleSize(source.getName());
            MainWindow.prefs.put("googleSizePref", source.getName());
            refreshMap();
            return;
        }

        // OSM span actions (names like "osmSize5")
        if (source.getName().startsWith("osmSize")) {
            setOsmSize(source.getName());
            MainWindow.prefs.put("osmSizePref", source.getName());
            refreshMap();
            return;
        }

        // Otherwise, interpret item name as a speed unit preference
        setSpeedUnit(source.getName());
        MainWindow.prefs.put("unitPref", source.getName());
        refreshMap();
    }

    // ===== Speed unit handling =====

    /**
     * Sets the internal speed factor from a string label (case-insensitive).
     *
     * <p>If none match, the factor remains unchanged.</p>
     */
    public final void setSpeedUnit(String unit) {
        // Separate ifs rather than else-if; the labels are distinct, so at most one matches.
        if (unit.equalsIgnoreCase("Knots")) speedUnitFactor = 1.9438444924406046D;
        if (unit.equalsIgnoreCase("KMH")) speedUnitFactor = 3.6D;
        if (unit.equalsIgnoreCase("MPH")) speedUnitFactor = 2.237414543194531D;
        if (unit.equalsIgnoreCase("MPS")) speedUnitFactor = 1D;
    }

    /** Returns a localized label for the current speed unit factor (or empty string if unknown). */
    public final String getSpeedUnitLabel() {
        // Exact double equality holds only because every factor is assigned from these same
        // literals. Any other value gives an empty label.
        if (speedUnitFactor == 3.6D) return Messages.getString("unitKMH");
        if (speedUnitFactor == 1.9438444924406046D) return Messages.getString("unitKnots");
        if (speedUnitFactor == 2.237414543194531D) return Messages.getString("unitMPH");
        if (speedUnitFactor == 1D) return Messages.getString("unitMPS");
        return "";
    }

    /**
     * Sets the speed unit factor by index.
     *
     * <p>Note: initializes to knots first, then overrides if an index matches.</p>
     */
    public final void setSpeedUnitIndex(int index) {
        // An index outside 0..3 leaves the factor at knots.
        speedUnitFactor = 1.9438444924406046D;
        if (index == 0) speedUnitFactor = 1.9438444924406046D;
        if (index == 1) speedUnitFactor = 3.6D;
        if (index == 2) speedUnitFactor = 2.237414543194531D;
        if (index == 3) speedUnitFactor = 1D;
    }

    // ===== Google/OSM size and type selection =====

    /** Converts a Google “size” menu item name into an actual span in degrees. */
    public final void setGoogleSize(String enumName) {
        // Matching ignores case; an unknown name leaves the span unchanged.
        if (enumName.equalsIgnoreCase("googleSize1")) googleSpan = googleSize1Span;
        if (enumName.equalsIgnoreCase("googleSize2")) googleSpan = googleSize2Span;
        if (enumName.equalsIgnoreCase("googleSize3")) googleSpan = googleSize3Span;
        if (enumName.equalsIgnoreCase("googleSize4")) googleSpan = googleSize4Span;
    }

    /** Converts an OSM “size” menu item name into an actual zoom value. */
    public final void setOsmSize(String enumName) {
        // An unknown name leaves the zoom unchanged, e.g. osmSize3 gives zoom 16.
        if (enumName.equalsIgnoreCase("osmSize1")) osmZoom = osmSize1Zoom;
        if (enumName.equalsIgnoreCase("osmSize2")) osmZoom = osmSize2Zoom;
        if (enumName.equalsIgnoreCase("osmSize3")) osmZoom = osmSize3Zoom;
        if (enumName.equalsIgnoreCase("osmSize4")) osmZoom = osmSize4Zoom;
        if (enumName.equalsIgnoreCase("osmSize5")) osmZoom = osmSize5Zoom;
        if (enumName.equalsIgnoreCase("osmSize6")) osmZoom = osmSize6Zoom;
        if (enumName.equalsIgnoreCase("osmSize7")) osmZoom = osmSize7Zoom;
        if (enumName.equalsIgnoreCase("osmSize8")) osmZoom = osmSize8Zoom;
    }

    /** Sets Google map type from a menu item name. */
    public final void setGoogleType(String enumName) {
        if (enumName.equalsIgnoreCase("googleTypeRoadmap")) googleMapType = typeRoadmap;
        if (enumName.equalsIgnoreCase("googleTypeSatellite")) googleMapType = typeSatellite;
        if (enumName.equalsIgnoreCase("googleTypeTerrain")) googleMapType = typeTerrain;
        if (enumName.equalsIgnoreCase("googleTypeHybrid")) googleMapType = typeHybrid;
    }

    /** Returns the current Google map type string (for Static Maps API). */
    public final String getGoogleType() {
        return googleMapType;
    }

    /** Returns the current Google map span (degrees). */
    public final double getGoogleSpan() {
        return googleSpan;
    }

    /** Clears the "map" layer of the context. */
    public final void showMapPanel() {
        context.clearLayer("map");
    }

    // ===== ItemRangeListener: track layer change notifications =====

    /**
     * Called when tracks are added: records them, observes them and refreshes the steps.
     */
    public final void itemsAdded(RangeChangeEvent rangeEvent) {
        // start and end are inclusive, and the added tracks must already be in the layer's items
        // when the event fires.
        TrackObserver oldSourceType = this;
        int i = rangeEvent.start;

        for (; i <= rangeEvent.end; i++) {
            Track track = (Track) trackModel.items.get(i);

            selectedTracks.add(track);
            track.addObserver(oldSourceType);

            // The steps are re-linked once per added track, each time after that track has joined
            // selectedTracks.
            refreshTrackSteps();
        }
    }

    /** Called when tracks are removed. Removes them from cached selection state. */
    public final void itemsRemoved(RangeChangeEvent rangeEvent) {
        // The removed range is read from the layer by index, so the event must arrive while those
        // tracks are still in items.
        TrackObserver oldSourceType = this;
        int i = rangeEvent.start;

        for (; i <= rangeEvent.end; i++) {
            Track track = (Track) trackModel.items.get(i);

            // ArrayList.remove(Object) drops only the first matching entry.
            selectedTracks.remove(track);
            track.removeObserver(oldSourceType);

            refreshTrackSteps();
        }
    }

    // ===== No-op ItemRangeListener callbacks =====

    public final void itemsChanged(RangeChangeEvent event) {}
    public final void itemsMoved(RangeChangeEvent event) {}
    public final void itemsReset(RangeChangeEvent event) {}

    /** No-op. */
    public final void onWindChanged(ModelEvent event) {}

    // ===== Google Static Maps image loading =====

    /**
     * Loads Google Static Map tiles that cover all points of the given tracks.
     *
     * <p>The tile grid is aligned on multiples of the chosen span. For each required grid cell
     * a URL is built and a new thread inserts a {@link ImageOverlay} into the model.</p>
     *
     * <p>Note: The URL carries a Google Maps API key placeholder ("MAPS_API_KEY").</p>
     */
    private void loadGoogleTiles(ArrayList tracks) {
        // Nothing to load if no tracks are present
        if (tracks.size() == 0) return;

        // Grid cell size (0.9 of the doubled span)
        final double squareEdge = (googleSpan * 2D) * 0.90000000000000002D;
        final double squareEdgeLat = ((googleSpan * 2D) * 0.90000000000000002D) * 0.59999999999999998D; // lat/lon aspect

        // These zero values never reach the result, because the first track overwrites them.
        double minLat = 0D;
        double maxLat = 0D;
        double minLon = 0D;
        double maxLon = 0D;

        // Determine bounding box across all selected tracks
        for (int i = 0; i < tracks.size(); i++) {
            Track oldPointObjectType = (Track) tracks.get(i);

            double minYi = oldPointObjectType.minY;
            double maxYi = oldPointObjectType.maxY;
            double minXi = oldPointObjectType.minX;
            double maxXi = oldPointObjectType.maxX;

            if (i == 0) {
                minLat = minYi;
                maxLat = maxYi;
                minLon = minXi;
                maxLon = maxXi;
            } else {
                minLat = Math.min(minLat, minYi);
                maxLat = Math.max(maxLat, maxYi);
                minLon = Math.min(minLon, minXi);
                maxLon = Math.max(maxLon, maxXi);
            }
        }

        // Convert bounds to “tile index space” using the chosen grid cell size
        final int mapMinYTile = (int) ((maxLat - minLat) / squareEdgeLat) + 1;
        final int mapMinXTile = (int) ((maxLon - minLon) / squareEdge) + 1;

        // mark which tiles are needed by track coverage
        boolean marks[][] = new boolean[mapMinYTile][mapMinXTile];

        // initialize as false
        for (int i = 0; i < mapMinYTile; i++) {
            for (int k = 0; k < mapMinXTile; k++) marks[i][k] = false;
        }

        // Mark tiles that contain track points
        for (int i = 0; i < tracks.size(); i++) {
            Track track = (Track) tracks.get(i);

            for (int l = 0; l < track.getPointCount(); l++) {
                // This relies on every point lying inside its track's minX..maxX and minY..maxY
                // box; otherwise the index leaves the array.
                int tileLat = (int) ((track.getPoint(l).y - minLat) / squareEdgeLat);
                int tileLon = (int) ((track.getPoint(l).x - minLon) / squareEdge);

                marks[tileLat][tileLon] = true;
            }
        }

        // Download tiles that are marked
        for (int i1 = 0; true; i1++) {
            if (i1 >= mapMinYTile) return;

            for (int j1 = 0; j1 < mapMinXTile; j1++) {
                if (marks[i1][j1]) {
                    // Compute tile center coordinates
                    final double centerLat = minLat + squareEdgeLat * (i1 + 0.5);
                    final double centerLon = minLon + squareEdge * (j1 + 0.5);

                    // Use locals to capture into inner thread
                    final double span = googleSpan;

                    final String lonString = NumberFormats.sixDecimals.format(centerLon);
                    final String latString = NumberFormats.sixDecimals.format(centerLat);

                    try {
                        final int size = 512;
                        // Centre values are formatted with a locale decimal separator, so a comma
                        // is replaced by the dot the URL needs.
                        final URL url = new URL((new StringBuffer())
                                .append("http://maps.google.com/staticmap?center=")
                                .append(latString.replace(',', '.'))
                                .append(",")
                                .append(lonString.replace(',', '.'))
                                .append("&span=")
                                .append(span)
                                .append(",")
                                .append(span)
                                .append("&size=")
                                .append(size)
                                .append("x")
                                .append(size)
                                .append("&maptype=")
                                .append(googleMapType)
                                .append("&key=MAPS_API_KEY")
                                .toString());

                        // Anchor points on either side of the tile center
                        final GeoPoint square = new GeoPoint(centerLon - span * 0.90000000000000002D, centerLat, 0.0D);
                        final GeoPoint square2 = new GeoPoint(centerLon + span * 0.90000000000000002D, centerLat, 0.0D);

                        // One thread per marked cell. Overlays arrive in any order, and addItem is
                        // called from these threads, not from the UI thread.
                        new Thread() {
                            public final void run() {
                                // Create tile and insert it into the app model so it becomes a renderable item
                                ImageOverlay mapImage = new ImageOverlay(url, 0.0D, 256D, 512D, 256D, square, square2, 50);
                                mapImage.label = url.toString();
                                getContextOf(MapController.this).addItem(mapImage);
                            }
                        }.start();
                    } catch (MalformedURLException malformedurlexception) {
                        malformedurlexception.printStackTrace();
                    }
                }
            }
        }
    }

    // ===== OSM tile loading =====

    /**
     * Loads OpenStreetMap tiles.
     *
     * <p>When {@code all=false}, tiles are selected based on which tiles contain track points.
     * When {@code all=true}, tiles are loaded for the full bounding box (even if not on the track).</p>
     *
     * <p>This method enforces a safety limit ({@link #maxTiles}) and shows an alert if exceeded.</p>
     */
    private void loadOsmTiles(ArrayList tracks, boolean all) {
        if (tracks.size() == 0) return;

        // Result unused
        Math.pow(2D, 10D);

        final double squareEdge = (googleSpan * 2D) * 0.90000000000000002D;
        final double squareEdgeLat = ((googleSpan * 2D) * 0.90000000000000002D) * 0.59999999999999998D;

        double minLat = 0D;
        double maxLat = 0D;
        double minLon = 0D;
        double maxLon = 0D;

        // Determine bounding box across all selected tracks
        for (int trackIndex = 0; trackIndex < tracks.size(); trackIndex++) {
            Track objectType = (Track) tracks.get(trackIndex);

            double minYi = objectType.minY;
            double maxYi = objectType.maxY;
            double minXi = objectType.minX;
            double maxXi = objectType.maxX;

            if (trackIndex == 0) {
                minLat = minYi;
                maxLat = maxYi;
                minLon = minXi;
                maxLon = maxXi;
            } else {
                minLat = Math.min(minLat, minYi);
                maxLat = Math.max(maxLat, maxYi);
                minLon = Math.min(minLon, minXi);
                maxLon = Math.max(maxLon, maxXi);
            }
        }

        // Compute tile ranges
        int xt1 = lonToTileX(minLon, osmZoom);
        lonToTileX(maxLon, osmZoom);

        latToTileY(minLat, osmZoom);
        final int yt2 = latToTileY(maxLat, osmZoom);
        // Example: if minLat maps to row 23000 and maxLat to row 22997, there are 4 rows.
        final int mapMinYTile = (latToTileY(minLat, osmZoom) - latToTileY(maxLat, osmZoom)) + 1;
        final int mapMinXTile = (lonToTileX(maxLon, osmZoom) - lonToTileX(minLon, osmZoom)) + 1;

        // The full box count, used when all is true.
        final int tilesXY2D = mapMinYTile * mapMinXTile;
        int tilesXY1D = 0;

        boolean marks[][] = new boolean[mapMinYTile][mapMinXTile];

        // initialize as false
        for (int i = 0; i < mapMinYTile; i++) {
            for (int k = 0; k < mapMinXTile; k++) marks[i][k] = false;
        }

        // If not loading all tiles, only count tiles that correspond to track points (unique)
        if (!all) {
            for (int i = 0; i < tracks.size(); i++) {
                final Track track = (Track) tracks.get(i);

                for (int k = 0; k < track.getPointCount(); k++) {
                    int tileLon = lonToTileX(track.getPoint(k).x, osmZoom) - xt1;
                    int tileLat = latToTileY(track.getPoint(k).y, osmZoom) - yt2;

                    // Points that map outside the box are ignored rather than indexing past marks.
                    if (tileLon >= 0 && tileLat >= 0 && tileLon < mapMinXTile && tileLat < mapMinYTile) {
                        // Each tile is counted only on its first hit, so tilesXY1D is the number
                        // of distinct tiles.
                        if (!marks[tileLat][tileLon]) tilesXY1D++;
                        marks[tileLat][tileLon] = true;
                    }
                }
            }
        }

        // Choose how many tiles we expect to download (all tiles vs. filtered tiles)
        int tilesCounter = tilesXY2D;
        if (!all) tilesCounter = tilesXY1D;

        // Over the cap nothing is downloaded; the message shows the needed count and the cap.
        if (tilesCounter > maxTiles) {
            MainWindow.showMessage((new StringBuffer())
                    .append(Messages.getString("maxPavementAlert"))
                    .append(" ")
                    .append(tilesCounter)
                    .append(" ")
                    .append(Messages.getString("maxPavementAlert2"))
                    .append(" ")
                    .append(maxTiles)
                    .append(Messages.getString("maxPavementAlert3"))
                    .toString());
            return;
        }

        // Download tiles (filter by marks when not loading all)
        for (int i = 0; i < mapMinYTile; i++) {
            for (int k = 0; k < mapMinXTile; k++) {
                if (all || marks[i][k]) {
                    double centerLat = minLat + squareEdgeLat * (i + 0.5);
                    double centerLon = minLon + squareEdge * (k + 0.5);

                    // Strings are produced but not used to build the OSM URL
                    final String lonString = NumberFormats.sixDecimals.format(centerLon);
                    final String latString = NumberFormats.sixDecimals.format(centerLat);

                    // Row i and column k are offsets from the north-west tile.
                    final int TileX = xt1 + k;
                    final int TileY = yt2 + i;

                    try {
                        // OSM tile URL format: z/x/y.png
                        final URL url = new URL((new StringBuffer())
                                .append("http://a.tile.openstreetmap.org/")
                                .append(osmZoom)
                                .append("/")
                                .append(TileX)
                                .append("/")
                                .append(TileY)
                                .append(".png")
                                .toString());

                        // x and x + 1 give the west and east edges of the tile column.
                        final double tileMinLon = tileXToLon(TileX, osmZoom);
                        final double tileMaxLon = tileXToLon(TileX + 1, osmZoom);
                        final double tileMinLat = tileYToLat(TileY + 0.5D, osmZoom);
                        final double tileMaxLat = tileYToLat(TileY + 0.5D, osmZoom);

                        final GeoPoint square = new GeoPoint(tileMinLon, tileMinLat, 0.0D);
                        final GeoPoint square2 = new GeoPoint(tileMaxLon, tileMaxLat, 0.0D);

                        // Thread: create ImageOverlay and add into model
                        new Thread() {
                            public final void run() {
                                ImageOverlay mapImage = new ImageOverlay(url, 0.0D, 128D, 256D, 128D, square, square2, 50);
                                mapImage.label = url.toString();
                                getContextOf(MapController.this).addItem(mapImage);
                            }
                        }.start();
                    } catch (MalformedURLException malformedurlexception) {
                        malformedurlexception.printStackTrace();
                    }
                }
            }
        }
    }

    // ===== OSM tile math helpers =====

    /**
     * Converts longitude to OSM tile X index at zoom z.
     *
     * @param lon  longitude in degrees (-180 .. 180)
     * @param zoom OSM zoom level
     */
    public static int lonToTileX(double lon, int zoom) {
        // Example at zoom 1: lon 0 gives floor(0.5 * 2) = 1. lon 180 gives 2^zoom, one past the
        // last tile. 1 << zoom needs zoom below 31.
        int xtile = (int) Math.floor((lon + 180D) / 360D * (1 << zoom));
        return xtile;
    }

    /**
     * Converts latitude to OSM tile Y index at zoom z.
     *
     * @param lat  latitude in degrees (-90 .. 90)
     * @param zoom OSM zoom level
     */
    public static int latToTileY(double lat, int zoom) {
        double latRad = lat * Math.PI / 180D;

        // Web Mercator: lat 0 gives floor(0.5 * 2^zoom), e.g. 32768 at zoom 16. At ±90 degrees the
        // tangent diverges.
        int ytile = (int) Math.floor((1D - Math.log(Math.tan(latRad) + 1D / Math.cos(latRad)) / Math.PI) / 2D * (1 << zoom));
        return ytile;
    }

    // ===== Inverse conversions (tile -> degrees) =====

    /**
     * Converts an OSM tile X index to longitude (degrees).
     *
     * @param x tile x
     * @param z zoom
     */
    public static double tileXToLon(int x, int z) {
        // West edge of tile x, e.g. x = 1 at zoom 1 gives 0 degrees.
        return (double) x / Math.pow(2D, z) * 360D - 180D;
    }

    /**
     * Converts an OSM tile Y index to latitude (degrees).
     *
     * @param y tile y
     * @param z zoom
     */
    public static double tileYToLat(double y, int z) {
        double k = Math.PI;
        // 0.5 * (e^n - e^-n) is sinh(n). y = 2^(z-1) gives n = 0 and latitude 0.
        double n = k - (2D * k * y) / Math.pow(2D, z);
        return (180D / k) * Math.atan(0.5D * (Math.exp(n) - Math.exp(-n)));
    }

    // ===== Convenience wrappers for current tracks =====

    /** Downloads Google tiles covering the current track layer. */
    public final void reloadGoogleTiles() {
        loadGoogleTiles(trackModel.items);
    }

    /** Downloads OSM tiles covering the current track layer (filtered unless {@code all=true}). */
    public final void reloadOsmTiles(boolean all) {
        loadOsmTiles(trackModel.items, all);
    }

    /** Returns the currently selected OSM zoom level. */
    public final int getOsmZoom() {
        return osmZoom;
    }

    // ===== Tile loading through the applet's testCurl.php script =====

    /**
     * Loads tiles through the testCurl.php script next to the applet.
     *
     * <p>This method:
     * <ul>
     *   <li>Sets OSM zoom from prefs</li>
     *   <li>Reads track bounds from the layer</li>
     *   <li>Downloads tiles (unless they lie inside the previously loaded tile range)</li>
     * </ul>
     * </p>
     */
    public final synchronized void loadTestTiles() {
        ArrayList tracks = trackModel.items;

        // Get OSM size from prefs (stored as enum-like string), as the OSM size menu keeps it
        setOsmSize(MainWindow.prefs.get("osmSizePref", "osmSize3"));

        if (tracks.size() == 0) return;

        // Result unused
        Math.pow(2D, 10D);

        double minLat = 0D;
        double maxLat = 0D;
        double minLon = 0D;
        double maxLon = 0D;

        for (int i = 0; i < tracks.size(); i++) {
            final Track objectType = (Track) tracks.get(i);

            double minYi = objectType.minY;
            double maxYi = objectType.maxY;
            double minXi = objectType.minX;
            double maxXi = objectType.maxX;

            if (i == 0) {
                minLat = minYi;
                maxLat = maxYi;
                minLon = minXi;
                maxLon = maxXi;
            } else {
                minLat = Math.min(minLat, minYi);
                maxLat = Math.max(maxLat, maxYi);
                minLon = Math.min(minLon, minXi);
                maxLon = Math.max(maxLon, maxXi);
            }
        }

        int xt1 = lonToTileX(minLon, osmZoom);
        int xt2 = lonToTileX(maxLon, osmZoom);

        int yt1 = latToTileY(minLat, osmZoom);
        int yt2 = latToTileY(maxLat, osmZoom);

        int mapMinYTile = (latToTileY(minLat, osmZoom) - latToTileY(maxLat, osmZoom)) + 1;
        int mapMinXTile = (lonToTileX(maxLon, osmZoom) - lonToTileX(minLon, osmZoom)) + 1;

        int tilesXY = mapMinYTile * mapMinXTile;
        // Over the cap this returns without a message, and the previous range is kept.
        if (tilesXY > maxTiles) return;

        System.out.println((new StringBuffer())
                .append("xt1=")
                .append(xt1)
                .append(" xt2=")
                .append(xt2)
                .append(" xt1Previous=")
                .append(previousXt1)
                .append(" xt2Previous")
                .append(previousXt2)
                .toString());

        System.out.println((new StringBuffer())
                .append("yt1=")
                .append(yt1)
                .append(" yt2=")
                .append(yt2)
                .append(" yt1Previous=")
                .append(previousYt1)
                .append(" yt2Previous")
                .append(previousYt2)
                .toString());

        // Load tiles for the current bounding box (with a cache skip)
        for (int i = 0; i < mapMinYTile; i++) {
            for (int k = 0; k < mapMinXTile; k++) {

                final int TileX = xt1 + k;
                final int TileY = yt2 + i;

                // Cache guard: if tile coordinate is inside previous min/max box, skip
                if (previousXt1 != -1 && TileX >= previousXt1 && TileX <= previousXt2 && TileY <= previousYt1 && TileY >= previousYt2) continue;

                try {
                    System.out.println((new StringBuffer())
                            .append("TileX=")
                            .append(TileX)
                            .append(" TileY=")
                            .append(TileY)
                            .toString());

                    // The script next to the applet gets zoom, x and y as param1, param2 and
                    // param3.
                    final URL url = new URL((new StringBuffer())
                            .append(GUIApplet.codeBase)
                            .append("/testCurl.php?param1=")
                            .append(osmZoom)
                            .append("&param2=")
                            .append(TileX)
                            .append("&param3=")
                            .append(TileY)
                            .toString());

                    final double tileMinLon = tileXToLon(TileX, osmZoom);
                    final double tileMaxLon = tileXToLon(TileX + 1, osmZoom);

                    final double tileMinLat = tileYToLat(TileY + 0.5D, osmZoom);
                    final double tileMaxLat = tileYToLat(TileY + 0.5D, osmZoom);

                    final GeoPoint square = new GeoPoint(tileMinLon, tileMinLat, 0.0D);
                    final GeoPoint square2 = new GeoPoint(tileMaxLon, tileMaxLat, 0.0D);

                    // Like the other loaders, one thread per tile, each adding its overlay to the
                    // model when it finishes.
                    new Thread() {
                        public final void run() {
                            ImageOverlay mapImage = new ImageOverlay(url, 0.0D, 128D, 256D, 128D, square, square2, 50);
                            mapImage.label = url.toString();
                            getContextOf(MapController.this).addItem(mapImage);
                        }
                    }.start();
                } catch (MalformedURLException malformedurlexception) {
                    malformedurlexception.printStackTrace();
                }
            }
        }

        // Update cache for next refresh decision
        previousXt1 = xt1;
        previousYt1 = yt1;
        previousXt2 = xt2;
        previousYt2 = yt2;
    }

    // ===== Step extraction: assign chosen tracks to CourseMark layers =====

    /**
     * Refreshes the “steps” layer associations after a track is added or removed.
     *
     * <p>For each CourseMark in the steps layer, this looks at each track index and
     * tells the CourseMark which {@link Track} object to use for the first and the following entries.</p>
     */
    public final void refreshTrackSteps() {
        this.context.getLayer("track"); // result unused
        LayerList stepsLayer = this.context.getLayer("steps");
        ArrayList steps = stepsLayer.items;

        // Only tracks recorded by itemsAdded are candidates, not every item in the track layer.
        ArrayList tracks = selectedTracks;

        for (int i = 0; i < steps.size(); i++) {
            CourseMark step = (CourseMark) steps.get(i);

            for (int j = 0; j < step.getCount(); j++) {
                int index;

                // Entry 0 uses the first moving point; every later entry uses the second.
                if (j == 0) index = step.getFirstMovingPoint();
                else index = step.getSecondMovingPoint();

                // An index of -1, or no matching pass number, sets null and clears any earlier
                // link.
                Track track = null;

                // If this index == -1, track stays null
                if (index != -1) {
                    for (int k = 0; k < tracks.size(); k++) {
                        Track tmptrack = (Track) tracks.get(k);

                        // The last track whose pass number equals the index wins
                        if (tmptrack.passNumber == index) track = tmptrack;
                    }
                }

                // Every entry after the first calls setLastTrack, so only the last entry's result
                // remains.
                if (j == 0) step.setFirstTrack(track);
                else step.setLastTrack(track);
            }
        }
    }

    // ===== TrackObserver callback =====

    /** Called by observed items (e.g. {@link Track}) when they are updated. */
    public final void onTrackChanged(Object obj) {
        // Any change to an observed track re-links every step.
        refreshTrackSteps();
    }

    /**
     * Returns the controller’s {@link TrackModel}; used by the tile loading threads.
     */
    public static TrackModel getContextOf(MapController obj) {
        return obj.context;
    }
}
