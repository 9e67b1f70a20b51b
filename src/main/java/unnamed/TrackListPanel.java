/*
 * Swing panel that mirrors a LayerList of GPS tracks in a JList, offers a column of buttons that
 * edit, cut, shift, split, merge or delete the selected tracks, and shows the playback clock's
 * current time and selection range. The constructor builds the three sub-panels and then registers
 * the panel on both the PlaybackClock and the LayerList. Range events from the LayerList keep the
 * list model in step with tracks.items by index. actionPerformed dispatches on the clicked
 * button's name, and most branches map clock time into each track's own time through toTrackTime
 * and indexAt before changing points.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Each listener interface has its own source: ItemRangeListener and ChangeListener serve the track
 * list, while ChangeListener and RangeListener serve the clock.
 */
public final class TrackListPanel extends JPanel implements ItemRangeListener,MouseListener,ActionListener,ChangeListener,RangeListener
{

	private LayerList tracks;
	private JList trackList;
	/**
	 * Same list object as tracks.items (assigned in the constructor); the range callbacks read it
	 * by the indexes carried in each RangeChangeEvent.
	 */
	private  ArrayList trackItems;
	/**
	 * Holds the Track objects themselves, which the tooltip code and the selection handling cast
	 * back to Track.
	 */
	private DefaultListModel trackListModel;
	private  JLabel currentTimeLabel;
	private JLabel selectionStartLabel;
	private JLabel selectionFinishLabel;
	private PlaybackClock timeSelection;
	private JPanel buttonPanel;
      private   MainWindow   mainWindow;
 private    FilterDialog   filterDialog;

    /**
     * Each entry does four jobs: it is the button's component name, its label message key, the
     * prefix of its tooltip key (name + "TTT"), and the string matched in actionPerformed; the
     * order sets the buttons' top-to-bottom order.
     */
    public  static final String []ACTION_NAMES={"name","addComments","color",
		    "deleteTracks","setWindFromTracks","split","removePreviousPoint","removeNextPoint",
			"removeBefore","removeAfter","keepTimeSelection",
            "eraseTimeSelection"  ,"eraseTimeSelectionAndShift","timeShifting","merge",
"differentialMerge","filter","dataTable"};

	public TrackListPanel(   final MainWindow mainWindow ,  LayerList tracks, PlaybackClock timeSelection)
	{


                  this.mainWindow=mainWindow;

		this.tracks=tracks;
		this.timeSelection=timeSelection;
		trackItems=tracks.items;
		trackListModel=new DefaultListModel();


		trackList=new JList(trackListModel)
        {
        	// locationToIndex returns the nearest row even when the pointer is below the last
        	// cell, so the summary is built only if the row's bounds really contain the point;
        	// otherwise the generic list tooltip is returned. The inactivity value is maxGapMillis
        	// shown in seconds, e.g. 30000 becomes 30.0 sec.
        	public final    String getToolTipText(MouseEvent e) {
                   String        tip = null;
                 Track t = null;
             int index = -1;
             if ((index = locationToIndex(e.getPoint()))!= -1) {
                 t=(Track) getModel().getElementAt(index);
          }


              if(index!=-1 && (getCellBounds(index,index)).contains(e.getPoint()))


	     tip= "<html>" + Messages.getString("size")+ "<b> : " + t.getSize()+"</b> "+Messages.getString("points")+ "<br>"+
	               Messages.getString("totalDistance")+" :"+" <b>"+DistanceFormatter.formatDistance(t.distance)+"</b>"+"<br>"+
	               Messages.getString("totalDuration")+" : <b>"+TimeFormat.formatDuration(t.duration)+"</b>"+"<br>Start : <b>"+
	               t.getStartTime().toString()+"</b>"+"<br>Finish : <b>"+t.getEndTime().toString()+"</b>"+

	               (t.comments.length()==0?"":"<hr><b>Comments : </b><br>"+t.comments)+
                   "</b><hr>"+Messages.getString("inactivityDuration")+" : <b>"+(t.maxGapMillis/1000.0) +" sec</b>"+"</b><hr>"+
	               Messages.getString("numberOfGps")+" : <b>"+t.nGps+"</b>"+(t.description.length()==0?"":"<hr><b>Firmware : </b><br>"+t.description )+"</html>";

              else {
                  tip =  Messages.getString("listTTT");

              }
          return tip;}


        } ;

        // The dialog gets the JList itself; the "filter" action only makes it visible.
        filterDialog  =         new   FilterDialog(null,trackList);
		trackList.setCellRenderer(new TrackListCellRenderer());
		trackList.setVisibleRowCount(10);
		trackList.addMouseListener(this);



	  JScrollPane   trackScrollPane = new JScrollPane(trackList);
		this.setLayout(new BorderLayout());

		TitledBorder titledBorder =
			BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),Messages.getString("tracksList"));
	    titledBorder.setTitleColor(Color.BLUE);

 JPanel  trackPanel=new JPanel();
  trackPanel.setLayout(new BorderLayout());
 trackPanel.setBorder(titledBorder);

 trackPanel.add( trackScrollPane, BorderLayout.CENTER);
 this.add(trackPanel  ,BorderLayout.CENTER);



	   buttonPanel=new JPanel();

	 // One column with one row per action, so adding a name to ACTION_NAMES adds a row.
	 buttonPanel.setLayout(new GridLayout(ACTION_NAMES.length,1));

    TitledBorder titledBorder2 =
			BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(Color.BLUE,Color.BLACK),Messages.getString("action"));
	   titledBorder2.setTitleColor(Color.BLUE);
     buttonPanel.setBorder(titledBorder2);

  for (int i=0;i<ACTION_NAMES.length;i++)
  {

  JButton  button=new JButton(Messages.getString(ACTION_NAMES[i]));
  // The name, not the translated label, identifies the button for actionPerformed and
  // onRangeChanged.
  button.setName(ACTION_NAMES[i]);
  button.setToolTipText(Messages.getString(ACTION_NAMES[i]+"TTT"));
  buttonPanel.add(button);
  button.addActionListener(this);

  }

this.add(buttonPanel,BorderLayout.EAST);



 JPanel  infoTimeTrackPanel=new JPanel();

 TitledBorder titledBorder3	=
		BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),Messages.getString("panelInfosTimeTracks"));
titledBorder3.setTitleColor(Color.BLUE);
 infoTimeTrackPanel.setBorder(titledBorder3);

 infoTimeTrackPanel.setLayout(new BorderLayout());

JPanel currentTimePanel=new JPanel();
currentTimeLabel=new JLabel();
currentTimePanel.setLayout(new GridLayout(1,2));
currentTimeLabel.setForeground(Color.RED);
 currentTimePanel.add(new JLabel(Messages.getString("currentTime")));
 currentTimePanel.add(currentTimeLabel);


 infoTimeTrackPanel.add(currentTimePanel,BorderLayout.NORTH);

 JPanel selectionPanel=new JPanel();
 selectionPanel.setLayout(new GridLayout(2,2));

 selectionStartLabel=new JLabel();
 selectionFinishLabel=new JLabel();


 selectionStartLabel.setForeground(Color.GREEN);
 selectionFinishLabel.setForeground(Color.GREEN);


 selectionPanel.add(new JLabel(Messages.getString("selectionStart")));
 selectionPanel.add(selectionStartLabel);
selectionPanel.add(new JLabel(Messages.getString("selectionFinish")));
 selectionPanel.add(selectionFinishLabel);

 infoTimeTrackPanel.add(currentTimePanel,BorderLayout.NORTH);
 infoTimeTrackPanel.add(selectionPanel,BorderLayout.SOUTH);
 this.add( infoTimeTrackPanel,BorderLayout.SOUTH);




  // Listeners are registered last, once every label the callbacks write to exists; the labels stay
  // empty until the first clock event arrives.
  this.timeSelection.addRangeListener(this);
    this.timeSelection.addChangeListener(this);
   this.tracks.addListener(this);
 this.tracks.addChangeListener(this);
	}

	/**
	 * Appends items start..end of tracks.items in order.
	 */
	public final void itemsAdded(RangeChangeEvent e)
	{


	for   (int i=e.start;i<=e.end;i++)
	{
		trackListModel.addElement(trackItems.get(i));

	}

	// Auto-selects the track when the list holds exactly one, so single-track actions work without
	// a click.
	if (trackListModel.size()==1) trackList.setSelectedIndex(0);




	}

	public final void itemsRemoved(RangeChangeEvent e)
	{

	for(int i=e.start;i<=e.end;i++)
	{


	 trackListModel.remove(i);


	}

	if(trackListModel.size()==1) trackList.setSelectedIndex(0);


	}

	public final void itemsChanged(RangeChangeEvent e)
	{

	}

	public final void itemsMoved(RangeChangeEvent e)
	{

	}

	public final void itemsReset(RangeChangeEvent e)
	{
	// Only a reset coming from the tracks list repopulates the model.
	if(e.getSource()==tracks)
		for(int i=0;i<trackItems.size();i++) trackListModel.addElement(trackItems.get(i));
	if (trackListModel.size()==1) trackList.setSelectedIndex(0);
	}

	public final void onWindChanged(ModelEvent e)
	{

	}

	public final void mouseClicked(MouseEvent e)
{}

    	public final void mousePressed(MouseEvent e)
	{}
	public final void mouseReleased(MouseEvent e)
	{}

	public final void mouseEntered(MouseEvent e)
	{}


	public final void mouseExited(MouseEvent e) {

	}

	/**
	 * The branches are separate ifs, but since a button has one name at most one matches.
	 * checkSelection modes are 0 for exactly one track, 1 for at least one, and 2 for at least
	 * two.
	 */
	public final void actionPerformed(ActionEvent e)
	{

	if(trackListModel.size()==0) return ;

	Object selection[]=trackList.getSelectedValues();



	String actionName=((AbstractButton)e.getSource()).getName();
	Track t;
	int index;
	if (actionName.equals("name"))
	{

	if(!checkSelection(selection,0))return;

	String name;
	// A cancelled dialog returns null and an empty name is ignored, so neither changes the track.
	if((name=JOptionPane.showInputDialog(this,Messages.getString("newName"),((Track)selection[0]).name))!=null &&
        name.length()>0)  ((Track)selection[0]).setName(name);

	}

	if (actionName.equals("addComments"))
	{

	if(!checkSelection(selection,0))return;

	String comments;

	// Unlike the name, an empty string is accepted here and clears the comments.
	if((comments=JOptionPane.showInputDialog(this,Messages.getString("enterComment"),((Track)selection[0]).comments))!=null)
        ((Track)selection[0]).comments=comments;

	}

	if (actionName.equals("color"))
	{

	if(!checkSelection(selection,1))return;
	Color color;

	// JColorChooser returns null on cancel; otherwise the colour goes to every selected track.
	if((color=JColorChooser.showDialog(this,Messages.getString("newColor"),((Track)selection[0]).color))!=null)

	for   (int i=0;i<selection.length;i++)
	{
	((Track)selection[i]).setColor(color);
	}

	}
         if (actionName.equals("filter"))
	{

	if(!checkSelection(selection,1))return;
	filterDialog.setVisible(true);

	}
if (actionName.equals("deleteTracks"))
	{

	if(!checkSelection(selection,1)) return;


	// A result of 0 is YES_OPTION; No or closing the dialog aborts. With three tracks the text
	// ends "3 tracks".
	if (JOptionPane.showConfirmDialog(this,Messages.getString("confirmDeleteTrack")+selection.length+" "+Messages.getString("track")+(selection.length>1?"s":""),
			"title",JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE)!=0) return;

	for   (int i=0;i<selection.length;i++)
	{
		t=(Track)selection[i];
		tracks.removeItem(t);
	}
	}

	if (actionName.equals("removePreviousPoint"))
	{


		if(!checkSelection(selection,0))
		{
			return;
		}


	for   (int i=0;i<selection.length;i++)
	{
		t=(Track)selection[i];
		// Maps the clock's current date into this track's time and removes the point found there.
		index=t.indexAt(timeSelection.toTrackTime(t,timeSelection.getCurrentDate()));
		t.removePoint(index);
	}
	}

	if (actionName.equals("removeNextPoint"))
	{


		if(!checkSelection(selection,0))
		{
			return;
		}


	for   (int i=0;i<selection.length;i++)
	{
		t=(Track)selection[i];
		// Takes the following point, clamped to the last index: with 10 points and indexAt
		// returning 9, tmp is 10 and index becomes 9.
		int tmp=t.indexAt(timeSelection.toTrackTime(t,timeSelection.getCurrentDate()))+1;
		index=Math.min(tmp,t.getPointCount()-1);

		t.removePoint(index);
	}
	}



	if (actionName.equals("removeBefore"))
	{
		if(!checkSelection(selection,1))
		{
			return;
		}


	for   (int i=0;i<selection.length;i++)
	{
		t=(Track)selection[i];
		index=t.indexAt(timeSelection.toTrackTime(t,timeSelection.getCurrentDate()));
		t.removePointsUpTo(index);
	}
	}

	if (actionName.equals("removeAfter"))
	{
		if(!checkSelection(selection,1))
		{
			return;
		}


	for   (int i=0;i<selection.length;i++)
	{
		t=(Track)selection[i];
		index=t.indexAt(timeSelection.toTrackTime(t,timeSelection.getCurrentDate()));
		// index + 1 keeps the point at the current time and drops what follows.
		t.removePointsFrom(index + 1);
	}
	}

	if (actionName.equals("eraseTimeSelection"))
	{
		// The erase and keep buttons are also disabled by onRangeChanged while the range is not
		// ready, but eraseTimeSelectionAndShift is not, so this check is what guards the shift
		// variant too.
		if(!timeSelection.isReady())return;

		if(!checkSelection(selection,1))
		{
			return;
		}


	for   (int i=0;i<selection.length;i++)
	{
		t=(Track)selection[i];
		// With a long argument toTrackTime yields a Date, hence getTime(), while the current-date
		// form above is passed to indexAt directly.
		index=t.indexAt(timeSelection.toTrackTime(t,timeSelection.getMinTime()).getTime());
		t.removePoints(index,t.indexAt(timeSelection.toTrackTime(t,timeSelection.getMaxTime()).getTime()));

	}
	}

	if (actionName.equals("eraseTimeSelectionAndShift"))
	{
		if(!timeSelection.isReady())return;

		if(!checkSelection(selection,1))
		{
			return;
		}


	int i1,i2;

	long shift;
	for   (int i=0;i<selection.length;i++)
	{



		t=(Track)selection[i];
		i1=t.indexAt(timeSelection.toTrackTime(t,timeSelection.getMinTime()).getTime());
		i2=t.indexAt(timeSelection.toTrackTime(t,timeSelection.getMaxTime()).getTime());
		// Negative length of the selection: for a selection from 10:00:00 to 10:05:00 the shift is
		// -300000 ms, so every point at index i1 or later after the removal moves five minutes
		// earlier and closes the gap.
		shift=timeSelection.getMinTime()-timeSelection.getMaxTime();
		t.removePoints(i1,i2);

		for   (int j=i1;j<t.getPointCount();j++)
			t.getPoint(j).time.setTime(t.getPoint(j).time.getTime()+shift);

		// Touches the points on both sides of the joint, bounds-checked so a cut at the start or
		// end of the track stays in range.
		for   (int j=i1-1;j<=i1+1;j++)
		if(j>=0 && j<t.getPointCount())
		{
			t.getPoint(j).status=2;
			t.getPoint(j).averageSpeed=0.0;

		}
		// Times were written straight into the points, so derived values and views are rebuilt
		// explicitly.
		t.recalculateAll(); t.refreshViews();
		}

	}


	if (actionName.equals("keepTimeSelection"))
	{
		if(!timeSelection.isReady())return;

		if(!checkSelection(selection,1))
		{
			return;
		}


	int i1,i2;
	for   (int i=0;i<selection.length;i++)
	{
		t=(Track)selection[i];
		i1=t.indexAt(timeSelection.toTrackTime(t,timeSelection.getMinTime()).getTime());
		i2=t.indexAt(timeSelection.toTrackTime(t,timeSelection.getMaxTime()).getTime());


		// The tail is cut first because removing from i2 onward leaves indexes below i2, and thus
		// i1, unchanged; the head is cut only if the track is not flagged tooShort after that.
		t.removePoints(i2,t.getPointCount()-1);
		if(t.tooShort==false)  t.removePoints(0,i1);

		}
	}




	if (actionName.equals("split"))
	{
		if(!checkSelection(selection,1))
		{
			return;
		}

	for   (int i=0;i<selection.length;i++)
	{
		t=(Track)selection[i];
		index=t.indexAt(timeSelection.toTrackTime(t,timeSelection.getCurrentDate()));
		// Requires at least three points before the cut and four from it: with 10 points, index 3
		// to 6 is accepted. ta gets points 0..index-1 and tb gets index..end; the same TrackPoint
		// objects are passed to both new tracks, and the original is then removed.
		if(index>=3 && index<=t.getPointCount()-4)
		{
			Track ta=new Track(t.maxGapMillis);
			Track tb=new Track(t.maxGapMillis);
			for   (int j=0;j<index;j++) ta.addPoint(t.getPoint(j));
			for   (int j=index;j<t.getPointCount();j++) tb.addPoint(t.getPoint(j));
			ta.recalculateAll();
			tb.recalculateAll();
			ta.setName(t.name+"_begin");
			tb.setName(t.name+"_end");
                 mainWindow.position.addItem(ta);
		        mainWindow.position.addItem(tb);
                tracks.removeItem(t);
		}

	}
	}

if (actionName.equals("dataTable"))
	{
		if(!checkSelection(selection,1))
		{
			return;
		}

	for   (int i=0;i<selection.length;i++)
	{
		t=(Track)selection[i];
		// One TrackPointsFrame per selected track, built from the clock and that track.
		TrackPointsFrame dataTable=new TrackPointsFrame(timeSelection,t);
	}
	}







	if (actionName.equals("setWindFromTracks"))
	{

		if(!checkSelection(selection,1))
		{
			return;
		}


        double wa=0.0;

	for(int i=0;i<selection.length;i++)
	{
		t=(Track) selection[i];
		// Plain arithmetic mean of each track's bestBearing in degrees, e.g. 30 and 50 give 40,
		// converted to radians for the wind model.
		wa+=t.headingHistogram.bestBearing;
	}
	wa/=(double)(selection.length);

	mainWindow.position.windModel.setDirection(Math.toRadians(wa));


	}


	if (actionName.equals("timeShifting"))
	{
		if(!checkSelection(selection,1))
		{
			return;
		}


	long selectionTime=timeSelection.getCurrentDate().getTime();
	for   (int i=0;i<selection.length;i++)
	{
		t=(Track)selection[i];
		// Shifts the whole track so its first point lands on the clock's current time: a start at
		// 09:00 with the clock at 09:30 gives +1800000 ms. Only the first and last points get
		// status 2.
		long shift=selectionTime-t.getStartMillis();

		for   (int j=0;j<t.getPointCount();j++)
			t.getPoint(j).time.setTime(t.getPoint(j).time.getTime()+shift);

			t.getPoint(0).status=2;
			t.getPoint(t.getPointCount()-1).status=2;
			t.recalculateAll(); t.refreshViews();



	}


	}



	// Combines the union of the tracks' time spans. Each pass picks the earliest not-yet-used
	// point time (newPoint makes the first track with points left the starting candidate), then
	// averages every track's point at exactly that time and advances those indexes. With A at 0
	// and 2000 ms and B at 1000 and 2000 ms, the output has points at 0 (A), 1000 (B) and 2000
	// (mean of both).
	if (actionName.equals("merge"))
	{

		if(!checkSelection(selection,2))
		{
			return;
		}

	Track tracks[]=new Track[selection.length];
	int indexes[]=new int[selection.length];
	long startDate=-1;
	long finishDate=-1;

	String mergeName="merge(";
	for(int i=0;i<selection.length;i++)
	{
		tracks[i]=(Track)(selection[i]);
		mergeName+=(i>0?",":"")+tracks[i].name;
		if(i==0)
		{
		startDate=tracks[i].getStartMillis();
		finishDate=tracks[i].getEndTime().getTime();
		}
		else
		{
			startDate=Math.min(tracks[i].getStartMillis(),startDate);
			finishDate=Math.max(tracks[i].getEndTime().getTime(),finishDate);
		}
	}
	mergeName+=")";

		Track areaTrack=new Track(tracks[0].maxGapMillis);
		areaTrack.nGps=1;
		long minTime=startDate;
		for(int i=0;i<selection.length;i++) indexes[i]=0;

		while(minTime<finishDate)
		{
			boolean newPoint=true;
			for(int i=0;i<selection.length;i++)
			{
			if(indexes[i]<tracks[i].getPointCount() &&
			  (tracks[i].getPoint(indexes[i]).time.getTime()<minTime
			  || newPoint))
			  {
			  	minTime=tracks[i].getPoint(indexes[i]).time.getTime();
			  	newPoint=false;
			  }
			}

			double x=0.0;
			double y=0.0;
			double z=0.0;

			double speed=0.0;
			double hdop=0.0;
			// The satellite count starts at 100 and takes the minimum over contributors; hdop
			// takes the maximum, satsInView comes from the last contributor, and status is 0 only
			// if every contributor's status is 0.
			int gpsQuality=100;
			long satsInView=0;


			int counter=0;
			boolean goodStatus=true;

			for(int i=0;i<selection.length;i++)
			{

			if(indexes[i]<tracks[i].getPointCount()&&
			tracks[i].getPoint(indexes[i]).time.getTime()==minTime)
			  {

                satsInView=tracks[i].getPoint(indexes[i]).satsInView;
			  goodStatus=goodStatus && tracks[i].getPoint(indexes[i]).status==0;
			  speed+=tracks[i].getPoint(indexes[i]).speed;
			  hdop=Math.max(hdop,tracks[i].getPoint(indexes[i]).hdop);
			  gpsQuality=Math.min(gpsQuality,tracks[i].getPoint(indexes[i]).satellites);

			  x+=tracks[i].getPoint(indexes[i]).x;

			  y+=tracks[i].getPoint(indexes[i]).y;

			  z+=tracks[i].getPoint(indexes[i]).elevation;
			  indexes[i]++;
				counter++;
			  }
			}


			// counter is at least 1, because minTime was just taken from a point that is still
			// unused.
			TrackPoint p=new TrackPoint(x/counter,y/counter,z/counter,new Date(minTime));



			p.speed=speed/counter;
			p.satellites=gpsQuality;
			p.hdop=hdop;


			p.satsInView=satsInView;
			p.status=goodStatus?0:2;


			areaTrack.addPoint( p);



		}
		// Fewer than three points gives a message and adds no track.
		if (areaTrack.getPointCount()<3) MainWindow.showMessage(Messages.getString("emptyAction"));
		else
		{
		areaTrack.recalculateAll();
		areaTrack.setName(mergeName);
		mainWindow.position.addItem(areaTrack);
		}
	}

	// Combines only the overlap of the tracks (latest start to earliest end) and starts each index
	// at that overlap. Descriptions are kept if they all match and otherwise become "several
	// firmwares"; nGps records how many tracks were fused.
	if (actionName.equals("differentialMerge"))
		{

		if(!checkSelection(selection,2))
		{
			return;
		}

			String comments="";
		Track tracks[]=new Track[selection.length];
		int indexes[]=new int[selection.length];
		long startDate=-1;
		long finishDate=-1;

		String mergeName="fusion(";
		for(int i=0;i<selection.length;i++)
		{
			tracks[i]=(Track)(selection[i]);

			if(comments.length()==0) comments=tracks[i].description;
			else  if(!comments.equals(tracks[i].description))  comments="several firmwares";

			mergeName+=(i>0?",":"")+tracks[i].name;
			if(i==0)
			{
			startDate=tracks[i].getStartMillis();
			finishDate=tracks[i].getEndTime().getTime();
			}
			else
			{
				startDate=Math.max(tracks[i].getStartMillis(),startDate);
				finishDate=Math.min(tracks[i].getEndTime().getTime(),finishDate);
			}
		}

		mergeName+=")";

			Track areaTrack=new Track(tracks[0].maxGapMillis);
			areaTrack.nGps=tracks.length;

			areaTrack.description=comments;
			long minTime=startDate;
			for(int i=0;i<selection.length;i++) indexes[i]=tracks[i].indexAt(startDate);

			while(minTime<finishDate)
			{
				int counter=0;
				long previousTime=minTime;

				for(int i=0;i<selection.length;i++)
				{

				// Selects the track whose current point is earliest, ties going to the lower track
				// index because the test is strict; counter holds that track's index, not a count.
				if(tracks[i].getPoint(indexes[i]).time.getTime()<minTime ||
				  i==0)
				  {
				  	minTime=tracks[i].getPoint(indexes[i]).time.getTime();
					counter=i;
				  }

				}


				// A new point is made only when the time moved, so equal timestamps from several
				// tracks produce one point while each of those indexes still advances at the end
				// of the pass.
				if(previousTime!=minTime)
				{
				double x=0.0;
				double y=0.0;
				double z=0.0;

				double speed=0.0;
				double	speedRMS=0.0;
				int gpsQuality=0;

				double relativeSpeeds[]=new double[selection.length];


				for(int i=0;i<selection.length;i++)
				{

					// Every track is sampled at minTime with pointAt, not only the one that owns
					// the timestamp, and the positions are averaged.
					GeoPoint interPosition=tracks[i].pointAt(minTime);
					TrackPoint currentTP=	tracks[i].getPoint(tracks[i].indexAt(minTime));

					relativeSpeeds[i]=currentTP.speed;

					  if(i==0) gpsQuality=currentTP.satellites;
					  else gpsQuality=Math.min(gpsQuality,currentTP.satellites);


				  x+=interPosition.x;
				  y+=interPosition.y;
				  z+=interPosition.elevation;


					speed+=currentTP.speed;
					speedRMS+=currentTP.speed*currentTP.speed;

					}

				x/=selection.length;
				y/=selection.length;
				z/=selection.length;

				speed/=selection.length;
				  speedRMS/=selection.length;
				// Population standard deviation of the speeds: speeds 4 and 6 give mean 5 and mean
				// square 26, so sqrt(26 - 25) = 1.
				speedRMS=Math.sqrt(speedRMS-speed*speed);

				TrackPoint p=new TrackPoint(x,y,z,new Date(minTime));
				p.allocateValues(selection.length);

				// Keeps each source track's speed at this time, in selection order.
				for(int i=0;i<selection.length;i++)  p.setValue(i,relativeSpeeds[i]);
				p.speed=speed;

				// hdop and satsInView come from the point of the track that supplied this
				// timestamp.
				p.hdop=tracks[counter].getPoint(indexes[counter]).hdop;


				p.satellites=gpsQuality;
				p.sdop=speedRMS*1.9438444924406046;





				p.satsInView=tracks[counter].getPoint(indexes[counter]).satsInView;


				areaTrack.addPoint( p);
				}
				indexes[counter]++;
			}

			if (areaTrack.getPointCount()<3)
			{

                   MainWindow.showMessage(Messages.getString("emptyAction"));
                   return;
			}

			areaTrack.recalculateAll();
			areaTrack.setName(mergeName);

			mainWindow.position.addItem(areaTrack);


		}

	}



	/**
	 * Any empty selection fails first with a single message; a mode other than 0, 1 or 2 passes
	 * once the selection is non-empty.
	 */
	private boolean checkSelection(Object[]selection,int action)
	{

	if(selection.length==0)
	{
		MainWindow.showMessage(Messages.getString("noSelectedTrack"));
        return false;
	}

	switch  (action)
	{
	case 1:
	 if(selection.length<1)
	 {
	 MainWindow.showMessage(Messages.getString("youShouldSelect")+ " "+ Messages.getString("atLeast")+ " "+1 +" "
					 +Messages.getString("tracksForThisOperation"));
	 return false;}
	break;

	case 2:
	 if(selection.length<2)
	 {
	 MainWindow.showMessage(Messages.getString("youShouldSelect")+ " "+ Messages.getString("atLeast")+ " "+2 +" "
					+ Messages.getString("tracksForThisOperation"));
	 return false;}
	 break;
	 
	 case 0:
	 if(selection.length!=1)
	 {
	 MainWindow.showMessage(Messages.getString("oneTrackOnly"));
	 return false;}
	 break;
	}
	return true;


	}



    /**
     * An empty override, so borders set on this panel are ignored; the visible titled borders sit
     * on the inner panels.
     */
    public final void setBorder(Border border){

	}


	/**
	 * The two sources are told apart by identity: a clock change updates the time label, and a
	 * track change repaints the list.
	 */
	public final void stateChanged(ChangeEvent e) {
	if(e.getSource()==timeSelection)currentTimeLabel.setText(timeSelection.getCurrentText());
    if(e.getSource() ==tracks) trackList.repaint();
    }

	/**
	 * Finds the buttons by the component names set in the constructor and enables erase and keep
	 * only while the clock's selection is ready.
	 */
	public final void onRangeChanged(PlaybackClock source)
	{
        selectionStartLabel.setText(source.getSelectionStartText());
		selectionFinishLabel.setText(source.getSelectionEndText());
		Component component[]=buttonPanel.getComponents();
		for(int i=0;i<component.length;i++)
		{
			  if (component[i] instanceof JButton &&
				 (component[i].getName().equals("eraseTimeSelection") ||
				 	component[i].getName().equals("keepTimeSelection") )) component[i].setEnabled(source.isReady());
		}

	}



}
