package unnamed;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.print.PageFormat;
import java.util.Locale;
import java.util.prefs.Preferences;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import com.beldetec.core.main.GpsarPro;
import com.beldetec.resources.icons.IconResources;

/**
 * The main window of the desktop program, and the settings shared by the whole program.
 */
public class MainWindow extends JFrame implements Refreshable {

	/** The one preferences store of the program; the applet replaces it with its own. */
	public static Preferences prefs;

	static {
		// If the user preferences cannot be opened, prefs stays null until the applet sets its own
		// store. The accessors below need prefs to be set before they are called.
		try {
			prefs = Preferences.userNodeForPackage(MainWindow.class);
		} catch (SecurityException e) {
			prefs = null;
		}
	}

	/** Longest gap without data (ms) that a new track keeps before it splits. */
	public static long getInactivityTimeout() {
		// The default is 60 * 1000 = 60 000 ms, which is one minute.
		return prefs.getLong("inactivityDuration", 60 * 1000L);
	}

	public static void setInactivityTimeout(long millis) {
		prefs.putLong("inactivityDuration", millis);
	}

	public static void showMessage(String message) {
		JOptionPane.showMessageDialog(null, message, "information", JOptionPane.INFORMATION_MESSAGE);
	}

	public static void showError(String message) {
		JOptionPane.showMessageDialog(null, message, "error", JOptionPane.ERROR_MESSAGE);
	}

	public static void showResult(String html) {
		JOptionPane.showMessageDialog(null, html, "information", JOptionPane.PLAIN_MESSAGE);
	}

	/** The views shown by default in the five tiles (prefs "window"+i override them). */
	public static final String[] projectionNames = new String[] { "2D - UTM Projection", "Speedgraph", "Polar Plot",
			"Acceleration Arrow", "Weathervane" };

	private MapController controller;
	private PlaybackClock clock;
	private TrackModel model;

	/** The session model, under the names its callers use. */
	public TrackModel position;
	public TrackModel project;
	/** The playback clock, under the names its callers use. */
	public PlaybackClock timeSource;
	/** The map controller (refreshMap repaints the views). */
	public MapController map;
	/** The tile layout (number of panels) chosen at start, pref "mainPanelConfiguration". */
	public int session;
	/** Dialog of the HTTP proxy settings. */
	public ProxySettingsDialog proxySettings;

	private ViewPanel tiles;
	private PlaybackPanel controlBar;
	private CoordinateLabels coordinateDecorations;
	private AxisLabels axisDecorations;
	private TrackSettingsFrame trackSettingsFrame;
	private SpeedColorsFrame speedColorsFrame;
	private JFrame regattaPerformerFrame;
	private JFrame stepDetailsFrame;
	private JFrame regattaFrame;
	private JFrame speedResultsFrame;
	private JFrame jibeFrame;
	private JFrame tackFrame;
	private JFrame tracksFrame;
	private JFrame latLongFrame;
	private JFrame xyFrame;
	private GraphWindowManager virtualRunView;
	private RemoteLookupFrame liveManagerFrame;
	private ConnectionFrame remoteRFFrame;

	/**
	 * Builds the desktop window: the views in tiles, the menu bar, the map tool bar and the
	 * playback bar (the counterpart of GUIApplet.init).
	 */
	public MainWindow(MapController controller, PlaybackClock clock) {
		this.controller = controller;
		this.clock = clock;
		this.model = controller.getContext();
		// position, project and model all name one TrackModel object.
		position = project = model;
		timeSource = clock;
		map = controller;
		// With no stored preference, the tile layout defaults to 3.
		session = prefs.getInt("mainPanelConfiguration", 3);

		// The locale is set before the first Messages.getString, so the title and every frame
		// built below use the default locale.
		Messages.setLocale(Locale.getDefault());
		setTitle(Messages.getString("softwareName") + " " + Messages.getString("softwareVersion"));
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

		proxySettings = new ProxySettingsDialog(this);

		trackSettingsFrame = new TrackSettingsFrame(controller);
		trackSettingsFrame.setVisible(false);
		speedColorsFrame = new SpeedColorsFrame();
		// The colour frame and the view panel are handed to the controller before the views below
		// are built with it.
		controller.speedColorsFrame = speedColorsFrame;

		tiles = new ViewPanel(1);
		controller.viewPanel = tiles;
		coordinateDecorations = new CoordinateLabels();
		axisDecorations = new AxisLabels();

		// the regatta ranking (TrackTablePanel builds model.contest, which ContestResultsPanel shows)
		regattaPerformerFrame = new JFrame();
		regattaPerformerFrame.setContentPane(new TrackTablePanel(model, clock));
		regattaPerformerFrame.setTitle(Messages.getString("regattaPerformer"));
		regattaPerformerFrame.pack();
		// The ranking sits at the right screen edge, 500 px down. The step details below sit at
		// the top right.
		regattaPerformerFrame.setLocation(screenSize.width - regattaPerformerFrame.getWidth(), 500);
		stepDetailsFrame = new JFrame();
		// This reads model.contest, so it must come after the TrackTablePanel above.
		stepDetailsFrame.setContentPane(new ContestResultsPanel(model.contest));
		stepDetailsFrame.setTitle(Messages.getString("stepDetails"));
		stepDetailsFrame.pack();
		stepDetailsFrame.setLocation(screenSize.width - stepDetailsFrame.getWidth(), 0);

		ViewMenuBuilder viewSelector = new ViewMenuBuilder(controller);
		// controller.layers refers to the same viewsByName object, so the views added below are
		// the ones getLayer finds by name in the tile loop.
		controller.layers = viewSelector.viewsByName;
		// This view name must stay equal to projectionNames[0], because it is the default for tile
		// 0.
		viewSelector.addView(new RenderChain(new TrackViewFactory(new UtmProjection(), model, clock, controller,
				coordinateDecorations, axisDecorations, "2D - UTM Projection"), viewSelector));
		viewSelector.addView(new RenderChain(new TrackViewFactory(new NaiveProjection(), model, clock, controller,
				coordinateDecorations, axisDecorations, "2D - Naive Projection"), viewSelector));
		viewSelector.addView(new RenderChain(new SpeedgraphFactory(model, clock, controller), viewSelector));
		viewSelector.addView(new RenderChain(new PolarPlotFactory(model, clock, controller), viewSelector));
		viewSelector.addView(new RenderChain(new DopplerSpeedgraphFactory(model, clock, controller), viewSelector));
		viewSelector.addView(new RenderChain(new AccelerationGraphFactory(model, clock, controller), viewSelector));
		viewSelector.addView(new RenderChain(new AltigraphFactory(model, clock), viewSelector));
		viewSelector.addView(new RenderChain(new BoatFactory(model, clock), viewSelector));
		viewSelector.addView(new RenderChain(new SatGraphFactory(model, clock), viewSelector));
		viewSelector.addView(new RenderChain(new HdopGraphFactory(model, clock), viewSelector));
		viewSelector.addView(new RenderChain(new AngleGraphFactory(model, clock), viewSelector));
		viewSelector.addView(new RenderChain(new VelocityFactory(model, clock, controller), viewSelector));
		viewSelector.addView(new RenderChain(new WindFactory(model, clock), viewSelector));
		viewSelector.addView(new RenderChain(new CumulatedUpwindGraphFactory(model, clock), viewSelector));
		viewSelector.addView(new RenderChain(new HeartRateGraphFactory(model, clock), viewSelector));
		viewSelector.addView(new RenderChain(new WeathervaneFactory(model.windModel,
				new ImageIcon(IconResources.class.getResource("manche4.jpg"))), viewSelector));
		viewSelector.addView(new RenderChain(new RegattaFactory(model, clock), viewSelector));
		viewSelector.addView(new RenderChain(new AnnotationsFactory(model, clock), viewSelector));
		viewSelector.addView(new RenderChain(new CourbureGraphFactory(model, clock, controller), viewSelector));
		viewSelector.addView(new RenderChain(new CentrifugeGraphFactory(model, clock, controller), viewSelector));
		viewSelector.addView(new RenderChain(new RadiusGraphFactory(model, clock, controller), viewSelector));
		viewSelector.addView(new RenderChain(new CumulatedNegativeElevationGraphFactory(model, clock), viewSelector));
		viewSelector.addView(new RenderChain(new SdopGraphFactory(model, clock), viewSelector));
		viewSelector.addView(new RenderChain(new VsdopGraphFactory(model, clock), viewSelector));

		// i runs from 4 down to 0, one step for each of the five default names. A tile shows the
		// view named by pref "window"+i, or else projectionNames[i].
		for (int i = 4; i >= 0; i--) {
			tiles.setView(i, controller.getLayer(prefs.get("window" + i, projectionNames[i])).obtainRenderer(i));
		}
		// The layout is applied only after all five tiles have a view.
		tiles.applyLayout(session);
		tiles.setSplitWeight(0.7);

		setJMenuBar(new MainMenuBar(controller, this));
		JPanel content = new JPanel(new BorderLayout());
		content.add(new MapToolBar(this, controller, tiles), BorderLayout.NORTH);
		content.add(tiles, BorderLayout.CENTER);
		controlBar = new PlaybackPanel(clock, this);
		content.add(controlBar, BorderLayout.SOUTH);
		setContentPane(content);

		// This runs once the menu bar, tool bar and playback bar have been created.
		Messages.translateAll();

		// The size is capped at 1280 x 900. On a 1024 x 768 screen the window is 1024 x 768.
		setSize(Math.min(1280, screenSize.width), Math.min(900, screenSize.height));
		setLocationRelativeTo(null);
		setVisible(true);

		// The live manager opens at start only when the GpsarPro.liveManager flag is set, and only
		// after the main window is visible.
		if (GpsarPro.liveManager) {
			showLiveManager();
		}
	}

	/** Repaints the playback bar (the playback panel calls it after each clock update). */
	public void refresh() {
		controlBar.repaint();
	}

	/** Prints the views, landscape. */
	public void print() {
		printViews(PageFormat.LANDSCAPE);
	}

	/** Prints the views, portrait. */
	public void printVertically() {
		printViews(PageFormat.PORTRAIT);
	}

	private void printViews(int orientation) {
		ComponentPrinter printer = new ComponentPrinter(tiles);
		printer.setOrientation(orientation);
		printer.printDocument();
	}

	/** Shows (or hides) one results window per virtual run. */
	public void launchVirtualRun(boolean flag) {
		// The window manager is created on first use and reused afterwards. Later calls only
		// change its visibility.
		if (virtualRunView == null) {
			virtualRunView = new GraphWindowManager(this, model, model.getLayer("virtualRun"), model.getLayer("track"), clock);
		}
		virtualRunView.setAllVisible(flag);
	}

	/** Shows the longitude / latitude under the mouse in the 2D views. */
	public void showLatLong() {
		if (latLongFrame == null) {
			// Built on first use and then reused. It shows the CoordinateLabels object that was
			// passed to the 2D view factories.
			latLongFrame = smallFrame(coordinateDecorations, Messages.getString("latLong"));
			// Placed at the left edge at y 100, with the X / Y frame at y 200, so the two do not
			// cover each other.
			latLongFrame.setLocation(0, 100);
		}
		latLongFrame.setVisible(true);
	}

	/** Shows the projected X / Y under the mouse in the 2D views. */
	public void showXY() {
		if (xyFrame == null) {
			xyFrame = smallFrame(axisDecorations, Messages.getString("xY"));
			xyFrame.setLocation(0, 200);
		}
		xyFrame.setVisible(true);
	}

	/** Opens the course editor (marks and steps of the regatta). */
	public void defineRegatta() {
		if (regattaFrame == null) {
			regattaFrame = new JFrame(Messages.getString("defineRegatta"));
			regattaFrame.setContentPane(new RegattaEditPanel(this, model.getLayer("steps"), model.courseState));
			regattaFrame.pack();
		}
		regattaFrame.setVisible(true);
	}

	/** Opens the live ranking of the regatta. */
	public void observeRegatta() {
		regattaPerformerFrame.setVisible(true);
	}

	/** Opens the results of the regatta step by step. */
	public void showStepDetails() {
		stepDetailsFrame.setVisible(true);
	}

	/** Opens the best runs (speed results) of the tracks. */
	public void showSpeedResults() {
		if (speedResultsFrame == null) {
			speedResultsFrame = new JFrame(Messages.getString("speedResults"));
			speedResultsFrame.setContentPane(new SpeedSettingsPanel(this, controller, model.getLayer("track"), clock));
			speedResultsFrame.pack();
			// The fixed 800 x 600 size replaces the size that pack computed.
			speedResultsFrame.setSize(800, 600);
			speedResultsFrame.setLocation(0, 100);
		}
		speedResultsFrame.setVisible(true);
	}

	/** Opens the jibe analysis. */
	public void showJibeAnalyzer() {
		if (jibeFrame == null) {
			// Mode 0 is the jibe analysis and mode 1 is the tack analysis; the two frames differ
			// only in this value.
			jibeFrame = analyzerFrame(0, Messages.getString("jibeAnalyzor"));
		}
		jibeFrame.setVisible(true);
	}

	/** Opens the tack analysis. */
	public void showTackAnalyzer() {
		if (tackFrame == null) {
			tackFrame = analyzerFrame(1, Messages.getString("tackAnalyzor"));
		}
		tackFrame.setVisible(true);
	}

	private JFrame analyzerFrame(int mode, String title) {
		JFrame frame = new JFrame(title);
		frame.setContentPane(new Settings(this, model.getLayer("track"), clock, model.windModel, mode));
		frame.pack();
		// The width is at least 800 px and the height is always 600 px.
		frame.setSize(Math.max(frame.getWidth(), 800), 600);
		return frame;
	}

	/** Opens the colour scales of the speeds. */
	public void showColorsToSpeed() {
		speedColorsFrame.setVisible(true);
	}

	/** Opens the settings of the 2D track views. */
	public void showView2DSettings() {
		trackSettingsFrame.setVisible(true);
	}

	/** Opens the manager of the live races (race server). */
	public void showLiveManager() {
		if (liveManagerFrame == null) {
			liveManagerFrame = new RemoteLookupFrame(new RaceClient(model, clock, controller));
		}
		liveManagerFrame.setVisible(true);
	}

	/** Opens the connection to the local RF-data server. */
	public void showRemoteRF() {
		if (remoteRFFrame == null) {
			remoteRFFrame = new ConnectionFrame(model);
		}
		remoteRFFrame.setVisible(true);
	}

	/** Opens the list of the tracks and their operations. */
	public void showTracks() {
		if (tracksFrame == null) {
			tracksFrame = new JFrame(Messages.getString("tracksList"));
			tracksFrame.setContentPane(new TrackListPanel(this, model.getLayer("track"), clock));
			tracksFrame.pack();
		}
		tracksFrame.setVisible(true);
	}

	private static JFrame smallFrame(JComponent content, String title) {
		JFrame frame = new JFrame(title);
		frame.setContentPane(content);
		frame.pack();
		// The width is at least 250 px so the title stays readable. The packed height is kept.
		frame.setSize(Math.max(frame.getWidth(), 250), frame.getHeight());
		return frame;
	}
}
