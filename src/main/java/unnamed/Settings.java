/*
 * Swing panel that holds the detection settings and one results tab per loaded track. Its sliders
 * and checkbox save every change to MainWindow.prefs and restore the saved values at construction.
 * It listens to the layer list to add and remove StatsPanel tabs, kept per Track in statsPanels,
 * and to each track to retitle its tab. The buttons refresh one or all StatsPanels or export the
 * selected one to HTML, and the getters expose the current setting values.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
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
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * panel that contains settings for jibe detection
 */
public final class Settings extends JPanel implements ActionListener, ItemRangeListener, javax.swing.event.ChangeListener 
{

	private JButton recomputeOneButton;
	private JButton recomputeAllButton;
	private JButton htmlButton;
	private JSlider distanceSlider; // meters
	private JSlider minSpeedSlider; // knots
	private JSlider speedUnderSlider; // knots
	private JSlider nBestSlider;
	private JLabel distanceLabel;
	private JCheckBox dopplerCheckBox;
	/**
	 * Mirrors nBestSlider: its change listener updates it, and the constructor also sets it once
	 * directly.
	 */
	private int nBestValue;
	private JLabel minSpeedLabel;
	private JLabel speedUnderLabel;
	private JLabel nBestLabel;
	private JTabbedPane tabs;
	private LayerList layerList;
	/**
	 * This is the same list object as layerList.items, not a copy; the tab-based actions assume
	 * that tab i shows the track at items index i.
	 */
	private ArrayList items;  // will hold references to all the Track objects in the layerList
	private HashMap statsPanels = new HashMap();	 // key: Track, value=statspanel that holds info for this track
	private PlaybackClock playbackClock;
	private double distanceValue;
	/**
	 * Kept in knots and returned unconverted by getSpeedUnder, unlike getMinSpeed.
	 */
	private double speedUnderValue;
	private WindModel windModel;
	/**
	 * Mode 0 selects jibe titles and any other value selects tack titles; the mode also suffixes
	 * the distance and N-best preference keys, so each mode keeps its own values.
	 */
	private final int mode;


	public Settings(MainWindow parentWindow, LayerList layerList, PlaybackClock c, WindModel windModel, int mode) 
	{
		this.mode=mode;
		this.windModel = windModel;
		
		this.layerList=layerList;
		this.items=this.layerList.items;
		
		playbackClock = c;
		// Holds only four 35-pixel struts and serves as spacing below the settings row.
		Box spinnerBox = Box.createHorizontalBox();

		spinnerBox.add(Box.createHorizontalStrut(35));
		spinnerBox.add(Box.createHorizontalStrut(35));
		spinnerBox.add(Box.createHorizontalStrut(35));
		spinnerBox.add(Box.createHorizontalStrut(35));

		JPanel distancePanel = new JPanel();
		distancePanel.setLayout(new FlowLayout());
		distancePanel.add(Box.createHorizontalStrut(35));
    
		distancePanel.add(new JLabel(Messages.getString("jibeDistance")));    
		distanceSlider = new JSlider(JSlider.HORIZONTAL,5,250,25);
		// Each wheel notch moves the value by one, and JSlider clamps any result outside 5 to 250
		// to the nearest bound.
		distanceSlider.addMouseWheelListener(new MouseWheelListener(){ 
         public void mouseWheelMoved(MouseWheelEvent e){ 
             int notches = e.getWheelRotation();
             int newValue = distanceSlider.getValue()+notches;
             distanceSlider.setValue(newValue);
         }
      });  
      distanceSlider.setPreferredSize(new Dimension(245,15));
      distanceLabel=new JLabel();
		distanceSlider.addChangeListener(new javax.swing.event.ChangeListener() {
		public void stateChanged(javax.swing.event.ChangeEvent evt) {
			JSlider source = (JSlider)evt.getSource();
			// Get new value
			distanceValue = (double)source.getValue();
			// The key carries the mode, for example newDistanceJibeValue1 for mode 1.
			MainWindow.prefs.putInt("newDistanceJibeValue"+mode, distanceSlider.getValue());
			distanceLabel.setText((int)distanceValue+" "+Messages.getString("meter"));
		}
		});
    
   		// The listener is attached first, so restoring a saved value also updates distanceValue
   		// and the label. JSlider fires no event when the value equals the current 25, so the label
   		// is set again on the next line.
   		distanceSlider.setValue(MainWindow.prefs.getInt("newDistanceJibeValue"+mode, 50));
			distanceLabel.setText(distanceSlider.getValue()+" "+Messages.getString("meter"));
    distancePanel.add(distanceSlider);
    distancePanel.add(distanceLabel);
		distancePanel.add(Box.createHorizontalStrut(35));

		
		// Slider widget for NBest
		 JPanel nBestPanel = new JPanel();
		 nBestPanel.setLayout(new FlowLayout());
		 nBestPanel.add(Box.createHorizontalStrut(35));
		 nBestPanel.add(new JLabel("N-Best"));    
		 // The slider default of 5 is replaced by the saved value, or by 10 when none is stored.
		 nBestSlider = new JSlider(JSlider.HORIZONTAL,2,50,5); // min, max, default
		 nBestSlider.addMouseWheelListener(new MouseWheelListener(){ 
          public void mouseWheelMoved(MouseWheelEvent e){ 
              int notches = e.getWheelRotation();
              int newValue = nBestSlider.getValue()+notches;
              nBestSlider.setValue(newValue);
          }
       });  
       nBestSlider.setPreferredSize(new Dimension(120,20));
       nBestLabel=new JLabel();
		 nBestSlider.addChangeListener(new javax.swing.event.ChangeListener() {
			public void stateChanged(javax.swing.event.ChangeEvent evt) {
				JSlider source = (JSlider)evt.getSource();
				// Get new value
				nBestValue = source.getValue();
				MainWindow.prefs.putInt("nBestJibeValue"+mode, nBestSlider.getValue());
			   nBestLabel.setText(nBestValue+"");
			}
		 });
     nBestSlider.setValue(MainWindow.prefs.getInt("nBestJibeValue"+mode, 10));
			nBestLabel.setText(nBestSlider.getValue()+"");
	   nBestPanel.add(nBestSlider);
	   nBestPanel.add(nBestLabel);
	   nBestPanel.add(Box.createHorizontalStrut(35));
	   // Set directly because setValue fires no change event when the stored value equals the
	   // slider's current one.
	   nBestValue = nBestSlider.getValue();
		
		
		minSpeedLabel = new JLabel();
		minSpeedLabel.setForeground(new Color(255,153,51)); // ORANGE
		
		// Slider widget for minimum start speed of track
	   minSpeedSlider = new JSlider(JSlider.HORIZONTAL,2,15,10); // min, max and default values
	   minSpeedSlider.addMouseWheelListener(new MouseWheelListener(){ 
          public void mouseWheelMoved(MouseWheelEvent e){ 
              int notches = e.getWheelRotation();
              int newValue = minSpeedSlider.getValue()+notches;
              minSpeedSlider.setValue(newValue);
          }
       });  
       minSpeedSlider.setPreferredSize(new Dimension(60,20));
	   minSpeedSlider.addChangeListener(new javax.swing.event.ChangeListener() {
			public void stateChanged(javax.swing.event.ChangeEvent evt) {
					// The key has no mode suffix, so jibe and tack panels share the minimum speed,
					// just as they share the under-speed and Doppler settings.
					MainWindow.prefs.putInt("speedJibeValue", minSpeedSlider.getValue());
				   minSpeedLabel.setText(minSpeedSlider.getValue()+"");
			}
		 });
	   minSpeedSlider.setValue(MainWindow.prefs.getInt("speedJibeValue", 10));
	   minSpeedLabel.setText(minSpeedSlider.getValue()+"");
	   Box subBox=Box.createVerticalBox();
	   JPanel minSpeedPanel = new JPanel();
	   minSpeedPanel.setLayout(new FlowLayout());
	   minSpeedPanel.add(new JLabel(Messages.getString("jibeMinSpeed")));
	   minSpeedPanel.add(minSpeedSlider);
	   minSpeedPanel.add(minSpeedLabel);
	   subBox.add(nBestPanel);
	   subBox.add(minSpeedPanel);

		speedUnderLabel = new JLabel();
		speedUnderLabel.setForeground(new Color(255,153,51)); // ORANGE
 
		// Slider widget for maximum speed
	   speedUnderSlider = new JSlider(JSlider.HORIZONTAL,2,15,10); // min, max and default values
	   speedUnderSlider.addMouseWheelListener(new MouseWheelListener(){ 
          public void mouseWheelMoved(MouseWheelEvent e){ 
              int notches = e.getWheelRotation();
              int newValue = speedUnderSlider.getValue()+notches;
              speedUnderSlider.setValue(newValue);
          }
       });  
       speedUnderSlider.setPreferredSize(new Dimension(60,20));
	   speedUnderSlider.addChangeListener(new javax.swing.event.ChangeListener() {
			public void stateChanged(javax.swing.event.ChangeEvent evt) {
				JSlider source = (JSlider)evt.getSource();
					// Get new value
					speedUnderValue = (double)source.getValue();
					MainWindow.prefs.putInt("speedJibeUnderValue", speedUnderSlider.getValue());
			   speedUnderLabel.setText(speedUnderSlider.getValue()+"");
			}
		 });
	   speedUnderSlider.setValue(MainWindow.prefs.getInt("speedJibeUnderValue", 10));
	   speedUnderLabel.setText(speedUnderSlider.getValue()+"");
		// Assigned directly for the same no-event case as nBestValue.
		speedUnderValue = (double)speedUnderSlider.getValue(); // knots
		JPanel speedUnderPanel = new JPanel();
	  speedUnderPanel.setLayout(new FlowLayout());
	  speedUnderPanel.add(new JLabel(Messages.getString("jibeSpeedUnder")));
	  speedUnderPanel.add(speedUnderSlider);
	  speedUnderPanel.add(speedUnderLabel);
 	   
		// Doppler
		dopplerCheckBox = new JCheckBox("Doppler");
		// Restored from prefs with a default of false; each toggle is saved immediately, and
		// isDoppler reads the box itself.
		dopplerCheckBox.setSelected(MainWindow.prefs.getBoolean("dopplerJibe", false));
		dopplerCheckBox.addActionListener(new ActionListener() {
	      public void actionPerformed(ActionEvent actionEvent) {
	         JCheckBox cbLog = (JCheckBox) actionEvent.getSource();
	         MainWindow.prefs.putBoolean("dopplerJibe",cbLog.isSelected());
	      }
	   });
		 subBox.add(dopplerCheckBox);
       // N-best, minimum speed and Doppler are stacked vertically after the distance slider in the
       // same row.
       distancePanel.add(subBox);

		Box buttonBox = Box.createHorizontalBox();
		buttonBox.add(recomputeAllButton = new JButton(Messages.getString("recomputeAllButton")));
		buttonBox.add(recomputeOneButton = new JButton(Messages.getString("recomputeOneButton")));
		buttonBox.add(htmlButton = new JButton(Messages.getString("htmlButton")));
		// All three buttons share actionPerformed, which tells them apart by event source.
		recomputeAllButton.addActionListener(this);
		recomputeOneButton.addActionListener(this);
		htmlButton.addActionListener(this);
		// end buttonbox
				
		recomputeAllButton.setToolTipText(Messages.getString("recomputeAllButtonTTT"));		
		recomputeOneButton.setToolTipText(Messages.getString("recomputeOneButtonTTT"));		
		htmlButton.setToolTipText(Messages.getString("htmlButtonTTT"));		
		tabs = new JTabbedPane();
		tabs.setPreferredSize(new Dimension(650,500));

		Box vBox= Box.createVerticalBox();
		vBox.add(distancePanel);
		vBox.add(spinnerBox);
		TitledBorder settingsBorder=BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), Messages.getString("jibeSettings"));
		settingsBorder.setTitleColor(Color.BLUE);
		vBox.setBorder(settingsBorder);
		
		Box global=Box.createVerticalBox();
		TitledBorder border=BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(Color.BLUE,new Color(0,157,196)),Messages.getString(mode==0?"jibeResults":"tackResults"));
		border.setTitleColor(Color.BLUE);
		global.setBorder(border);
		
		global.add(buttonBox);
		global.add(tabs);
		
	setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));
	add(vBox);
	add(global);
	// Registered last, so tabs appear only through later list events; tracks already in the list
	// get their tabs when itemsReset fires.
	layerList.addListener(this);
	}
	
	// ActionListener implementation
	public void actionPerformed(ActionEvent e) 
	{
			// With no tracks, a message is shown and no button acts, so the index lookups below
			// never run on an empty list.
			if (items.size() == 0) 
			{
			    MainWindow.showMessage(Messages.getString("noTrackLoaded"));
			    return;
			}
			
			// user selects recompute all button
			if (e.getSource() == recomputeAllButton) 
			{
				for (int i = 0; i < this.items.size(); i++) 
				{
				   // Every item needs a StatsPanel in statsPanels, which addTab provides for
				   // tracks added through list events.
				   StatsPanel statsPanel=(StatsPanel)statsPanels.get(items.get(i));
					// refresh tab
					 statsPanel.refresh();
				}
		    }
			
			// user selects recompute one button
 		    if (e.getSource() == recomputeOneButton) 
			{
			    // The selected tab index is used directly as the items index, which relies on tabs
			    // having been added in list order.
			    int index = tabs.getSelectedIndex();
			    StatsPanel statsPanel=(StatsPanel)statsPanels.get(items.get(index));
					statsPanel.refresh();
			}
 		    
			// user selects html button
 	      if (e.getSource() == htmlButton) {
			    int index = tabs.getSelectedIndex();
			    StatsPanel stats = (StatsPanel) statsPanels.get(items.get(index));
			    exportHtml(stats);
	     	}
   	
	}

	// ItemRangeListener implementation
	public void itemsAdded(RangeChangeEvent e) 
	{
		// The range is inclusive: start 2 and end 3 add tabs for the tracks at indexes 2 and 3,
		// which must already be in items.
		for (int i=e.start; i<=e.end; i++) 
		{
			Track t = (Track)items.get(i);
			addTab(t);
		}
	}

	private void addTab(Track t) 
	{
		// Each track gets its own StatsPanel bound to the shared clock and wind model, and it is
		// stored in statsPanels for the buttons and for renames.
		StatsPanel sm = new StatsPanel(t, this, playbackClock, windModel);
		// name of the tab
		tabs.add(t.name, sm);
		statsPanels.put(t, sm);
		// to get notified when the name of the track changes
		t.addChangeListener(this);
	}

	private void removeTab(Track t) 
	{
		// Looks the panel up by track, removes that tab and stops listening for the track's
		// renames.
		StatsPanel tab = (StatsPanel)statsPanels.get(t);
		tabs.remove(tab);
		t.removeChangeListener(this);
	}

	public void itemsRemoved(RangeChangeEvent e) 
	{
		// Tracks are read from items at indexes start to end inclusive, so the removed tracks must
		// still be at those indexes when this runs.
		for (int i=e.start; i<=e.end; i++) 
		{
			Track t = (Track)items.get(i);
			removeTab(t);
     }
	}

	public void itemsChanged(RangeChangeEvent e) 
	{
		
	}

	public void itemsMoved(RangeChangeEvent e) 
	{
		
	}


		public void itemsReset(RangeChangeEvent e) 
		{
			// Only resets of this panel's own layer list are handled; a tab is added for every
			// current item without clearing the existing tabs.
			if(e.getSource()==layerList)
			{
					ArrayList list=this.layerList.items;
				  for(int i=0;i<list.size();i++)
						addTab((Track)list.get(i));
			}
		}
		
	  public void onWindChanged(ModelEvent e) 
	  {
		}

		// listener for tab name change
		public void stateChanged(ChangeEvent e) 
		{
			// The source is a Track registered in addTab, and its tab is located by its StatsPanel
			// component rather than by list index.
			Track t = (Track)e.getSource();
      StatsPanel stats = (StatsPanel)statsPanels.get(t);
      int index = tabs.indexOfComponent(stats);
      tabs.setTitleAt(index, t.name);
		}

		// ====================================================================
		// export the current tab to html
		private void exportHtml(StatsPanel stats) 
		{
				String html;
				// The page lists the track name, the slider's distance in meters and the minimum
				// start speed in knots, then the StatsPanel's table text, and the result is handed
				// to FileExporter.
				String name = Messages.getString("name") + " : " + stats.getName();
				html = "<html><head><title>BeldeTec Pro "+Messages.getString(mode==0?"jibeResults":"tackResults")+"</title></head>";
				html += "<body><table width=100%><tr><td width=5%><td width=15% align=center><p style='font-size:25'>GPS<span style='color:red;font-weight:bold'>AR</span><span style='color:blue;font-weight:bold;'> Pro</span><br/><span style='font-size:30;text-weight:bold;color:blue;'>"+Messages.getString(mode==0?"jibeResults":"tackResults")+"</span><br/><br/></td>"+
				         "<td width=5%> </td><td style='color:red;' align=center><p style='border-width:1;border-style:solid;border-color:orange;font-size:30;font-weight:bold;'><br/>"+name+"</p><br/></td></tr>"+
                 "</table>";
				html += Messages.getString("introHtml");
				html += "<p>Distance setting (coming and going distance considered) : " + getDistance() + " meters</p><hr>";
				html += "<p>Min start speed allowed : " + minSpeedSlider.getValue() + " knots</p><hr>";
				html += stats.getTableText();
				html += "</body></html>";
				TextFileWriter w = new TextFileWriter(html);
				FileExporter.export(w, 9, true);
		}
		
		public double getDistance(){
			// Returns meters read straight from the slider rather than from distanceValue.
			return distanceSlider.getValue();
		}
		
		public double getMinSpeed()
		{
			// Converts the slider's knots to metres per second; 1.9438444924406046 is knots per
			// m/s, so 10 knots gives about 5.144 m/s.
			return minSpeedSlider.getValue()/1.9438444924406046;
		}


		/**
		 * convenience method
		 */
		public int getMode() 
		{ 
				return mode; 
		}

		public double getSpeedUnder()
		{
				return speedUnderValue;
		}
	
		public boolean isDoppler() 
	  {
  	  return dopplerCheckBox.isSelected();	
	  }

		public int getNBest() {
			// Follows nBestSlider through its listener, within the slider range of 2 to 50.
			return nBestValue;
		}
	 
 	}
