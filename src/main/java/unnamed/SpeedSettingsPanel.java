/*
 * Builds the speed-results panel. Its upper part holds checkboxes, combo boxes and sliders whose
 * states are saved to MainWindow.prefs and read through the getters. Below it is a tabbed area
 * with one TrackView per track. As a LayerList listener it adds tabs for added tracks, removes
 * them for removed tracks and rebuilds them all on a reset. It also listens to each shown track,
 * so a track that turns multiPass loses its tab and a renamed track gets a new tab title. Buttons
 * recompute all views or the selected one, upload the selected view, or export it as an HTML
 * report.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class SpeedSettingsPanel extends JPanel implements ActionListener, ItemRangeListener, ChangeListener {
	/**
	 * Distances in metres, parallel to distanceLabels and distanceBoxes; distanceAt and
	 * isDistanceSelected share the index.
	 */
	private static double distances[] = { 100, 250, 500, 1000, 1852, 10000, 100000 };
	private static String distanceLabels[] = { "100 m", "250 m", "500 m", "1000 m",
		Messages.getString("nauticalMile"), "10 km", "100 km" };
	private static boolean distanceDefaults[] = { false, false, true, false, false, false, false, false };
	private JCheckBox distanceBoxes[] = new JCheckBox[distances.length];

	/**
	 * Intervals in seconds, as the labels show (3600 is "1 hour"); parallel to timeLabels and
	 * timeBoxes.
	 */
	private static double timeIntervals[] = { 1, 2, 10, 20, 3600, 3600 * 6, 3600 * 12 };
	private static String timeLabels[] = { "1 sec", "2 sec", "10 sec", "20 sec",
		"1 " + Messages.getString("hour"), "6 " + Messages.getString("hour"),
		"12 " + Messages.getString("hour") + "s" };
	private static boolean timeDefaults[] = { true, false, true, false, false, false, false };
	private JCheckBox timeBoxes[] = new JCheckBox[timeIntervals.length];

	/**
	 * Alpha distances in metres, parallel to alphaLabels and alphaBoxes.
	 */
	private static double alphaDistances[] = { 250, 500, 1000 };
	private static String alphaLabels[] = { "Alpha 250", "Alpha 500", "Alpha1000" };
	private static boolean alphaDefaults[] = { false, true, false };
	private JCheckBox alphaBoxes[] = new JCheckBox[alphaDistances.length];
	private JCheckBox dopplerBox, trapezeBox, cubicBox, onePerRunBox;
	private JCheckBox maxHdopBox, minNsatsBox;
	private JCheckBox restrainToTimeBox;
	private JButton recomputeAllButton, recomputeOneButton, sendToServerButton, htmlButton;
	/**
	 * The hdop slider's value divided by 10, so its range 1..50 maps to 0.1..5.0.
	 */
	private double hdop;
	private JSlider hdopSlider, thresholdSlider;
	private JLabel hdopLabel;
	/**
	 * Cached copy of the proximity slider value, 25..75, returned by getAlphaProximity.
	 */
	private double alphaProximity;
	private JLabel alphaProximityLabel;
	private JSlider alphaProximitySlider;
	private JComboBox minNsatsCombo, nshowCombo;
	private JLabel thresholdLabel;
	private JTabbedPane tabs;
	/**
	 * Maps each shown Track to its TrackView tab; an empty map means no track is shown, which
	 * actionPerformed checks first.
	 */
	private HashMap viewsByTrack = new HashMap();
	private MapController session;

	private LayerList trackList;

	private ArrayList tracks;
	public PlaybackClock clock;

	public SpeedSettingsPanel(MainWindow mainWindow, MapController mapController, LayerList trackList,
			PlaybackClock clock) {
		this.session = mapController;
		this.trackList = trackList;
		// The same list object as trackList.items, so the index ranges in add and remove events
		// refer to it directly.
		tracks = this.trackList.items;
		this.clock = clock;

		Box settings = Box.createHorizontalBox();
		// The true argument makes the label a message key, and the last argument is the checked
		// state used when no preference is stored.
		dopplerBox = createCheckBox("dopplerBox", true, this, false);
		settings.add(dopplerBox);
		settings.add(Box.createHorizontalStrut(35));

		trapezeBox = createCheckBox("trapezeBox", true, this, false);
		settings.add(trapezeBox);
		settings.add(Box.createHorizontalStrut(35));

		cubicBox = createCheckBox("cubicBox", true, this, false);
		settings.add(cubicBox);
		settings.add(Box.createHorizontalStrut(35));


		settings.add(Box.createHorizontalStrut(35));
		onePerRunBox = createCheckBox("onePerRunBox", true, this, true);
		settings.add(onePerRunBox);
		settings.add(Box.createHorizontalStrut(35));

		minNsatsCombo = new JComboBox();

		// Item i holds i+1, and the preference stores the index, so the default index 5 selects 6
		// satellites.
		for (int i = 1; i <= 12; i++) {
			minNsatsCombo.addItem(new Integer(i));
		}

		minNsatsCombo.setSelectedIndex(MainWindow.prefs.getInt("minNsats", 5));
		minNsatsCombo.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent e) {
				MainWindow.prefs.putInt("minNsats", ((JComboBox) e.getSource()).getSelectedIndex());
			}
		});


		// Items are 1, 2, 3, then 5 to 100 in steps of 5, 23 in all; the stored default index 3
		// selects 5.
		nshowCombo = new JComboBox();

		nshowCombo.addItem(new Integer(1));
		nshowCombo.addItem(new Integer(2));
		nshowCombo.addItem(new Integer(3));

		for (int i = 1; i <= 20; i++) {
			nshowCombo.addItem(new Integer(i * 5));
		}

		nshowCombo.setSelectedIndex(MainWindow.prefs.getInt("nshow", 3));
		nshowCombo.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent e) {
				MainWindow.prefs.putInt("nshow", ((JComboBox) e.getSource()).getSelectedIndex());
			}
		});
		settings.add(new JLabel(Messages.getString("nshow")));
		settings.add(nshowCombo);
		settings.add(restrainToTimeBox = createCheckBox("restrainToTimeSelectionBox", true, this, false));


		JPanel settings2 = new JPanel();
		settings2.setLayout(new FlowLayout());
		settings2.add(minNsatsBox = createCheckBox("minNsatsBox", true, this, false));
		settings2.add(minNsatsCombo);
		settings2.add(Box.createHorizontalStrut(35));

		settings2.add(maxHdopBox = createCheckBox("maxHdopBox", true, this, false));
		hdopSlider = new JSlider(1, 50, 1);
		hdopSlider.setPreferredSize(new Dimension(70, 15));
		hdopLabel = new JLabel();
		// Registered before the stored value is applied below, so restoring the preference sets
		// hdop and the label through this listener.
		hdopSlider.addChangeListener(new ChangeListener() {
			public final void stateChanged(ChangeEvent e) {
				JSlider source = (JSlider) e.getSource();

				hdop = source.getValue() / 10.0;
				MainWindow.prefs
						.putInt("hdopValue", hdopSlider.getValue());
				hdopLabel.setText(NumberFormats.oneDecimal.format(hdop));
			}
		});
		hdopSlider.setValue(MainWindow.prefs.getInt("hdopValue", 15));

		// Each wheel notch moves the slider one step (0.1 of hdop); JSlider clamps the result to
		// its range.
		hdopSlider.addMouseWheelListener(new MouseWheelListener() {
			public final void mouseWheelMoved(MouseWheelEvent mwe) {
				int notches = mwe.getWheelRotation();

				hdopSlider.setValue(hdopSlider.getValue() + notches);
			}
		});
		settings2.add(hdopSlider);
		settings2.add(hdopLabel);

		settings2.add(Box.createHorizontalStrut(35));
		thresholdLabel = new JLabel();
		thresholdLabel.setForeground(new Color(255, 153, 51));
		// Threshold range 0..35. Each TrackView also listens to this slider, and getThreshold
		// reads it directly.
		thresholdSlider = new JSlider(0, 35, 1);
		thresholdSlider.setPreferredSize(new Dimension(70, 20));
		thresholdSlider.addMouseWheelListener(new MouseWheelListener() {
			public final void mouseWheelMoved(MouseWheelEvent mwe) {
				int notches = mwe.getWheelRotation();

				thresholdSlider.setValue(thresholdSlider.getValue() + notches);
			}
		});


		thresholdSlider.addChangeListener(new ChangeListener() {
			public final void stateChanged(ChangeEvent e) {
				MainWindow.prefs.putInt("threeshold", thresholdSlider.getValue());
				thresholdLabel.setText("" + thresholdSlider.getValue());
			}
		});


		// Applied after the listener is added, so the stored value also fills the threshold label.
		thresholdSlider.setValue(MainWindow.prefs.getInt("threeshold", 10));
		settings2.add(new JLabel(Messages.getString("threeshold")));
		settings2.add(thresholdSlider);
		settings2.add(thresholdLabel);

		Box views = Box.createHorizontalBox();
		JPanel viewsPanel = new JPanel();

		viewsPanel.setForeground(Color.BLUE);
		// Three rows: seven time boxes, seven distance boxes, then the three alpha boxes with the
		// proximity label, slider and value.
		viewsPanel.setLayout(new GridLayout(3, timeIntervals.length));

		for (int i = 0; i < timeIntervals.length; i++) {
			timeBoxes[i] = createCheckBox(timeLabels[i], false, this, timeDefaults[i]);
			viewsPanel.add(timeBoxes[i]);
		}

		for (int i = 0; i < distances.length; i++) {
			distanceBoxes[i] = createCheckBox(distanceLabels[i], false, this, distanceDefaults[i]);
			viewsPanel.add(distanceBoxes[i]);
		}

		for (int i = 0; i < alphaDistances.length; i++) {
			alphaBoxes[i] = createCheckBox(alphaLabels[i], false, this, alphaDefaults[i]);
			viewsPanel.add(alphaBoxes[i]);
		}

		alphaProximityLabel = new JLabel();
		alphaProximityLabel.setForeground(new Color(255, 153, 51));
		alphaProximitySlider = new JSlider(25, 75, 50);
		alphaProximitySlider.setPreferredSize(new Dimension(50, 20));
		alphaProximitySlider.addChangeListener(new ChangeListener() {
			public final void stateChanged(ChangeEvent e) {
				JSlider source = (JSlider) e.getSource();

				alphaProximity = source.getValue();
				MainWindow.prefs.putInt("alphaProximity",
						alphaProximitySlider.getValue());
				alphaProximityLabel.setText("" + alphaProximitySlider.getValue());
			}
		});
		// The listener would also fire here, but the next two lines set the label and field
		// directly. This keeps them set when the stored value equals the initial 50 and no change
		// event fires.
		alphaProximitySlider.setValue(MainWindow.prefs.getInt("alphaProximity", 50));
		alphaProximityLabel.setText("" + alphaProximitySlider.getValue());
		alphaProximity = alphaProximitySlider.getValue();

		JLabel warp = new JLabel(Messages.getString("alphaProximity"));

		warp.setHorizontalAlignment(JLabel.RIGHT);
		viewsPanel.add(warp);
		viewsPanel.add(alphaProximitySlider);
		viewsPanel.add(alphaProximityLabel);

		Box outer = Box.createVerticalBox();

		outer.add(settings2);
		outer.add(settings);
		outer.add(viewsPanel);

		TitledBorder border = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
				Messages.getString("speedResultsSettings"));

		border.setTitleColor(Color.BLUE);
		outer.setBorder(border);

		Box resultsBox = Box.createVerticalBox();

		border = BorderFactory.createTitledBorder(
				BorderFactory.createEtchedBorder(Color.BLUE, new Color(0x00, 0x9d, 0xc4)),
				Messages.getString("speedResults"));
		border.setTitleColor(Color.BLUE);
		resultsBox.setBorder(border);

		Box buttons = Box.createHorizontalBox();

		recomputeAllButton = new JButton(Messages.getString("recomputeAllButton"));

		buttons.add(recomputeAllButton);
		recomputeAllButton.addActionListener(this);
		recomputeAllButton.setToolTipText(Messages.getString("recomputeAllButtonTTT"));

		// Without a MainWindow only the recompute-all button is built, and the other three button
		// fields stay null.
		if (mainWindow != null) {
			buttons.add(recomputeOneButton = new JButton(
					Messages.getString("recomputeOneButton")));
			buttons.add(sendToServerButton = new JButton(
					Messages.getString("sendToServerButton")));
			buttons.add(htmlButton = new JButton(Messages.getString("htmlButton")));
			recomputeOneButton.addActionListener(this);
			sendToServerButton.addActionListener(this);
			htmlButton.addActionListener(this);
			recomputeOneButton.setToolTipText(Messages.getString("recomputeOneButtonTTT"));
			sendToServerButton.setToolTipText(Messages.getString("sendToServerButtonTTT"));
			htmlButton.setToolTipText(Messages.getString("htmlButtonTTT"));
		}

		tabs = new JTabbedPane();
		tabs.setPreferredSize(new Dimension(650, 500));

		resultsBox.add(buttons);
		resultsBox.add(tabs);
		// Stacks the settings box above the results box.
		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		add(outer);
		add(resultsBox);
		// Registered last, so track events can only arrive after the tabs and the threshold slider
		// exist.
		this.trackList.addListener(this);
	}

	/**
	 * The untranslated label becomes the component name and preference key, so a box keeps its
	 * saved state under the same key in any language. Each click saves the new state. setSelected
	 * sends no ActionEvent, so restoring the state does not trigger either listener.
	 */
	private JCheckBox createCheckBox(String label, boolean i18n, ActionListener listener,
			boolean checked) {
		JCheckBox checkBox = new JCheckBox(i18n ? Messages.getString(label) : label);
		checkBox.setName(label);
		checkBox.addActionListener(listener);
		checkBox.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent e) {
				MainWindow.prefs.putBoolean(((JCheckBox) e.getSource()).getName(),
						((JCheckBox) e.getSource()).isSelected());
			}
		});
		checkBox.setSelected(MainWindow.prefs.getBoolean(label, checked));
		return checkBox;
	}

	public final int distanceCount() {
		return distances.length;
	}

	public final int timeCount() {
		return timeIntervals.length;
	}

	public final boolean isDistanceSelected(int index) {
		return distanceBoxes[index].isSelected();
	}

	public final boolean isTimeSelected(int index) {
		return timeBoxes[index].isSelected();
	}

	public final double distanceAt(int index) {
		return distances[index];
	}

	public final double timeAt(int index) {
		return timeIntervals[index];
	}

	public final boolean isDopplerSelected() {
		return dopplerBox.isSelected();
	}

	public final boolean isCubicSelected() {
		return cubicBox.isSelected();
	}

	public final boolean isOnePerRunSelected() {
		return onePerRunBox.isSelected();
	}

	/**
	 * Returns the chosen item's value, not its index, unlike the preference stored for this combo.
	 */
	public final int getNshow() {
		return ((Integer) nshowCombo.getSelectedItem()).intValue();
	}

	public final boolean isMaxHdopSelected() {
		return maxHdopBox.isSelected();
	}

	public final boolean isMinNsatsSelected() {
		return minNsatsBox.isSelected();
	}

	public final boolean isRestrainToTimeSelected() {
		return restrainToTimeBox.isSelected();
	}

	/**
	 * Checkboxes also send their clicks here. With no track shown, any checkbox click or button
	 * press shows the no-track message. With tracks shown, checkbox clicks match no button below
	 * and do nothing more.
	 */
	public final void actionPerformed(ActionEvent e) {
		if (viewsByTrack.isEmpty()) {
			MainWindow.showMessage(Messages.getString("noTrackLoaded"));
			return;
		}

		if (e.getSource() == recomputeAllButton) {
			for (Object view : viewsByTrack.values()) {
				((TrackView) view).recompute();
			}
		}

		// Every tab is a TrackView added by addTrack, which makes the casts of the selected
		// component hold.
		if (e.getSource() == recomputeOneButton) {
			((TrackView) tabs.getSelectedComponent()).recompute();
		}

		if (e.getSource() == sendToServerButton) {
			new ServerUploader(((TrackView) tabs.getSelectedComponent()));
		}

		if (e.getSource() == htmlButton) {
			printReport(((TrackView) tabs.getSelectedComponent()));
		}
	}

	public final double getHdop() {
		return hdop;
	}

	public final int getMinNsats() {
		return ((Integer) minNsatsCombo.getSelectedItem()).intValue();
	}

	/**
	 * The event range is inclusive at both ends.
	 */
	public final void itemsAdded(RangeChangeEvent e) {
		for (int i = e.start; i <= e.end; i++) {
			addTrack((Track) tracks.get(i));
		}
	}

	private void addTrack(Track track) {
		// MultiPass tracks get no tab and no change listener here; stateChanged re-registers the
		// listener when it removes such a track's tab.
		if (track.multiPass) {
			return;
		}

		TrackView view = new TrackView(track, session, this, clock);

		// The view follows threshold changes and the map controller.
		thresholdSlider.addChangeListener(view);
		session.addChangeListenerAndNotify(view, false);
		tabs.add(track.name, view);
		viewsByTrack.put(track, view);
		// Lets renames and multiPass changes of this track reach stateChanged.
		track.addChangeListener(this);
	}

	/**
	 * Does nothing for a track with no tab; otherwise it undoes the tab, map entry, threshold and
	 * track registrations made in addTrack.
	 */
	private void removeTrack(Track track) {
		TrackView view = (TrackView) viewsByTrack.get(track);

		if (view == null) {
			return;
		}

		tabs.remove(view);
		viewsByTrack.remove(track);
		thresholdSlider.removeChangeListener(view);
		track.removeChangeListener(this);
	}

	public final void itemsRemoved(RangeChangeEvent e) {
		for (int i = e.start; i <= e.end; i++) {
			removeTrack((Track) tracks.get(i));
		}
	}

	public final void itemsChanged(RangeChangeEvent e) {
	}

	public final void itemsMoved(RangeChangeEvent e) {
	}

	/**
	 * Ignores resets from any source other than the track list. It removes every tab, then adds
	 * one per current item, skipping multiPass tracks.
	 */
	public final void itemsReset(RangeChangeEvent e) {
		if (e.getSource() == trackList) {
			ArrayList tracks = trackList.items;

			// Iterates over a copy of the keys because removeTrack changes viewsByTrack during the
			// loop.
			for (Object track : new ArrayList(viewsByTrack.keySet())) {
				removeTrack((Track) track);
			}
			for (int i = 0; i < tracks.size(); i++) {
				addTrack((Track) tracks.get(i));
			}
		}
	}

	public final void onWindChanged(ModelEvent e) {
	}

	public final double getThreshold() {
		return thresholdSlider.getValue();
	}

	/**
	 * Handles three cases for a changed track. A multiPass track with a tab loses it. A
	 * non-multiPass track without a tab gains one. Otherwise only the tab title is refreshed from
	 * the track name.
	 */
	public final void stateChanged(ChangeEvent e) {
		Track track = (Track) e.getSource();

		if (track.multiPass) {
			if (viewsByTrack.containsKey(track)) {
				removeTrack(track);
				// removeTrack dropped this listener, so it is added again to hear later changes
				// such as multiPass being cleared.
				track.addChangeListener(this, false);
			}
		} else if (!viewsByTrack.containsKey(track)) {
			addTrack(track);
		} else {
			TrackView view = (TrackView) viewsByTrack.get(track);

			tabs.setTitleAt(tabs.indexOfComponent(view), track.name);
		}
	}

	public final boolean isTrapezeSelected() {
		return trapezeBox.isSelected();
	}

	/**
	 * Builds an HTML page with a heading table holding the view's name, followed by the localized
	 * intro text and the view's summary HTML appended as is. It then hands the page to
	 * FileExporter.
	 */
	private static void printReport(TrackView tv) {
		String result = Messages.getString("name") + " : " + tv.getName();

		String html = "<html><head><title>BeldeTec Pro " + Messages.getString("speedResults")
				+ "</title></head>";

		html += "<body><table width=100%><tr><td width=5%><td width=15% align=center><p style='font-size:25'>GPS<span style='color:red;font-weight:bold'>AR</span>";
		html += "<span style='color:blue;font-weight:bold;'> Pro</span>";
		html += "<br/><span style='font-size:30;text-weight:bold;color:blue;'>"
				+ Messages.getString("speedResults") + "</span><br/><br/></td>";
		html += "<td width=5%> </td><td style='color:red;' align=center>";
		html += "<p style='border-width:1;border-style:solid;border-color:orange;font-size:30;font-weight:bold;'><br/>"
				+ result + "</p><br/></td></tr></table>";
		html += Messages.getString("introHtml");
		html += tv.summary;
		html += "</body></html>";
		FileExporter.export(new TextFileWriter(html), 9, true);
	}

	public final int alphaCount() {
		return alphaDistances.length;
	}

	public final double alphaAt(int index) {
		return alphaDistances[index];
	}

	public final boolean isAlphaSelected(int index) {
		return alphaBoxes[index].isSelected();
	}

	public final double getAlphaProximity() {
		return alphaProximity;
	}
}
