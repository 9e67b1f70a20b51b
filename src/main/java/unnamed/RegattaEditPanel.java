/*
 * Swing panel for editing a regatta course, with the marks of a LayerList on the left and the
 * steps held in a TrackCollection on the right, each shown through its own list model. Buttons
 * share one actionPerformed that dispatches on the component name to edit marks in the LayerList
 * or steps and options in the TrackCollection. A tolerance slider, a time-bounds checkbox and two
 * time pickers write into the same TrackCollection. The panel is also that collection's observer
 * and change listener, so updates made there flow back into the slider, and refresh() reloads the
 * time controls. It also listens to the LayerList and appends every newly added mark as a step.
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
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public final class RegattaEditPanel
    extends JPanel
    implements 
        ChangeListener,
        ListSelectionListener,
        ActionListener,
        ItemRangeListener,
        ChangeSource
{
    
    /**
     * Scratch Date reused by updateTimeLabels for both labels; each value is set and formatted at
     * once, so the shared instance carries nothing between calls.
     */
    private Date date = new Date();
    
    private LayerList tracks;
    private TrackCollection settings;
    private JList marksList; 
    private JList stepsList;
    private ListModel marksModel;
    private ListModel stepsModel;
    private MainWindow window;
    private final JPanel timePanel;
    private final JCheckBox timeBoundsBox;
    private JLabel finishTimeLabel;
    private JLabel startTimeLabel;
    private DateTimeEditor startTimePicker;
    private DateTimeEditor finishTimePicker; 
    private TimeDialog startTimeDialog;
    private TimeDialog finishTimeDialog;
    private JSlider toleranceSlider;
    private JLabel toleranceLabel;
    
    public RegattaEditPanel(
        MainWindow _window, 
        LayerList _model,
        TrackCollection _settings) 
    {
        super();
        tracks = _model;
        window = _window;
        settings = _settings;
        marksModel = new TrackListModel(_model);
        stepsModel = new StepListModel(settings);
        marksList = new JList(marksModel);
        // A double click adds the selected marks as steps, the same as the addStep button.
        marksList.addMouseListener(
            new MouseAdapter()
            {
                public final void mouseClicked(
                    final MouseEvent event)
                {
                    if (event.getClickCount() == 2)
                    {
                    	addSteps();
                    }
                }
            }
        );
        stepsList = new JList(stepsModel);
        // Multiple selection lets remove and add act on several marks at once; rename and
        // moving-point association still demand exactly one.
        marksList.setSelectionMode(
            ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // valueChanged returns at once, so selection changes on either list trigger nothing here.
        marksList.addListSelectionListener(this);
        stepsList.setSelectionMode(
            ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        stepsList.addListSelectionListener(this);
        JPanel markslist1;
        markslist1 = new JPanel();
        markslist1.setLayout(new BorderLayout());
        TitledBorder title1;
        title1 = BorderFactory.createTitledBorder(
            BorderFactory.createEtchedBorder(Color.BLUE, Color.BLACK), Messages.getString("marksList")); //$NON-NLS-1$
        title1.setTitleColor(Color.BLUE);
        markslist1.setBorder(title1);
        markslist1.add(new JScrollPane(marksList),
            BorderLayout.CENTER
        );
        JPanel stepslist;
        stepslist = new JPanel();
        stepslist.setLayout(new BorderLayout());
        TitledBorder title2;
        title2 = BorderFactory.createTitledBorder(
            BorderFactory.createEtchedBorder(Color.BLUE, Color.BLACK), Messages.getString("stepsList")); //$NON-NLS-1$
        title2.setTitleColor(Color.BLUE);
        stepslist.setBorder(title2);
        stepslist.add(new JScrollPane(stepsList), BorderLayout.CENTER);
        JPanel lists;
        lists = new JPanel();
        lists.setLayout(new GridLayout(1, 2));
        lists.add(markslist1);
        lists.add(stepslist);
        JPanel buttons2;
        buttons2 = new JPanel();
        JPanel buttons3;
        buttons3 = new JPanel();
        buttons2.setLayout(new GridLayout(4, 1));
        buttons3.setLayout(new GridLayout(3, 1));
        JButton removeMarks;
        final JButton changeMarkName;
        final JButton associateMovingPoint;
        JButton addStep;
        JButton eraseSelectedStep;
        JButton eraseAllSteps;
        final JButton sendRegatta;
        removeMarks = new JButton(Messages.getString("removeMarks")); //$NON-NLS-1$
        changeMarkName = new JButton(Messages.getString("changeMarkName")); //$NON-NLS-1$
        associateMovingPoint = new JButton(Messages.getString("associateMovingPoint")); //$NON-NLS-1$
        addStep = new JButton(Messages.getString("addStep")); //$NON-NLS-1$
        eraseSelectedStep = new JButton(Messages.getString("eraseSelectedStep")); //$NON-NLS-1$
        eraseAllSteps = new JButton(Messages.getString("eraseAllSteps")); //$NON-NLS-1$
        sendRegatta = new JButton(Messages.getString("sendRegattaToServer"));
        // Every button name set here is the key actionPerformed compares against, so the two
        // strings must stay identical.
        sendRegatta.setName("sendRegattaToServer");
        sendRegatta.addActionListener(this);

        removeMarks.setName("removeMarks"); //$NON-NLS-1$
        changeMarkName.setName("changeMarkName"); //$NON-NLS-1$
        associateMovingPoint.setName("associateMovingPoint"); //$NON-NLS-1$
        addStep.setName("addStep"); //$NON-NLS-1$
        eraseSelectedStep.setName("eraseSelectedStep"); //$NON-NLS-1$
        eraseAllSteps.setName("eraseAllSteps"); //$NON-NLS-1$
        removeMarks.addActionListener(this);
        changeMarkName.addActionListener(this);
        associateMovingPoint.addActionListener(this);
        eraseSelectedStep.addActionListener(this);
        eraseAllSteps.addActionListener(this);
        addStep.addActionListener(this);
        buttons2.add(removeMarks);
        buttons2.add(changeMarkName);
        buttons2.add(associateMovingPoint);
        // Without GpsarPro.reserved the send button is left out and an empty label fills its cell,
        // keeping the four-row grid the same height.
        if(GpsarPro.reserved){
            buttons2.add(sendRegatta);
        }else{
        	buttons2.add(new JLabel(""));
        }
        buttons3.add(addStep);
        buttons3.add(eraseSelectedStep);
        buttons3.add(eraseAllSteps);
        JPanel buttonsPanel;
        buttonsPanel = new JPanel();
        buttonsPanel.setLayout(new GridLayout(1, 2));
        buttonsPanel.add(buttons2);
        buttonsPanel.add(buttons3);
        JPanel tolerancePanel = new JPanel();
        toleranceLabel = new JLabel(""+settings.tolerance);
        tolerancePanel.setLayout(new FlowLayout());
        tolerancePanel.add(new JLabel("Buoy Tolerance (in meters)"));
        // Range 0 to 10 metres, starting at 0 whatever settings.tolerance holds; updateTolerance
        // moves it to the stored value when settings reports a change.
        toleranceSlider = new JSlider(JSlider.HORIZONTAL,0,10,0);
        tolerancePanel.add(toleranceSlider);
        toleranceSlider.addChangeListener(new ChangeListener(){
        	public void stateChanged(ChangeEvent e){
        		// Skips the setter when the value already matches, as when updateTolerance moves
        		// the slider from settings and this listener fires in response.
        		if(settings.tolerance != toleranceSlider.getValue()){
        			settings.setTolerance(toleranceSlider.getValue());
        		}
        		toleranceLabel.setText(""+settings.tolerance);
        	}
        });
        tolerancePanel.add(toleranceLabel);
        JPanel restrictionPanel = new JPanel();
        restrictionPanel.setLayout(new BorderLayout());
        restrictionPanel.setBorder(BorderFactory.createTitledBorder(
            BorderFactory.createEtchedBorder(Color.BLUE, Color.BLACK), Messages.getString("timeRestriction"))); //$NON-NLS-1$
        timeBoundsBox = new JCheckBox(Messages.getString("timeBounds")); //$NON-NLS-1$
        Box startBox = Box.createHorizontalBox();
        startTimeLabel = new JLabel();
        final JButton startButton = new JButton(Messages.getString("setTime"));
        startBox.add(Box.createHorizontalStrut(10));
        startBox.add(new JLabel(Messages.getString("startTimeRestriction")));
        startBox.add(startTimeLabel);
        startBox.add(startButton);
        startBox.add(Box.createHorizontalGlue());
        Box finishBox = Box.createHorizontalBox();
        finishTimeLabel = new JLabel();
        final JButton finishButton = new JButton(Messages.getString("setTime"));
        finishBox.add(Box.createHorizontalStrut(10));
        finishBox.add(new JLabel(Messages.getString("finishTimeRestriction")));
        finishBox.add(finishTimeLabel);
        finishBox.add(finishButton);
        finishBox.add(Box.createHorizontalGlue());
        
        JPanel innerTimePanel = new JPanel();
		innerTimePanel.setLayout(new GridLayout(2, 1));
		innerTimePanel.add(startBox);
		innerTimePanel.add(finishBox);
       
		timePanel = innerTimePanel;
		
        timeBoundsBox.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				// Writes the flag to settings and hides or shows the start and finish rows in one
				// step.
				settings.setScheduled(timeBoundsBox.isSelected());
				timePanel.setVisible(timeBoundsBox.isSelected());
			}
        });
        
        // setSelected fires no ActionEvent, so the panel's visibility is set by hand on the next
        // line to match the stored flag.
        timeBoundsBox.setSelected(settings.scheduled);
        timePanel.setVisible(timeBoundsBox.isSelected());
        
        restrictionPanel.add(timeBoundsBox, BorderLayout.WEST);
        restrictionPanel.add(innerTimePanel, BorderLayout.CENTER);
        
        // Each callback stores the picked time in settings, then redraws both labels from
        // settings.
        TimeCallback startTimeCallback = new TimeCallback()
        {
			public void onTime(final long value)
			{
				settings.setStartTime(value);
				updateTimeLabels();
			}
        };
        
        TimeCallback finishTimeCallback = new TimeCallback()
        {
			public void onTime(final long value)
			{
				settings.setEndTime(value);
				updateTimeLabels();
			}        	
        };
        
        // The labels show the stored times as they are, while the pickers below fall back to the
        // current time when a stored time is negative.
        updateTimeLabels();
        
        // A negative start time counts as unset, so the picker opens at the current time instead.
        startTimePicker = new DateTimeEditor(_window.timeSource, ((settings.startTime >= 0) ? settings.startTime : new Date().getTime()), startTimeCallback);
        startTimeDialog = new TimeDialog(Messages.getString("startTimeRegatta"), startTimePicker);
        startTimeDialog.setVisible(false);
        finishTimePicker = new DateTimeEditor(_window.timeSource, ((settings.endTime >= 0) ? settings.endTime : new Date().getTime()), finishTimeCallback);
        finishTimeDialog = new TimeDialog(Messages.getString("finishTimeRegatta"), finishTimePicker);
        finishTimeDialog.setVisible(false);
        
        startButton.addActionListener(new ActionListener()
        {
        	public void actionPerformed(ActionEvent e)
        	{
        		startTimeDialog.setVisible(true);
        	}
        });

        finishButton.addActionListener(new ActionListener()
        {
        	public void actionPerformed(ActionEvent e)
        	{
        		finishTimeDialog.setVisible(true);
        	}
        });
        
        // Listeners are attached last, after every control exists, because stateChanged and
        // itemsAdded touch the slider, label and settings.
        settings.observer = this;
        Box vBox = Box.createVerticalBox();
        vBox.add(buttonsPanel);
        vBox.add(tolerancePanel);
        setLayout(new BorderLayout());
        add(lists, BorderLayout.CENTER);
        add(vBox, BorderLayout.SOUTH);
        add(restrictionPanel, BorderLayout.NORTH);
        setPreferredSize(new Dimension(450, 350));
        tracks.addListener(this);
        settings.addChangeListener(this);
    }
    
    /**
     * Setting the slider's value triggers its own listener, which finds the value equal to
     * settings and only rewrites the label.
     */
    private void updateTolerance(){
    	toleranceLabel.setText(""+settings.tolerance);
    	toleranceSlider.setValue(settings.tolerance);
    }
    
	/**
	 * Public entry point that resyncs pickers, time labels and the checkbox from settings.
	 */
	public final void refresh(
		)
	{
		reloadFromSettings();
	}
	
	/**
	 * Shows both stored times shifted by the time source's hour offset, e.g. an offset of 2 adds
	 * 7,200,000 ms; the shared date field is reset before each format.
	 */
	public final void updateTimeLabels(
		)
	{
		// start time
		date.setTime(
			settings.startTime + 
			(window.timeSource.getHourOffset() * 3600000L)
			);
		startTimeLabel.setText(
			"<html><center><p style='color:red;font-size:16'>" +
			RealTimeline.dateFormat.format(date) +
			"</p></center></html>");
		
		// finish time
		date.setTime(
			settings.endTime + 
			(window.timeSource.getHourOffset() * 3600000L)
			);
		finishTimeLabel.setText(
			"<html><center><p style='color:red;font-size:16'>" +
			(RealTimeline.dateFormat.format(date)) +
			"</p></center></html>");
	}
	
	/**
	 * Pushes settings back into the controls: pickers fall back to now for negative times, and the
	 * checkbox and time panel are set directly because setSelected fires no action.
	 */
	private void reloadFromSettings(
	    )
	{
		startTimePicker.setTimeMillis((settings.startTime >= 0) ? settings.startTime : new Date().getTime());
		finishTimePicker.setTimeMillis((settings.endTime >= 0) ? settings.endTime : new Date().getTime());
		
		updateTimeLabels();
		
		timeBoundsBox.setSelected(settings.scheduled);
        timePanel.setVisible(timeBoundsBox.isSelected());		
	}
    
    /* implements ChangeListener */
    
    public final void stateChanged(
        final ChangeEvent event)
    {
    	// Only change events raised by settings update the slider; events from other sources are
    	// ignored.
    	if(event.getSource() == settings){
    		updateTolerance();
    	}
    	return;
    }
    
    /* implements ActionListener */
    
    public final void actionPerformed(
        final ActionEvent event)
    {
        final String name;
        // Each branch below is a plain if, but the names are distinct, so a single click runs at
        // most one branch.
        name = ((AbstractButton) event.getSource()).getName();
                
        if(name.equals("removeMarks")) //$NON-NLS-1$
        {
        	final Object[] values;
        	// Removal goes through tracks so its own listeners hear of it; this panel's
        	// itemsRemoved does nothing.
        	values = marksList.getSelectedValues();
            for (int i = 0; i < values.length; i++)
            {
                tracks.removeItem((NamedItem) values[i]);
            }
        }
        if(name.equals("changeMarkName")) //$NON-NLS-1$
        {
        	final Object[] values;
        	values = marksList.getSelectedValues();
        	// A minimum of 0 means exactly one mark must be selected; otherwise a message is shown
        	// and nothing changes.
        	if(!checkSelection(values, 0))return;
        	final String result;
        	result = (String) JOptionPane.showInputDialog(
        		RegattaEditPanel.this, 
        		Messages.getString("newName"), //$NON-NLS-1$
        		((CourseMark) values[0]).getMarkName());
        		// Cancel yields null and an empty entry is ignored, so the name is left as it was.
        		if (result != null && result.length() > 0)
        		{
                    final CourseMark item;
                    item = (CourseMark) values[0];
        			item.setName(result);
        		}
        }
        if(name.equals("associateMovingPoint")) //$NON-NLS-1$
        {
        	final Object[] values;
        	values = marksList.getSelectedValues();
        	if(!checkSelection(values, 0))return;
        	final CourseMark item;
        	item = (CourseMark) values[0];
        	// One prompt per point of the mark; with exactly two points each prompt names which
        	// point it is for.
        	final int numOfMarks=item.getCount();
        	for (int i=0; i < numOfMarks; i++){
        		String suffix="";
        		if(numOfMarks == 2){
        			suffix += " for Door point number " + (i+1); //$NON-NLS-1$
        		}
        			
        		String result;
        		result = (String) JOptionPane.showInputDialog(
    					RegattaEditPanel.this, 
    					Messages.getString("movingPointNumber")+suffix, //$NON-NLS-1$
    					"0");
        		int res=-1;
        		// Only a single digit is accepted: "7" gives 7, while "12", "abc" or a cancel
        		// leave -1, which is still stored.
        		if (result != null && result.length() > 0 && result.matches("[0-9]") )
        		{	
        			res = Integer.parseInt(result);
        		}
        		// The first prompt sets the first moving point; every later one sets the second.
        		if(i == 0){
        			item.setFirstMovingPoint(res);
        		}else{
        			item.setSecondMovingPoint(res);
        		}
        		// The map redraws after each answer, so the first point's change is visible before
        		// the second prompt.
        		window.map.refreshTrackSteps();
        	}
        }
        
        if(name.equals("addStep")) //$NON-NLS-1$
        {
        	addSteps();
        }
                
        if(name.equals("eraseSelectedStep")) //$NON-NLS-1$
        {
        	final Object[] values;
        	values = stepsList.getSelectedValues();
            for (int i = 0; i < values.length; i++)
            {
            	settings.removeEntry((TrackEntry) values[i]);
            }
        }
        
        if(name.equals("eraseAllSteps")) //$NON-NLS-1$
        {
        	settings.clearEntries();
        }
        if(name.equals("sendRegattaToServer")){
      	  // Nothing is sent while no race is current.
      	  if(RaceClient.currentRaceId == null){
      	    return;
      	  }
      	  // The whole project is serialized into a string first, then passed to HttpUploader
      	  // together with the current race id.
      	  RegattaWriter regattaWriter = new RegattaWriter(window.project,true);
      	  StringWriter stringWriter = new StringWriter();
      	  regattaWriter.writeTo(new PrintWriter(stringWriter));
      	  HttpUploader.send(stringWriter.toString(), 2, RaceClient.currentRaceId);
        }
        
        return;
    }
	/* implements ListSelectionListener */
	public final void valueChanged(
		final ListSelectionEvent event)
	{
	    return;
	}
	
	/**
	 * Appends each selected mark to settings as a step, in selection order; shared by the addStep
	 * button and the double click.
	 */
	private void addSteps( ) {
		final Object[] values;
	    values = marksList.getSelectedValues();
	    for (int i = 0; i < values.length; i++)
	    {
	    	settings.addEntry((CourseMark) values[i]);
	    }
	}

	public final void itemsAdded(
        final RangeChangeEvent event)
    {
        // Covers the half-open range of new indices, e.g. start 3 and end 5 add items 3 and 4;
        // each item must be a CourseMark or the cast throws.
        for (int i = event.start; i < event.end; i++)
        {
            settings.addEntry((CourseMark) tracks.items.get(i));
        }
        return;
    }

    /**
     * Removals, changes, moves, resets and wind events need no action in this panel.
     */
    public final void itemsRemoved(
        final RangeChangeEvent event)
    {
        return;
    }

    public final void itemsChanged(
        final RangeChangeEvent event)
    {
        return;
    }

    public final void itemsMoved(
        final RangeChangeEvent event)
    {
        return;
    }

    public final void itemsReset(
        final RangeChangeEvent event)
    {
        return;
    }

    public final void onWindChanged(
        final ModelEvent event)
    {
        return;
    }
    
    /**
     * An empty selection always fails first. A minimum of 0 means exactly one item; 1 or 2 means
     * at least that many, e.g. minNb 2 with one item selected shows the "at least 2" message and
     * returns false. Any other minimum only requires a non-empty selection.
     */
    private boolean checkSelection(
    		final Object[] values,
    		final int minNb){
    	if(values.length == 0){
    		MainWindow.showMessage(Messages.getString("noSelectedTrack")); //$NON-NLS-1$
    		return false;
    	}
    	
    	switch(minNb){
    	case 0:
    		if (values.length != 1) {
    			MainWindow.showMessage(Messages.getString("oneTrackOnly")); //$NON-NLS-1$
    			return false;
    		}
    		break;
    	case 1:
    		if (values.length < minNb) {
    			final String result = Messages.getString("youShouldSelect") + " " + Messages.getString("atLeast") + " " + minNb + " " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    				+ Messages.getString("tracksForThisOperation"); //$NON-NLS-1$
    			MainWindow.showMessage(result);
    			return false;
    		}
    		break;
    	case 2:
    	if (values.length < minNb) {
    		final String result = Messages.getString("youShouldSelect") + " " + Messages.getString("atLeast") + " " + minNb + " " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    			+ Messages.getString("tracksForThisOperation") + ""; //$NON-NLS-1$ //$NON-NLS-2$
    		MainWindow.showMessage(result);
    		return false;
    	}
    	}
    	return true;
   }
}
