/*
 * Sets up a browser applet that replays GPS tracks. init loads optional settings from a properties
 * file beside the hosting page and installs a read-only Preferences view over them. It then shows
 * a timed splash window, builds one shared track model, playback clock and map controller,
 * registers the chart layers with a view menu builder and fills a five-tile view panel with layers
 * named by preferences. loadFiles then feeds track, regatta, virtual-run and map files to the
 * controller's readers on a background thread, taking them from a server listing and from the load
 * parameter, and may attach a remote race. Buttons in the top bar open result and regatta windows,
 * some of which are built on first use. Every setting is read through MainWindow.prefs, so that
 * object must be installed before any other setup step reads a value.
 */
package com.beldetec.core.gui;

import com.beldetec.core.main.GpsarPro;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.util.Properties;
import java.util.prefs.BackingStoreException;
import java.util.prefs.NodeChangeListener;
import java.util.prefs.PreferenceChangeListener;
import java.util.prefs.Preferences;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingConstants;

import com.beldetec.resources.icons.IconResources;

import unnamed.CoordinateLabels;
import unnamed.SatGraphFactory;
import unnamed.ContestResultsPanel;
import unnamed.DopplerSpeedgraphFactory;
import unnamed.ViewMenuBuilder;
import unnamed.Messages;
import unnamed.TrackTablePanel;
import unnamed.AngleGraphFactory;
import unnamed.SpeedColorsFrame;
import unnamed.BoatFactory;
import unnamed.MainWindow;
import unnamed.VelocityFactory;
import unnamed.Refreshable;
import unnamed.TrackModel;
import unnamed.WeathervaneFactory;
import unnamed.TrackViewFactory;
import unnamed.SpeedSettingsPanel;
import unnamed.AxisLabels;
import unnamed.MapController;
import unnamed.AltigraphFactory;
import unnamed.NaiveProjection;
import unnamed.RaceClient;
import unnamed.HeartRateGraphFactory;
import unnamed.GraphWindowManager;
import unnamed.PlaybackClock;
import unnamed.UtmProjection;
import unnamed.TrackSettingsFrame;
import unnamed.FpsPanel;
import unnamed.ViewPanel;
import unnamed.RegattaFactory;
import unnamed.PolarPlotFactory;
import unnamed.SpeedgraphFactory;
import unnamed.PlaybackPanel;
import unnamed.WindFactory;
import unnamed.AccelerationGraphFactory;
import unnamed.HdopGraphFactory;
import unnamed.CumulatedUpwindGraphFactory;
import unnamed.RenderChain;
import unnamed.AnnotationsFactory;
import unnamed.CourbureGraphFactory;
import unnamed.CentrifugeGraphFactory;
import unnamed.RadiusGraphFactory;
import unnamed.CumulatedNegativeElevationGraphFactory;
import unnamed.SdopGraphFactory;
import unnamed.VsdopGraphFactory;

/**
 * Passes itself as the Refreshable to the playback panel, so the panel's refresh requests reach
 * the refresh method below.
 */
public class GUIApplet extends JApplet implements Refreshable
{
   /**
    * Value of the load applet parameter: file names separated by blanks, each resolved against the
    * document base and dispatched by the text after its first dot.
    */
   private String fileList;
   private TrackModel model;
   private MapController controller;
   private PlaybackClock clock;
   /**
    * Value of the raceName parameter; when it is non-null, loadFiles attaches a remote race client
    * after the local files are handled.
    */
   private String raceName = null;
   private Box buttonBox;
   private JFrame regattaPerformerFrame;
   /**
    * Built on the first showVirtualRun call and reused by every later call.
    */
   private GraphWindowManager virtualRunView;
   /**
    * Built on the first showSpeedResults call and reused afterwards.
    */
   private JFrame speedResultsFrame;
   private JFrame stepDetailsFrame;
   private JButton stepDetailsButton;
   private JButton observeRegattaButton;
   private JButton virtualRunButton;
   private JButton speedResultsButton;
   private Container contentPane;
   private PlaybackPanel controlBar;
   /**
    * Guard for enableVirtualRun, so the button is shown and the flag set at most once.
    */
   private boolean virtualRunEnabled = false;


   /**
    * Layout code handed to the tile panel's applyLayout; read from the mainPanelConfiguration
    * property, with 3 when it is missing or empty.
    */
   public int mainPanelConfiguration;


   /**
    * Default layer names for tiles 0 to 4, used when the matching windowN property is missing or
    * empty; the tile loop reads indices 0 to 4, so the array needs at least five entries.
    */
   public String[] projectionNames = new String[] { "2D - UTM Projection", "Speedgraph", "Polar Plot",
                                                    "Acceleration Arrow", "Weathervane" };
   /**
    * Assigned from getCodeBase in init; being static, it holds the code base of the last instance
    * that ran init.
    */
   public static String codeBase = null;

   private SpeedColorsFrame colorScheme;
   private TrackSettingsFrame trackSettingsFrame;

   /**
    * Loaded from appletProperties.txt; each value read through the installed Preferences comes
    * from here.
    */
   private Properties appletProperties;

   /**
    * The order of steps matters. Properties load first, then MainWindow.prefs is installed, and
    * only after that are settings such as mainPanelConfiguration, launch2DOption, speedUnit and
    * timeZone read. A failure loading the property or colour file is printed and setup continues.
    */
   public void init()
   {
      codeBase = getCodeBase().toString();
      System.out.println("codebase=" + codeBase);

      try
      {
         // Resolved against the document base, not the code base, so the file must sit beside the
         // hosting page.
         URL appletPropertiesUrl = new URL(getDocumentBase(), "appletProperties.txt");
         appletProperties = new Properties();
         try (java.io.InputStream in = appletPropertiesUrl.openStream()) {
            appletProperties.load(in);
         }
      }
      catch(Exception e)
      {
         e.printStackTrace();
      }

      // Read-only preferences backed by the applet properties; writes are ignored
      MainWindow.prefs = new Preferences()
      {

         @Override
         public void addNodeChangeListener(NodeChangeListener arg0)
         {

         }

         @Override
         public void addPreferenceChangeListener(PreferenceChangeListener arg0)
         {

         }

         @Override
         public String[] childrenNames() throws BackingStoreException
         {
            return null;
         }

         @Override
         public void clear() throws BackingStoreException
         {
         }

         @Override
         public void exportNode(OutputStream arg0) throws IOException, BackingStoreException
         {
         }

         @Override
         public void exportSubtree(OutputStream arg0) throws IOException, BackingStoreException
         {
         }

         @Override
         public void flush() throws BackingStoreException
         {
         }

         @Override
         public String get(String key, String defaultEntry)
         {
            // A key that is absent and a key set to an empty string both fall back to the caller's
            // default.
            String res = getAppletProperties(GUIApplet.this).getProperty(key);
            if((res == null) || res.length() == 0)
               return defaultEntry;
            return res;
         }

         @Override
         public boolean getBoolean(String booleanKey, boolean defaultEntry)
         {
            String prop = getAppletProperties(GUIApplet.this).getProperty(booleanKey);
            System.out.println("BooleanKey=" + booleanKey + " Prop=" + prop);
            if((prop == null) || prop.length() == 0)
               return defaultEntry;
            // Only the text true, in any case, yields true; any other non-empty value, such as yes
            // or 1, yields false rather than the default.
            return prop.equalsIgnoreCase("true");
         }

         @Override
         public byte[] getByteArray(String arg0, byte[] arg1)
         {
            // Byte-array, float and long reads are not backed by the properties and always return
            // the caller's default.
            return arg1;
         }

         @Override
         public double getDouble(String key, double defaultEntry)
         {
            String res = getAppletProperties(GUIApplet.this).getProperty(key);
            if((res == null) || res.length() == 0)
               return defaultEntry;
            // A non-numeric value makes Double.parseDouble throw NumberFormatException to the
            // caller.
            return Double.parseDouble(res);
         }

         @Override
         public float getFloat(String arg0, float arg1)
         {
            return arg1;
         }

         @Override
         public int getInt(String key, int defaultEntry)
         {
            String res = getAppletProperties(GUIApplet.this).getProperty(key);
            if((res == null) || res.length() == 0)
            {
               // For launch2DOption an absent value yields the fixed 13 instead of the caller's
               // default, so the default 3 passed when trackLaunching is set takes effect only
               // through this method's normal path.
               if(key.equalsIgnoreCase("launch2DOption"))
                  return 13;
               return defaultEntry;
            }
            // A value such as 3.5 makes Integer.parseInt throw NumberFormatException to the
            // caller.
            return Integer.parseInt(res);
         }

         @Override
         public long getLong(String arg0, long arg1)
         {
            return arg1;
         }

         @Override
         public boolean isUserNode()
         {
            return false;
         }

         @Override
         public String[] keys() throws BackingStoreException
         {
            return null;
         }

         @Override
         public String name()
         {
            return "";
         }

         @Override
         public Preferences node(String arg0)
         {
            return null;
         }

         @Override
         public boolean nodeExists(String arg0) throws BackingStoreException
         {
            return false;
         }

         @Override
         public Preferences parent()
         {
            return null;
         }

         // All put methods, remove, clear, flush and sync have empty bodies, so settings changed
         // through this object are not stored.
         @Override
         public void put(String arg0, String arg1)
         {
         }

         @Override
         public void putBoolean(String arg0, boolean arg1)
         {
         }

         @Override
         public void putByteArray(String arg0, byte[] arg1)
         {
         }

         @Override
         public void putDouble(String arg0, double arg1)
         {
         }

         @Override
         public void putFloat(String arg0, float arg1)
         {
         }

         @Override
         public void putInt(String arg0, int arg1)
         {
         }

         @Override
         public void putLong(String arg0, long arg1)
         {
         }

         @Override
         public void remove(String arg0)
         {
         }

         @Override
         public void removeNode() throws BackingStoreException
         {
         }

         @Override
         public void removeNodeChangeListener(NodeChangeListener arg0)
         {
         }

         @Override
         public void removePreferenceChangeListener(PreferenceChangeListener arg0)
         {
         }

         @Override
         public void sync() throws BackingStoreException
         {
         }

         @Override
         public String absolutePath()
         {
            return "";
         }

         @Override
         public String toString()
         {
            return "";
         }
      };

      // Screen size is used to place the splash window and the frames
      Toolkit toolkit = Toolkit.getDefaultToolkit();
      Dimension screenSize = toolkit.getScreenSize();

      // Retrieve the applet's content pane
      contentPane = getContentPane();
      // MainWindow.prefs must already be installed here; with no property the layout code is 3.
      mainPanelConfiguration = MainWindow.prefs.getInt("mainPanelConfiguration", 3);

      // The locale is set before the first Messages.getString call, so the splash and button texts
      // use it.
      Messages.setLocale(getLocale());

      // The splash is a borderless window with the image in the centre and the title, version and
      // date text below it.
      final JWindow window = new JWindow();
      Container pane = window.getContentPane();
      JLabel l = new JLabel("<html><br>" + "<center><p style='font-size:30;color:blue'>"
                            + Messages.getString("softwareName") + " "
                            + Messages.getString("softwareVersion") + "</p>"
                            + "<p style='font-size:14;color:rgb(120,150,210)'>"
                            + Messages.getString("copyright") + ",   "
                            + Messages.getString("softwareDate") + "</p></center></html>");

      Box b = Box.createVerticalBox();
      l.setHorizontalAlignment(SwingConstants.CENTER);
      b.add(Box.createHorizontalGlue());
      b.add(l);
      b.add(new JLabel("<html><br>www.sailviewer.example<br></html>"));
      b.add(Box.createHorizontalGlue());
      pane.add(b, BorderLayout.SOUTH);
      ImageIcon img = null;
      try
      {
         // If the resource lookup throws, the error is printed and img stays null, so the label
         // shows no image and only the text remains.
         img = new ImageIcon(IconResources.class.getResource("khan.jpg"));
      }
      catch(Exception e)
      {
         e.printStackTrace();
      }
      JLabel splashLabel = new JLabel(img);
      pane.add(splashLabel, BorderLayout.CENTER);

      window.pack();
      // Centres the splash: on a 1920 by 1080 screen, a 600 by 400 window lands at (660, 340).
      window.setLocation((int) (screenSize.getWidth() - window.getWidth()) / 2,
                         (int) (screenSize.getHeight() - window.getHeight()) / 2);
      window.setVisible(true);

      // The splash closes itself after four seconds on its own thread while init goes on building
      // the GUI; an interrupted sleep is printed and still reaches dispose.
      new Thread()
      {

         @Override
         public void run()
         {
            try
            {
               Thread.sleep(4000);
            }
            catch(Exception e1)
            {
               e1.printStackTrace();
            }
            window.dispose();
         }
      }.start();

      fileList = getParameter("load");
      raceName = getParameter("raceName");
      // getParameter returns null when admin is absent, and equalsIgnoreCase(null) is false, so
      // only an explicit true, in any case, sets the flag.
      GpsarPro.reserved = "true".equalsIgnoreCase(getParameter("admin"));

      GpsarPro.appletMode = true;

      // The model, controller and views all share one clock; model.clock is assigned before the
      // controller is built from both.
      model = new TrackModel();
      clock = new PlaybackClock();
      model.clock = clock;
      controller = new MapController(model, clock, false);

      trackSettingsFrame = new TrackSettingsFrame(controller);
      trackSettingsFrame.setVisible(false);

      // The launch2DOption value reaches the controller through getInt above, where an absent key
      // gives 13.
      controller.trackLaunching = MainWindow.prefs.getInt("launch2DOption", 3);

      colorScheme = new SpeedColorsFrame();
      URL colorsUrl;
      try
      {
         colorsUrl = new URL(getDocumentBase(), "applet.colors");
         // Colour settings are read as ISO-8859-1 text; on any failure the error is printed and
         // setup continues.
         try (BufferedReader colors = new BufferedReader(new InputStreamReader(colorsUrl.openStream(), "ISO-8859-1"))) {
            colorScheme.readSettings(colors);
         }
      }
      catch(Exception e)
      {
         e.printStackTrace();
      }
      int speedUnit = MainWindow.prefs.getInt("speedUnit", 0);
      controller.setSpeedUnitIndex(speedUnit);
      int timeZone = MainWindow.prefs.getInt("timeZone", 0);
      // The timeZone property becomes the controller's hour offset, 0 when absent.
      controller.settings.setHourOffset(timeZone);
      controller.speedColorsFrame = colorScheme;

      // Holds one renderer for each of the five tiles, filled by the loop below.
      FpsPanel[] renderers = new FpsPanel[5];

      ViewPanel tiles = new ViewPanel(1);
      controller.viewPanel = tiles;

      CoordinateLabels coordinateDecorations = new CoordinateLabels();
      AxisLabels axisDecorations = new AxisLabels();

      regattaPerformerFrame = new JFrame();
      regattaPerformerFrame.setContentPane(new TrackTablePanel(model, clock));
      regattaPerformerFrame.setTitle(Messages.getString("regattaPerformer"));
      regattaPerformerFrame.pack();
      regattaPerformerFrame.setVisible(false);
      regattaPerformerFrame.setLocation(screenSize.width - regattaPerformerFrame.getWidth(), 500);

      stepDetailsFrame = new JFrame();
      stepDetailsFrame.setContentPane(new ContestResultsPanel(model.contest));
      stepDetailsFrame.setTitle(Messages.getString("stepDetails"));
      stepDetailsFrame.pack();
      stepDetailsFrame.setLocation(screenSize.width - stepDetailsFrame.getWidth(), 0);
      stepDetailsFrame.setVisible(false);

      ViewMenuBuilder viewSelector = new ViewMenuBuilder(controller);
      // The controller receives the menu builder's viewsByName map before any view is added.
      controller.layers = viewSelector.viewsByName;
      // Each RenderChain pairs a view factory with the shared menu builder; the two track views
      // get their display names here, one with a UTM projection and one with a naive projection.
      RenderChain projectedViewLayer = new RenderChain(new TrackViewFactory(new UtmProjection(), model, clock,
                                                                            controller, coordinateDecorations,
                                                                            axisDecorations, "2D - UTM Projection"),
                                                       viewSelector);
      RenderChain naiveProjectedViewLayer = new RenderChain(new TrackViewFactory(new NaiveProjection(), model, clock,
                                                                                 controller, coordinateDecorations,
                                                                                 axisDecorations,
                                                                                 "2D - Naive Projection"),
                                                            viewSelector);
      RenderChain weathervaneViewLayer = new RenderChain(new WeathervaneFactory(model.windModel,
                                                                                new ImageIcon(IconResources.class.getResource("manche4.jpg"))),
                                                         viewSelector);
      RenderChain altiviewControlLayer = new RenderChain(new AltigraphFactory(model, clock), viewSelector);
      RenderChain boatViewControlLayer = new RenderChain(new BoatFactory(model, clock), viewSelector);
      RenderChain speedgraphViewControlLayer = new RenderChain(new SpeedgraphFactory(model, clock, controller),
                                                               viewSelector);
      RenderChain dopplerRendererLayer = new RenderChain(new DopplerSpeedgraphFactory(model, clock, controller),
                                                         viewSelector);
      RenderChain satgraphViewViewerLayer = new RenderChain(new SatGraphFactory(model, clock), viewSelector);
      RenderChain strokeViewControlLayer = new RenderChain(new AccelerationGraphFactory(model, clock, controller), viewSelector);
      RenderChain hdopgraphViewLayer = new RenderChain(new HdopGraphFactory(model, clock), viewSelector);
      RenderChain fixsGraphViewLayer = new RenderChain(new AngleGraphFactory(model, clock), viewSelector);
      RenderChain polarPlotViewLayer = new RenderChain(new PolarPlotFactory(model, clock, controller), viewSelector);
      RenderChain vmgViewControlLayer = new RenderChain(new VelocityFactory(model, clock, controller), viewSelector);
      RenderChain doupwindgyrationGraphViewLayer = new RenderChain(new CumulatedUpwindGraphFactory(model, clock),
                                                                   viewSelector);
      RenderChain windControlLayer = new RenderChain(new WindFactory(model, clock), viewSelector);
      RenderChain hrgraphViewLayer = new RenderChain(new HeartRateGraphFactory(model, clock), viewSelector);
      RenderChain annotationViewLayer = new RenderChain(new AnnotationsFactory(model, clock), viewSelector);
      RenderChain regattaViewLayer = new RenderChain(new RegattaFactory(model, clock), viewSelector);

      // Registration order sets the order in which views are added to the menu builder; all of
      // them are added before the tile loop looks layers up by name.
      viewSelector.addView(projectedViewLayer);
      viewSelector.addView(naiveProjectedViewLayer);
      viewSelector.addView(speedgraphViewControlLayer);
      viewSelector.addView(polarPlotViewLayer);
      viewSelector.addView(dopplerRendererLayer);
      viewSelector.addView(strokeViewControlLayer);
      viewSelector.addView(altiviewControlLayer);
      viewSelector.addView(boatViewControlLayer);
      viewSelector.addView(satgraphViewViewerLayer);
      viewSelector.addView(hdopgraphViewLayer);
      viewSelector.addView(fixsGraphViewLayer);
      viewSelector.addView(vmgViewControlLayer);
      viewSelector.addView(windControlLayer);
      viewSelector.addView(doupwindgyrationGraphViewLayer);
      viewSelector.addView(hrgraphViewLayer);
      viewSelector.addView(weathervaneViewLayer);
      viewSelector.addView(regattaViewLayer);
      viewSelector.addView(annotationViewLayer);
      viewSelector.addView(new RenderChain(new CourbureGraphFactory(model, clock, controller), viewSelector));
      viewSelector.addView(new RenderChain(new CentrifugeGraphFactory(model, clock, controller), viewSelector));
      viewSelector.addView(new RenderChain(new RadiusGraphFactory(model, clock, controller), viewSelector));
      viewSelector.addView(new RenderChain(new CumulatedNegativeElevationGraphFactory(model, clock), viewSelector));
      viewSelector.addView(new RenderChain(new SdopGraphFactory(model, clock), viewSelector));
      viewSelector.addView(new RenderChain(new VsdopGraphFactory(model, clock), viewSelector));

      // For tile i the property windowi names the layer. For example, with window2 absent, i = 2
      // falls back to projectionNames[2], Polar Plot, and that layer supplies the renderer for
      // index 2.
      for(int i = 0; i < 5; i++)
         renderers[i] = controller.getLayer(MainWindow.prefs.get("window" + i, projectionNames[i]))
                                  .obtainRenderer(i);

      tiles.setView(4, renderers[4]);
      tiles.setView(3, renderers[3]);
      tiles.setView(2, renderers[2]);
      tiles.setView(1, renderers[1]);
      tiles.setView(0, renderers[0]);
      // The layout is applied only after all five tiles have a view.
      tiles.applyLayout(mainPanelConfiguration);
      tiles.setSplitWeight(0.7);

      contentPane.setLayout(new BorderLayout());

      JPanel viewControlPanel = new JPanel();
      viewControlPanel.setLayout(new BorderLayout());
      viewControlPanel.add(tiles, BorderLayout.CENTER);
      // Passing this as the Refreshable lets refresh repaint this bar.
      controlBar = new PlaybackPanel(clock, this);
      viewControlPanel.add(controlBar, BorderLayout.SOUTH);

      contentPane.add(viewControlPanel, BorderLayout.CENTER);

      buttonBox = Box.createHorizontalBox();
      buttonBox.add(Box.createHorizontalGlue());

      JLabel logoLabel = new JLabel(new ImageIcon(IconResources.class.getResource("logoGpsarPro1petit.jpg")));
      JLabel site = new JLabel("<html><b style=\"font-size:11\"> www.sailviewer.example, (C) Alex Martin</b></html>");
      buttonBox.add(logoLabel);
      buttonBox.add(site);
      buttonBox.add(Box.createHorizontalGlue());
      observeRegattaButton = new JButton();
      observeRegattaButton.setName("observeRegatta");
      observeRegattaButton.setText(Messages.getString("observeRegatta"));
      observeRegattaButton.addActionListener(new ActionListener()
      {
         // Opens both regatta windows together.
         public void actionPerformed(ActionEvent arg0)
         {
            regattaPerformerFrame.setVisible(true);
            stepDetailsFrame.setVisible(true);
         }
      });

      // Not placed in buttonBox here; loadFiles adds it when the server listing has a regatta
      // line, and its visibility comes from the regatta property, false by default.
      stepDetailsButton = new JButton();
      stepDetailsButton.setName("stepDetails");
      stepDetailsButton.setText(Messages.getString("stepDetails"));
      stepDetailsButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent arg0)
         {
            stepDetailsFrame.setVisible(true);
         }
      });

      virtualRunButton = new JButton();
      virtualRunButton.setName("showVirtualRunButton");
      virtualRunButton.setText(Messages.getString("showVirtualRunButton"));
      virtualRunButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent arg0)
         {
            showVirtualRun(true);
         }
      });

      speedResultsButton = new JButton();
      speedResultsButton.setName("showSpeedResultsButton");
      speedResultsButton.setText(Messages.getString("showSpeedResultsButton"));
      speedResultsButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent arg0)
         {
            showSpeedResults();
         }
      });

      buttonBox.add(Box.createHorizontalStrut(15));
      buttonBox.add(speedResultsButton);
      buttonBox.add(Box.createHorizontalStrut(15));
      buttonBox.add(observeRegattaButton);
      buttonBox.add(Box.createHorizontalStrut(15));
      buttonBox.add(virtualRunButton);

      // Stays in the bar but hidden, whatever the properties say.
      observeRegattaButton.setVisible(false);
      stepDetailsButton.setVisible(MainWindow.prefs.getBoolean("regatta", false));
      virtualRunButton.setVisible(MainWindow.prefs.getBoolean("virtualRun", false));
      // Speed results are shown by default; the regatta and virtual-run buttons are hidden by
      // default.
      speedResultsButton.setVisible(MainWindow.prefs.getBoolean("speedResults", true));

      contentPane.add(buttonBox, BorderLayout.NORTH);

      // Called after every button exists; each button's name equals the message key of its own
      // text.
      Messages.translateAll();

      // Runs last, so the model, controller and buttons exist before the loading thread uses them.
      loadFiles();
   }

   /**
    * Shows the virtual-run button when a vrun entry is found; the flag makes repeat calls return
    * at once.
    */
   public void enableVirtualRun()
   {
      if(virtualRunEnabled)
         return;
      virtualRunButton.setVisible(true);
      virtualRunEnabled = true;
   }

   /**
    * Starts one background thread that loads in three stages: the server listing, then the load
    * parameter, then the optional remote race. The method returns at once, and playback starts on
    * the calling thread, so data can arrive while the clock is already running.
    */
   public void loadFiles()
   {
      new Thread()
      {
         @Override
         public void run()
         {
            try
            {

               // The files/ URL under the page is read as plain lines, for example a directory
               // listing page, and each line is scanned on its own.
               URL docBase = new URL(getDocumentBase(), "files/");
               BufferedReader br = new BufferedReader(new InputStreamReader(docBase.openStream()));
               String line;
               while((line = br.readLine()) != null)
               {
                  System.out.println(line);
                  // The checks are independent: a line holding both gpx and regatta triggers both
                  // loaders. Only the line is lower-cased, and each keyword may appear anywhere in
                  // it.
                  if(containsIgnoreCase(line, "gpx"))
                  {
                     controller.gpxReader.load(new URL(docBase, extractUrlToken(line, "gpx")));
                     System.out.println("gpx found=" + extractUrlToken(line, "gpx"));
                  }

                  if(containsIgnoreCase(line, "sbp"))
                     controller.dataFileReader.load(new URL(docBase, extractUrlToken(line, "sbp")));

                  if(containsIgnoreCase(line, "nmea"))
                     controller.nmeaReader.load(new URL(docBase, extractUrlToken(line, "nmea")));
                  
                  if(containsIgnoreCase(line, "sbn"))
                     controller.sirfReader.load(new URL(docBase, extractUrlToken(line, "sbn")));

                  if(containsIgnoreCase(line, "regatta"))
                  {
                     // Each regatta line adds another strut and adds the step-details button to
                     // the bar again.
                     buttonBox.add(Box.createHorizontalStrut(15));
                     buttonBox.add(stepDetailsButton);
                     controller.gpxLoader.load(new URL(docBase, extractUrlToken(line, "regatta")));
                  }

                  if(containsIgnoreCase(line, "vrun"))
                  {
                     // The virtual-run button is shown before its data loads.
                     enableVirtualRun();
                     controller.virtualRunLoader.load(new URL(docBase, extractUrlToken(line, "vrun")));
                  }

                  if(containsIgnoreCase(line, "maps"))
                  {
                     // Map overlays get the base URL and the relative token, unlike the other
                     // loaders, which get an already resolved URL.
                     controller.mapOverlayLoader.loadRelative(docBase, extractUrlToken(line, "maps"));
                  }

               }
               br.close();
            }
            catch(Exception e)
            {
               // An exception anywhere in the listing stage skips the rest of the listing and is
               // printed; the thread then goes on to the load parameter.
               e.printStackTrace();
            }

            try
            {
               String fileListToParse = fileList;

               // With load set to a.gpx b.sbp, the first pass takes a.gpx and leaves b.sbp, and
               // the second pass takes b.sbp and leaves an empty string, which ends the loop.
               while(fileListToParse.length() > 0)
               {
                  int nextBlank = fileListToParse.indexOf(' ');
                  String nextToken;
                  if(nextBlank > 0)
                  {
                     nextToken = fileListToParse.substring(0, nextBlank);
                     fileListToParse = fileListToParse.substring(nextBlank + 1);
                  }
                  else
                  {
                     nextToken = fileListToParse;
                     fileListToParse = "";
                  }
                  // The type is everything after the first dot: track.gpx gives gpx, but
                  // race.day1.gpx gives day1.gpx, which matches no branch. A token without a dot
                  // gives dot = -1 and uses the whole token as the type.
                  int dot = nextToken.indexOf('.');
                  String type = nextToken.substring(dot + 1, nextToken.length());
                  if(type.equalsIgnoreCase("gpx"))
                     controller.gpxReader.load(new URL(getDocumentBase(), nextToken));
                  if(type.equalsIgnoreCase("sbp"))
                     controller.dataFileReader.load(new URL(getDocumentBase(), nextToken));
                  if(type.equalsIgnoreCase("sbn"))
                     controller.sirfReader.load(new URL(getDocumentBase(), nextToken));
                  if(type.equalsIgnoreCase("regatta"))
                     controller.gpxLoader.load(new URL(getDocumentBase(), nextToken));
                  if(type.equalsIgnoreCase("maps"))
                     controller.mapOverlayLoader.load(new URL(getDocumentBase(), nextToken));
                  if(type.equalsIgnoreCase("nmea"))
                     controller.nmeaReader.load(new URL(getDocumentBase(), nextToken));
                  // Files ending in txt go to the NMEA reader as well.
                  if(type.equalsIgnoreCase("txt"))
                     controller.nmeaReader.load(new URL(getDocumentBase(), nextToken));
                  if(type.equalsIgnoreCase("vrun"))
                     controller.virtualRunLoader.load(new URL(getDocumentBase(), nextToken));
               }

            }
            catch(Exception e)
            {
               // An exception from any loader abandons the rest of the list; it is printed and the
               // race stage still runs.
               e.printStackTrace();
            }

            System.out.println("raceName=" + raceName);

            if(raceName != null)
            {
               RaceClient remoteLoader = new RaceClient(model, clock, "http://racedata.example/remotedata/",
                                                                      controller);
               // If the race cannot be selected, an error message is shown and the thread ends
               // without starting the client.
               if(!remoteLoader.selectRace(raceName))
               {
                  MainWindow.showError(Messages.getString("remoteRaceDoesntExist"));
                  return;
               }
               remoteLoader.ensureRunning();
            }
         }
      }.start();

      // Called on the caller's thread without waiting for any loading stage.
      clock.playForward();
   }

   /**
    * Only text is lower-cased, so the match is case-insensitive only for lower-case subtext; each
    * keyword this file passes is lower case.
    */
   public static boolean containsIgnoreCase(String text, String subtext)
   {
      if(text.toLowerCase().indexOf(subtext) >= 0)
         return true;
      else
         return false;
   }

   /**
    * Finds the first lower-cased occurrence of keyword and walks back to the nearest double quote.
    * For <a href="track1.gpx"> and gpx, the keyword starts at 16, the cursor stops at the quote at
    * 8, and substring(9, 19) gives track1.gpx.
    */
   public static String extractUrlToken(String s, String keyword)
   {
      int separatorIndex = s.toLowerCase().indexOf(keyword);
      int cursor = separatorIndex;
      while((cursor > 0) && (s.charAt(cursor) != '"'))
         cursor--;
      return s.substring(cursor + 1, separatorIndex + keyword.length());
   }

   /**
    * Repaints only the playback bar; the tiles are not repainted here.
    */
   public void refresh()
   {
      controlBar.repaint();
   }

   /**
    * Creates the graph window manager once, with the virtualRun and track layers of the model,
    * then only toggles its windows' visibility.
    */
   public void showVirtualRun(boolean flag)
   {
      if(virtualRunView == null)
         virtualRunView = new GraphWindowManager(null, model, model.getLayer("virtualRun"), model.getLayer("track"),
                                                 clock);
      virtualRunView.setAllVisible(flag);
   }

   /**
    * Builds the speed results window on first use around the track layer, then shows the same
    * frame on every call.
    */
   public void showSpeedResults()
   {
      if(speedResultsFrame == null)
      {
         speedResultsFrame = new JFrame();
         speedResultsFrame.setContentPane(new SpeedSettingsPanel(null, controller, model.getLayer("track"), clock));
         speedResultsFrame.setTitle(Messages.getString("speedResults"));
         speedResultsFrame.pack();
         speedResultsFrame.setVisible(false);
         // setSize after pack replaces the packed size with 800 by 600.
         speedResultsFrame.setSize(800, 600);
         speedResultsFrame.setLocation(0, 100);
      }
      speedResultsFrame.setVisible(true);
   }

   /**
    * Static accessor used by the anonymous Preferences, which passes the enclosing applet to reach
    * its loaded properties.
    */
   public static Properties getAppletProperties(GUIApplet app)
   {
      return app.appletProperties;
   }

}
