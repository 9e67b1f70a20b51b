/*
 * Swing panel that shows virtual-run results per track, together with the filters used when runs
 * are generated. It listens to a track layer. For each added track it builds a RunsPanel, shows it
 * as a tab, maps the track to that panel and registers the panel with the summary; it also listens
 * to the track itself so the tab follows the track's name. The minimum-satellite, maximum-HDOP and
 * time-selection filters are saved in preferences, and accepts checks track points against their
 * current widget values. Buttons recompute or clear the created runs, upload the runs as XML, or
 * export an HTML report.
 */
package unnamed;

import com.beldetec.core.main.GpsarPro;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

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
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class VirtualRunPanel extends JPanel implements ActionListener, ItemRangeListener, ChangeListener, ChangeSource
{
	/**
	 * Tracks registered through addTrackRef. Clearing or recomputing removes each of them from the
	 * track layer and empties this list, and addTrackPanel gives them no tab.
	 */
	private Vector createdRuns;
	
	private TrackModel model;

	private JCheckBox restrainToTimeBox;

	private JCheckBox minNsatsBox;

	private JCheckBox maxHdopBox;

	private JButton clearButton;

	private JButton recomputeButton;

	private JButton htmlButton;

	private JButton sendButton;

	/**
	 * HDOP limit in real units, set by the slider listener as the slider value divided by ten; a
	 * slider value of 15 gives 1.5.
	 */
	private double hdopValue;

	private JSlider hdopSlider;

	private JLabel hdopLabel;

	private JComboBox minSatsCombo;

	private JTabbedPane trackTabs;

	private SummaryPanel summaryPanel;

	/**
	 * Maps each source Track to its RunsPanel; recomputing, retitling tabs and the HTML export all
	 * look panels up here.
	 */
	private HashMap trackPanels = new HashMap();

	private MainWindow appContext;

	private LayerList trackLayer;

	/**
	 * Refers to the list held by trackLayer.items at construction, so it sees the layer's
	 * additions and removals without a copy.
	 */
	private ArrayList tracks;

	private VirtualRunState virtualRunState;

	private PlaybackClock playback;

	private JTextField descriptionField;

	/**
	 * Holds the start and finish rows and is visible only while timeBoundsBox is ticked.
	 */
	private final JPanel timeRestrictPanel;

	private final JCheckBox timeBoundsBox;

	private JLabel finishTimeLabel;

	private JLabel startTimeLabel;

	private DateTimeEditor startPicker;

	private DateTimeEditor finishPicker;

	private TimeDialog startPickerDialog;

	private TimeDialog finishPickerDialog;
	
	/**
	 * Stacks three sections top to bottom: time restriction options, filter settings and results.
	 * The panel registers itself on the track layer as the last step.
	 */
	public VirtualRunPanel(MainWindow appContext, TrackModel model, VirtualRunState virtualRunState, LayerList trackLayer, PlaybackClock playback)
	{
		this.model = model;
		summaryPanel = new SummaryPanel();
		createdRuns = new Vector();
		this.appContext = appContext;
		this.trackLayer = trackLayer;
		this.tracks = trackLayer.items;

		this.virtualRunState = virtualRunState;
		this.playback = playback;
		this.descriptionField = new JTextField(Messages.getString("descriptionHTML")); 

		Box restrictToTimePanel = Box.createHorizontalBox();
		restrictToTimePanel.add(Box.createHorizontalStrut(35));

		minSatsCombo = new JComboBox();

		// Items 1 to 12 sit at indices 0 to 11, and the preference stores the index, so the
		// default of 5 selects 6 satellites.
		for (int i = 1; i <= 12; i++)
			minSatsCombo.addItem(new Integer(i));

		minSatsCombo.setSelectedIndex(MainWindow.prefs.getInt("minNsats", 5));

		// Saves the selected index, not the satellite count, to match the setSelectedIndex call
		// that restores it.
		minSatsCombo.addActionListener(new ActionListener() {

			public final void actionPerformed(ActionEvent e) {
				MainWindow.prefs.putInt("minNsats", ((JComboBox)e.getSource()).getSelectedIndex());
			}

		});

		restrainToTimeBox = createCheckBox("restrainToTimeSelectionBox", true, this, false);
		restrictToTimePanel.add(restrainToTimeBox);


		JPanel filterPanel = new JPanel();
		filterPanel.setLayout(new FlowLayout());
		filterPanel.add(minNsatsBox = createCheckBox("minNsatsBox", true, this, false));
		filterPanel.add(minSatsCombo);

		filterPanel.add(Box.createHorizontalStrut(35));
		filterPanel.add(maxHdopBox = createCheckBox("maxHdopBox", true, this, false));

		// Range 1 to 50 in tenths of HDOP, that is 0.1 to 5.0.
		this.hdopSlider = new JSlider(JSlider.HORIZONTAL,
				1, 50, 1);

		this.hdopSlider.setPreferredSize(new Dimension(70, 15));

		hdopLabel = new JLabel();

		this.hdopSlider.addChangeListener(new ChangeListener() {

			public void stateChanged(ChangeEvent e) {
				hdopValue = ((JSlider)e.getSource()).getValue() / 10.0;
				MainWindow.prefs.putInt("hdopValue", hdopSlider.getValue());
				hdopLabel.setText(NumberFormats.oneDecimal.format(hdopValue));
			}
		});

		// Set after the listener is attached. With the default of 15, the value differs from the
		// initial 1, so the listener runs and sets hdopValue to 1.5 and fills in the label.
		hdopSlider.setValue(MainWindow.prefs.getInt("hdopValue", 15));

		filterPanel.add(hdopSlider);
		filterPanel.add(hdopLabel);

		filterPanel.add(Box.createHorizontalStrut(35));

		Box settingsBox = Box.createVerticalBox();
		settingsBox.add(filterPanel);
		settingsBox.add(restrictToTimePanel);

		TitledBorder settingBorder = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), Messages.getString("virtualRunResultsSettings"));
		settingBorder.setTitleColor(Color.BLUE);
		settingsBox.setBorder(settingBorder);

		Box results = Box.createVerticalBox();
		TitledBorder resultBorder = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(Color.BLUE, new Color(0, 157, 196)), Messages.getString("virtualRunResults"));
		resultBorder.setTitleColor(Color.BLUE);
		results.setBorder(resultBorder);

		Box buttons = Box.createHorizontalBox();

		// The send button is created only when the application-wide reserved flag is set;
		// otherwise sendButton stays null.
		if (GpsarPro.reserved)
		{
			this.sendButton = new JButton(Messages.getString("sendVirtualRunToServer"));
			buttons.add(sendButton);
			sendButton.addActionListener(this);
		}

		buttons.add(recomputeButton = new JButton(Messages.getString("recomputeAllButton")));
		buttons.add(clearButton = new JButton(Messages.getString("clearCreatedTracks")));
		buttons.add(Box.createHorizontalStrut(100));
		descriptionField.setPreferredSize(new Dimension(70, 30));
		buttons.add(descriptionField);
		// In applet mode htmlButton stays null, so each later use of it sits behind the same
		// appletMode test.
		if (!GpsarPro.appletMode) buttons.add(htmlButton = new JButton(Messages.getString("htmlButton")));

		recomputeButton.addActionListener(this);
		clearButton.addActionListener(this);
		clearButton.setToolTipText(Messages.getString("clearCreatedTracksTTT"));

		if (!GpsarPro.appletMode) htmlButton.addActionListener(this);

		recomputeButton.setToolTipText(Messages.getString("recomputeAllButtonTTT"));
		if (!GpsarPro.appletMode) htmlButton.setToolTipText(Messages.getString("htmlButtonTTT"));

		trackTabs = new JTabbedPane();

		results.add(buttons);
		results.add(summaryPanel);
		results.add(trackTabs);


		//Time based restriction options
		JPanel timeRestrictOptionsPanel = new JPanel();
		timeRestrictOptionsPanel.setLayout(new BorderLayout());
		timeRestrictOptionsPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(Color.BLUE, Color.BLACK), 
				Messages.getString("timeRestriction")));

		timeBoundsBox = new JCheckBox(Messages.getString("timeBounds"));

		Box startTimePickBox = Box.createHorizontalBox();
		startTimeLabel = new JLabel();
		final JButton startTimeButton = new JButton(Messages.getString("setTime"));

		startTimePickBox.add(Box.createHorizontalStrut(10));
		startTimePickBox.add(new JLabel(Messages.getString("startTimeRestriction")));
		startTimePickBox.add(startTimeLabel);
		startTimePickBox.add(startTimeButton);
		startTimePickBox.add(Box.createHorizontalGlue());

		Box finishTimePickBox = Box.createHorizontalBox();
		finishTimeLabel = new JLabel();
		final JButton finishTimeButton = new JButton(Messages.getString("setTime"));

		finishTimePickBox.add(Box.createHorizontalStrut(10));
		finishTimePickBox.add(new JLabel(Messages.getString("finishTimeRestriction")));
		finishTimePickBox.add(finishTimeLabel);
		finishTimePickBox.add(finishTimeButton);
		finishTimePickBox.add(Box.createHorizontalGlue());

		timeRestrictPanel = new JPanel();
		timeRestrictPanel.setLayout(new GridLayout(2, 1));

		timeRestrictPanel.add(startTimePickBox);
		timeRestrictPanel.add(finishTimePickBox);

		// Keeps the shared virtualRunState flag and the visibility of the start and finish rows in
		// step with the box.
		timeBoundsBox.addActionListener(new ActionListener()
			{
				public final void actionPerformed(ActionEvent e)
				{
					virtualRunState.restrictToTime = timeBoundsBox.isSelected();	
					timeRestrictPanel.setVisible(timeBoundsBox.isSelected());
				}
			}
		);

		// Unlike the filter check boxes, this box takes its initial state from virtualRunState,
		// not from preferences.
		timeBoundsBox.setSelected(virtualRunState.restrictToTime);
		timeRestrictPanel.setVisible(timeBoundsBox.isSelected());

		timeRestrictOptionsPanel.add(timeBoundsBox, BorderLayout.WEST);
		timeRestrictOptionsPanel.add(timeRestrictPanel, BorderLayout.CENTER);

		// Each picker callback writes the chosen time into virtualRunState and then refreshes both
		// labels.
		TimeCallback startPickerCallback = new TimeCallback() {

			public final void onTime(long time)
			{
				virtualRunState.setStartMillis(time);
				updateTimeLabels();
			}

		};

		TimeCallback finishPickerCallback = new TimeCallback() {

			public final void onTime(long time)
			{
				virtualRunState.setFinishMillis(time);
				updateTimeLabels();
			}

		};

		updateTimeLabels();

		// A negative stored time counts as unset, and the picker then opens at the current time.
		startPicker = new DateTimeEditor(this.playback, (virtualRunState.startMillis >= 0) ? virtualRunState.startMillis : new Date().getTime(), startPickerCallback);
		startPickerDialog = new TimeDialog(Messages.getString("startTimevirtualRun"), startPicker);
		startPickerDialog.setVisible(false);

		finishPicker = new DateTimeEditor(this.playback,  (virtualRunState.finishMillis >= 0) ? virtualRunState.finishMillis : new Date().getTime(), finishPickerCallback);
		finishPickerDialog = new TimeDialog(Messages.getString("finishTimevirtualRun"), finishPicker);
		finishPickerDialog.setVisible(false);

		startTimeButton.addActionListener(new ActionListener()
			{
				public final void actionPerformed(ActionEvent e)
				{
					startPickerDialog.setVisible(true);
				}
			}
		);

		finishTimeButton.addActionListener(new ActionListener()
			{
				public final void actionPerformed(ActionEvent e)
				{
					finishPickerDialog.setVisible(true);
				}
			}
		);

		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		add(timeRestrictOptionsPanel);

		add(settingsBox);

		add(results);

		this.trackLayer.addListener((ItemRangeListener) this);
	}

	/**
	 * Brings the pickers, labels and time restriction box back in line with the current
	 * virtualRunState.
	 */
	public final void refresh()
	{
		refreshTimes();
	}

	public final void updateTimeLabels()
	{
		// Shows the stored millisecond values as Date text without checking whether they have been
		// set.
		startTimeLabel.setText(new Date(virtualRunState.startMillis).toString());
		finishTimeLabel.setText(new Date(virtualRunState.finishMillis).toString());
	}

	private void refreshTimes()
	{
		// Applies the same rule as the constructor: a negative millisecond value places the picker
		// at the current time.
		startPicker.setTimeMillis((virtualRunState.startMillis >= 0) ? virtualRunState.startMillis : new Date().getTime());
		finishPicker.setTimeMillis((virtualRunState.finishMillis >= 0) ? virtualRunState.finishMillis : new Date().getTime());

		updateTimeLabels();

		timeBoundsBox.setSelected(virtualRunState.restrictToTime);
		timeRestrictPanel.setVisible(timeBoundsBox.isSelected());
	}

	/**
	 * The name serves as the message key when translate is true, as the component name and as the
	 * preference key. A second listener saves the selection under that key on every click, and the
	 * initial state is read from that key, falling back to defSelect.
	 */
	private JCheckBox createCheckBox(String name, boolean translate, ActionListener listener, boolean defSelect) 
	{
		JCheckBox checkBox = new JCheckBox((translate) ? Messages.getString(name) : name);
		checkBox.setName(name);
		checkBox.addActionListener(listener);

		checkBox.addActionListener(new ActionListener() {

			public final void actionPerformed(ActionEvent e) {
				MainWindow.prefs.putBoolean(((JCheckBox)e.getSource()).getName(), ((JCheckBox)e.getSource()).isSelected());
			}

		});

		boolean selected = MainWindow.prefs.getBoolean(name, defSelect);
		checkBox.setSelected(selected);

		return checkBox;
	}

	/**
	 * False when a point of the track from first to last is filtered out: fewer satellites than the minimum,
	 * an HDOP over the maximum, or a time outside the time selection of the playback.
	 */
	public final boolean accepts(Track track, int first, int last)
	{
		// The range includes both first and last. If first is greater than last, no point is
		// checked and the result is true.
		for (int i = first; i <= last; i++)
		{
			TrackPoint p = track.getPoint(i);
			// The satellite and HDOP limits are read from the widgets on each call, so a filter
			// change applies to the next call without further steps.
			if (minNsatsBox.isSelected() && p.satellites < ((Integer)minSatsCombo.getSelectedItem()).intValue()) return false;
			if (maxHdopBox.isSelected() && p.hdop > hdopValue) return false;
			// The time test applies only once the playback reports ready; before that, no point is
			// rejected for its time.
			if (restrainToTimeBox.isSelected() && playback.isReady() && (p.time.getTime() < playback.getMinTime() || p.time.getTime() > playback.getMaxTime())) return false;
		}
		return true;
	}

	/**
	 * Records a generated track so that the clear and recompute actions remove it from the layer,
	 * and addTrackPanel gives it no tab.
	 */
	public final void addTrackRef(Track track) 
	{
		createdRuns.add(track);
	}

	private void removeAllTracks()
	{
		// Removes each created run from the layer before emptying the list, so the list and the
		// layer stay consistent.
		for (int i = 0; i < createdRuns.size(); i++)
			this.trackLayer.removeItem((NamedItem)createdRuns.get(i));

		createdRuns.clear();
	}

	/**
	 * One event may pass through several branches. Clearing happens before the empty-layer check,
	 * so it works even with no tracks loaded; every other action shows a message and stops when
	 * the layer holds no tracks.
	 */
	public final void actionPerformed(ActionEvent e) 
	{
		if (e.getSource() == clearButton)
			removeAllTracks();

		if (this.tracks.size() == 0)
		{
			MainWindow.showMessage(Messages.getString("noTrackLoaded"));
			return;
		}

		// Removes the created runs first, then asks the RunsPanel of each track in the layer to
		// generate its runs again, and finally refreshes the summary.
		if (e.getSource() == recomputeButton)
		{
			removeAllTracks();

			for (int i = 0; i < tracks.size(); i++)
				((RunsPanel)this.trackPanels.get(tracks.get(i))).generateRuns();

			summaryPanel.refresh();
		}

		// Writes the model as XML into an in-memory string and uploads that text along with the
		// current race id.
		if (e.getSource() == sendButton)
		{
			VirtualRunXmlWriter writer = new VirtualRunXmlWriter(this.model);

			StringWriter xml = new StringWriter();
			writer.write(new PrintWriter(xml));

			HttpUploader.send(xml.toString(), 3, RaceClient.currentRaceId);
		}

		if (e.getSource() == htmlButton)
		{
			this.exportHtmlReport();
		}
	}

	/**
	 * The event range is inclusive from start to end and indexes into the layer's list.
	 */
	public final void itemsAdded(RangeChangeEvent e)
	{
		if (e.getSource() == trackLayer)
			for (int i = e.start; i <= e.end; i++)
				this.addTrackPanel((Track)tracks.get(i));
	}

	private void addTrackPanel(Track track)
	{
		// Tracks recorded as created runs are skipped, so only source tracks get a tab.
		if (this.createdRuns.contains(track)) return;

		RunsPanel panel = new RunsPanel(this, this.model, this.trackLayer, track, this.virtualRunState, this, this.playback);

		this.trackTabs.add(track.name, panel);
		// Runs are generated before the panel is mapped, registered as a track listener and added
		// to the summary.
		panel.generateRuns();

		this.trackPanels.put(track, panel);
		// Listening on the track lets stateChanged retitle this tab when the track changes.
		track.addChangeListener((ChangeListener) this);

		this.summaryPanel.addRun(panel);
	}

	private void removeTrackPanel(Track track)
	{
		// Undoes addTrackPanel. It drops the mapping and the tab, detaches the panel from
		// virtualRunState and this panel from the track, and removes the summary entry.
		RunsPanel panel = (RunsPanel)this.trackPanels.remove(track);
		this.trackTabs.remove(panel);
		this.virtualRunState.removeChangeListener(panel);
		track.removeChangeListener((ChangeListener) this);

		summaryPanel.removeRun(panel);
	}

	public final void itemsRemoved(RangeChangeEvent e) 
	{
		if (e.getSource() == trackLayer)
			for (int i = e.start; i <= e.end; i++)
				this.removeTrackPanel((Track)tracks.get(i));
	}

	public final void itemsChanged(RangeChangeEvent e)
	{

	}

	public final void itemsMoved(RangeChangeEvent e) 
	{
		//nothing
	}

	/**
	 * Adds a panel for every track now in the layer; addTrackPanel skips created runs.
	 */
	public final void itemsReset(RangeChangeEvent e)
	{
		if (e.getSource() == trackLayer)
		{
			ArrayList list = this.trackLayer.items;

			for (int i = 0; i < list.size(); i++)
				this.addTrackPanel((Track)list.get(i));
		}
	}

	public final void onWindChanged(ModelEvent settingsEvent) {
		//nothing
	}

	/**
	 * The event source is a Track. The method finds the tab holding its panel and sets that tab's
	 * title to the track's current name.
	 */
	public final void stateChanged(ChangeEvent e) 
	{
		Track track = (Track)e.getSource();
		RunsPanel panel = (RunsPanel)this.trackPanels.get(track);

		trackTabs.setTitleAt(trackTabs.indexOfComponent(panel), track.name);
	}

	/**
	 * Builds one HTML page. It starts with a header containing the description field text, the
	 * intro text and the riders heading, followed by the summary's top-runs table and then one
	 * table per RunsPanel. The pages are taken in HashMap iteration order, which need not match
	 * the tab order. The finished text goes to FileExporter.
	 */
	private void exportHtmlReport() 
	{
		//export all data and calculation results to html

		StringBuffer html = new StringBuffer();

		html.append("<html><head><title>BeldeTecPro -- ").append(Messages.getString("virtualRunSpeedResults")).append("</title></head>");

		html.append("<body>").append("<table width=100%>").append("<tr>").append("<td width=5%>").
		append("<td width=15% align=center><p style='font-size:25'>GPS<span style='color:blue;font-weight:bold'>A</span>ction<span style='color:red;font-weight:bold;'>R</span>eplay-Pro<br/><span style='font-size:30;text-weight:bold;color:blue;'>Virtual Run</span><br/><br/></td>").
		append("<td width=5%> </td>").
		append("<td style='color:red;' align=center><p style='border-width:1;border-style:solid;border-color:orange;font-size:30;font-weight:bold;'><br/>").append(this.descriptionField.getText()).append("</p><br/></td>").
		append("</tr></table>").

		append(Messages.getString("introPageHTML")).
		append("<p style='text-align:center;background:red;color:white;font-size:28;'>").append(Messages.getString("ridersList")).append("</p>");

		Iterator iterator = this.trackPanels.values().iterator();

		StringBuffer buffer = new StringBuffer();

		while (iterator.hasNext())
		{
			RunsPanel panel = (RunsPanel)iterator.next();
			TableHtmlFormatter table = new TableHtmlFormatter(panel.tableModel) ;

			// Each competitor section is the track name in bold, followed by that track's runs
			// table.
			String header = new StringBuffer().append("<br><br>Competitor : <b>").append(panel.track.name).append("</b><br>").toString();

			buffer.append(header).append(table);
		}

		TableHtmlFormatter table = new TableHtmlFormatter(summaryPanel.topRuns);
		
		html.append("").
		append(table).
		
		append("<br><hr><br>").
		append("<p style='text-align:center;background:orange;color:white;font-size:28;'>").append(Messages.getString("runsExhaustiveList")).append("</p>").
		
		append(buffer).
		
		append("</body></html>");

		FileExporter.export(new TextFileWriter(html.toString()), 9, true);

	}

	/**
	 * Lets other code refresh the summary table without access to summaryPanel.
	 */
	public final void refreshSummary() 
	{
		summaryPanel.refresh();
	}
}
