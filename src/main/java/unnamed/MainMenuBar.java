/*
 * Builds the application's menu bar from static tables of item keys, where a null entry becomes a
 * separator, and routes clicks by the source component's name. Fixed command items report to this
 * bar's actionPerformed. Radio groups for tile size, map type, speed unit and time offset report
 * straight to the map controller, which the constructor first sets from stored preferences. The
 * file, maps, regatta and virtual-run menus end with recent-file entries taken from FileHistory
 * rows 0 to 3, and refreshMenu rebuilds that tail. A click on a recent entry, recognised by a dot
 * in its name, records it in the history and loads it with a reader chosen by extension group.
 */
package unnamed;

import com.beldetec.core.main.GpsarPro;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;

public final class MainMenuBar extends JMenuBar implements ActionListener{	
	
	
	
	private MapController mapController;
	private MainWindow mainWindow;
	
	/**
	 * Order and length matter here. updateMenuItems treats the first fileItems.length entries,
	 * separators included, as fixed and removes everything after them, so this count (19 entries)
	 * is the split point between commands and recent files.
	 */
	private static final String[] fileItems={		
			"open",
			"openSirf",
			"openBin",
			"openUbx",
			"openVCC",
			"openNmea",
			null,
			"openWayPoints",
			null,
			"saveTracks",
			"saveTracksOnly",
			"saveWayPointsOnly",
			null,
			"exportSrt",
			null,
				
				"print",
				"printVertically",


			null,			
			"quit",
	};
	
	/**
	 * There are eight fixed entries. When GpsarPro.reserved is set, the two mapServerItems entries
	 * are inserted before them, and updateMenuItems adds that length to the fixed count.
	 */
	private static final String[] mapItems={		
			"loadMap",
			"saveMaps",
			null,
			"createMap",
			"movePoints",
			"moveMap",
			null,
			"clearMaps",			
	};
	
	/**
	 * These entries appear only when GpsarPro.reserved is set, at the top of the maps menu. The
	 * trailing null adds a separator between them and mapItems.
	 */
	private static final String[] mapServerItems={				
			"sendMapsToServer",
			null,			
	};
	
	private static final String[] regattaItems={		
			"defineRegatta",
			"observeRegatta",
			"defineAndObserve",
			"stepDetails",			
			null,
			"loadRegatta",
			"saveRegatta",
	};
	
	private static final String[] speedItems={			
			"speedResults",
			"jibeAnalyzor",
			"tackAnalyzor",
		};
	
	private static final String[] inspectorItems={
			"latLong",
			"xY",
	};
	
	private static final String[] infoItems={
			"infoTitle",
			"licenceTitle",
	};
	
	private static final String[] settingsItems={
			"colorsToSpeed",
			null,
			"view2DSettings",			
			
	};
	
	private static final String[] virtualRunItems={
			"setVirtualRun",
			"adjustVirtualRun",
			null,
			"loadVirtualRun",
			"saveVirtualRun",
				null,
			"launchVirtualRun",			
	};
	
	private static final String[] liveItems={
			"liveManager",
			"remoteRF",
	};
	
	
	
	
	
	/**
	 * These entries are always built into the google menu, but that menu is attached to the bar
	 * only when GpsarPro.reserved is set.
	 */
	private static final String[] googleItems={
			"mapTracks",
			null,
			"addGoogle",		
	};
	
private static final String[] osmItems={
			"creativeCommons",
			null,
			"mapOsmTracks",
			"mapOsmTracksFull",
			null,
			"addOsm",		
	};
	
	/**
	 * These four menus are kept as fields because refreshMenu rebuilds their recent-file tails
	 * after construction; the other menus are local to the constructor.
	 */
	private JMenu fileMenu;	
	private JMenu mapsMenu;
	private JMenu regattaMenu;
	private JMenu virtualRunMenu;
	
	/**
	 * The component name doubles as the key registered with Messages, and actionPerformed later
	 * dispatches on that same name.
	 */
	private static JMenu createMenu(String name){
		JMenu menu=new JMenu();
		menu.setName(name);		
		Messages.register(menu,name);
		return menu;		
	}
	
	/**
	 * A leading '#' is stripped and yields a checkbox item instead of a plain one, so '#foo'
	 * becomes a JCheckBoxMenuItem named 'foo'. A null listener leaves the item without a handler.
	 * An empty name throws at charAt(0), while null names never reach here because addMenuItems
	 * turns them into separators.
	 */
	private static JMenuItem createMenuItem(String name,ActionListener listener){
		JMenuItem menuItem;
		if(name.charAt(0)=='#'){
			name=name.substring(1);
			menuItem=new JCheckBoxMenuItem();
		}else{
			menuItem=new JMenuItem();			
		}				
		menuItem.setName(name);
		Messages.register(menuItem, name);
		if(listener!=null){
			menuItem.addActionListener(listener);
		}
		return menuItem;		 
	}
	
	public MainMenuBar(MapController mapController,MainWindow mainWindow){		
		FileHistory.addListener(this);					
		this.mapController=mapController;			
		this.mainWindow=mainWindow;
		
		fileMenu=createMenu("file");
		addMenuItems(fileMenu,fileItems,this);
		add(fileMenu);
		
		mapsMenu=createMenu("maps");
		// The server entry and its separator go in before the regular map items, which is why
		// updateMenuItems offsets the maps menu by mapServerItems.length.
		if(GpsarPro.reserved){
			addMenuItems(mapsMenu,mapServerItems,this);
		}
		addMenuItems(mapsMenu,mapItems,this);
		
		
		add(mapsMenu);	
		
		
		
		JMenu osmMenu=createMenu("osm");
		addMenuItems(osmMenu,osmItems,this);
		
		JMenu osmSizeMenu =createMenu("osmSize");
		// Each radio item carries its key as its component name and sends its clicks to
		// mapController rather than to this bar.
		String []length={"osmSize1","osmSize2","osmSize3","osmSize4","osmSize5","osmSize6","osmSize7","osmSize8"};
		ButtonGroup  osmSizeGroup=new ButtonGroup();
		// The stored choice, defaulting to osmSize3, is pushed to the controller before any item
		// exists, so the map uses it even if this menu is never opened. The item equal to it,
		// compared case-insensitively, is then preselected.
		String osmSizePref=MainWindow.prefs.get("osmSizePref", length[2]);
		mapController.setOsmSize(osmSizePref);
		for(int i=1;i<length.length;++i){
			JRadioButtonMenuItem menuItem = new JRadioButtonMenuItem(Messages.getString(length[i]));
			menuItem.setName(length[i]);
			osmSizeGroup.add(menuItem);
			osmSizeMenu.add(menuItem);
			menuItem.setSelected(osmSizePref.equalsIgnoreCase(length[i]));
			menuItem.addActionListener(mapController);
		}
		
		osmMenu.add(osmSizeMenu);
		
		
		
		add(osmMenu);
		
		
		JMenu googleMenu=createMenu("google");
		addMenuItems(googleMenu,googleItems,this);
		
		
		JMenu googleSizeMenu =createMenu("googleSize");
		String []sizes={"googleSize1","googleSize2","googleSize3","googleSize4"};
		ButtonGroup  googleSizeGroup=new ButtonGroup();
		// This follows the same pattern with googleSize1 as the default: the controller is set
		// from the preference here, and the matching radio item is checked.
		String googleSizePref=MainWindow.prefs.get("googleSizePref", sizes[0]);
		mapController.setGoogleSize(googleSizePref);
		for(int i=0;i<sizes.length;++i){
			JRadioButtonMenuItem menuItem = new JRadioButtonMenuItem(Messages.getString(sizes[i]));
			menuItem.setName(sizes[i]);
			googleSizeGroup.add(menuItem);
			googleSizeMenu.add(menuItem);
			menuItem.setSelected(googleSizePref.equalsIgnoreCase(sizes[i]));
			menuItem.addActionListener(mapController);
		}		
		googleMenu.add(googleSizeMenu);
		
		JMenu googleTypeMenu=createMenu("googleType");		
		String []types={"googleTypeSatellite","googleTypeRoadmap","googleTypeTerrain","googleTypeHybrid"};
		ButtonGroup  googleTypeGroup=new ButtonGroup();
		
		
		// The map type defaults to googleTypeSatellite and is applied to the controller before the
		// items are built.
		String googleTypePref=MainWindow.prefs.get("googleTypePref", types[0]);
		mapController.setGoogleType(googleTypePref);
		for(int i=0;i<types.length;++i){
			JRadioButtonMenuItem menuItem = new JRadioButtonMenuItem(Messages.getString(types[i]));
			menuItem.setName(types[i]);
			googleTypeGroup.add(menuItem);
			googleTypeMenu.add(menuItem);
			menuItem.setSelected(googleTypePref.equalsIgnoreCase(types[i]));
			menuItem.addActionListener(mapController);
		}
		
		googleMenu.add(googleTypeMenu);
		
		// The google submenus are fully built, and their preferences are applied to the
		// controller, even when this menu stays off the bar.
		if(GpsarPro.reserved){
			add(googleMenu);
		}
		
		

		regattaMenu=createMenu("regatta");
		addMenuItems(regattaMenu,regattaItems,this);
		
		
		
		add(regattaMenu);
		
		
		
		
		virtualRunMenu=createMenu("virtualRun");
		addMenuItems(virtualRunMenu,virtualRunItems,this);


		add(virtualRunMenu);
		
		JMenu speedMenu=createMenu("speedMenu");
		addMenuItems(speedMenu,speedItems,this);
		
		add(speedMenu);
		
		JMenu settingsMenu=createMenu("settings");
		
		
		JMenu antiAliasingMenu=createMenu("antiAliasing");
		
		String []aniAliasingItems={"On","Off"};
		ButtonGroup antiAliasingGroup=new ButtonGroup();		
		
		// Only the preference is read here, with no controller call. The handler below stores the
		// item's name, 'On' or 'Off', under antiAlias.
		String antiAliasingPref=MainWindow.prefs.get("antiAlias", aniAliasingItems[0]);
				
		for(int i=0;i<aniAliasingItems.length;++i){
			JRadioButtonMenuItem menuItem = new JRadioButtonMenuItem(aniAliasingItems[i]);
			menuItem.setName(aniAliasingItems[i]);
			antiAliasingGroup.add(menuItem);
			antiAliasingMenu.add(menuItem);
			menuItem.setSelected(antiAliasingPref.equalsIgnoreCase(aniAliasingItems[i]));
			menuItem.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					// The button's name is 'On' or 'Off', so that exact string lands in the
					// preference. The whole view then repaints to pick it up.
					AbstractButton button=(AbstractButton)e.getSource();
					String name=button.getName();
					MainWindow.prefs.put("antiAlias", name);
					getView(MainMenuBar.this).repaintAll();					
				}
				});
		}		

		settingsMenu.add(antiAliasingMenu);
		
		
		JMenu speedUnitMenu=createMenu("speedUnitSetting");
		String []speedUnits={"Knots","KMH","MPH","MPS"};
		ButtonGroup unitGroup=new ButtonGroup();		
		// Item names are the bare unit codes (Knots, KMH, MPH, MPS), while labels come from
		// 'unit'-prefixed message keys, so the preference holds a code such as 'KMH'.
		String unitPref=MainWindow.prefs.get("unitPref", speedUnits[0]);
		mapController.setSpeedUnit(unitPref);
		for(int i=0;i<speedUnits.length;++i){
			JRadioButtonMenuItem menuItem = new JRadioButtonMenuItem(Messages.getString("unit"+speedUnits[i]));
			menuItem.setName(speedUnits[i]);
			unitGroup.add(menuItem);
			speedUnitMenu.add(menuItem);
			menuItem.setSelected(unitPref.equalsIgnoreCase(speedUnits[i]));
			menuItem.addActionListener(mapController);
		}		

		settingsMenu.add(speedUnitMenu);
		
		
		JMenu timeMenu=createMenu("timeSetting");
		
		ButtonGroup timeGroup=new ButtonGroup();
		
		
		// The offset is stored as an integer hour offset. The default 0 selects the GMT item.
		int utPref=MainWindow.prefs.getInt("timeZone", 0);
		// This creates 29 items, from -14 to +14. Offset 0 is labelled GMT. For -3 the
		// universalTime text is followed by -3, the minus coming from the int itself, while +3
		// needs the explicit '+'. Offsets 1 and 2 get an extra suffix.
		for(int i=-14;i<=14;++i){
			String MTS="";
			if(i==0){
				MTS=	"GMT";
						
			}else if(i<0){
				MTS=	Messages.getString("universalTime")+(i);
						
			}else{
				
				MTS=	Messages.getString("universalTime")+"+"+(i);
						
			}
			if(i==1){
				MTS+=" "+Messages.getString("frenchWinterTime");
			}else if(i==2){
				MTS+=" "+Messages.getString("frenchSummerTime");
			}
				

			
			JRadioButtonMenuItem menuItem=new JRadioButtonMenuItem(MTS);
			// Names are 'UT' plus the signed offset, for example 'UT-3' or 'UT5'.
			menuItem.setName("UT"+i);
			timeGroup.add(menuItem);
			menuItem.setSelected(i==utPref);
			menuItem.addActionListener(mapController);
			timeMenu.add(menuItem);
		}
		// The offset is applied to the controller once, after the loop, from the stored value.
		mapController.settings.setHourOffset(utPref);
		settingsMenu.add(timeMenu);
		
		
		JMenuItem proxyMenuItem=new JMenuItem(Messages.getString("proxySetting"));
		proxyMenuItem.setName("proxySetting");
		proxyMenuItem.addActionListener(this);
		settingsMenu.add(proxyMenuItem);
		
		
		JMenu durationMenu=createMenu("inactivityDuration");
		String []durationNames={"duration1","duration2","duration5","duration10","duration60","duration3600"};
		// Values are in milliseconds and index-aligned with durationNames, so duration2 maps to
		// 2*1000+5 = 2005. The current timeout is matched by exact equality, so a value not in
		// this list leaves no item selected.
		long []durations={1*1000+5,2*1000+5,5*1000+5,10*1000+5,60*1000,3600*1000};
		ButtonGroup durationGroup=new ButtonGroup();		
		long inactivityDuration=MainWindow.getInactivityTimeout();
		for(int i=0;i<durationNames.length;++i){
			JRadioButtonMenuItem menuItem = new JRadioButtonMenuItem(Messages.getString(durationNames[i]));
			menuItem.setName(durationNames[i]);
			durationGroup.add(menuItem);
			durationMenu.add(menuItem);
			menuItem.setSelected(inactivityDuration==durations[i]);
			// The loop index is boxed into a final value so each anonymous listener picks the
			// duration for its own item.
			final Integer index=new Integer(i);
			menuItem.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {								
					MainWindow.setInactivityTimeout(durations[index.intValue()]);					
				}
			});
		}		

		settingsMenu.add(durationMenu);
		
		
		// settingsItems are added after the radio submenus and the proxy item, so they sit at the
		// bottom of the settings menu.
		addMenuItems(settingsMenu,settingsItems,this);
		add(settingsMenu);
		
		JMenu inspectorsMenu=createMenu("inspectors");
		addMenuItems(inspectorsMenu,inspectorItems,this);
		add(inspectorsMenu);	
		
		JMenu liveMenu=createMenu("live");
		addMenuItems(liveMenu,liveItems,this);
		add(liveMenu);
		
		JMenu infoMenu=createMenu("infoMenu");
		addMenuItems(infoMenu,infoItems,this);
		add(infoMenu);
		
		
		// Recent-file entries are appended only now, once all four history-backed menus exist.
		refreshAllMenus();
	}	
	
	
	/**
	 * Indices 0 to 3 stand both for a menu and for its row in FileHistory.recentFiles. Any other
	 * value does nothing.
	 */
	public void refreshMenu(int menuIndex){
		switch(menuIndex){
			case 0:
				updateMenuItems(fileMenu,fileItems,0);
				break;

			case 1:
				updateMenuItems(mapsMenu,mapItems,1);
				break;
			case 2:
				updateMenuItems(regattaMenu,regattaItems,2);
				break;
			case 3:
				updateMenuItems(virtualRunMenu,virtualRunItems,3);
				break;	
		}
	}	
	
	private void refreshAllMenus(){	
		for(int i=0;i<4;++i){
			refreshMenu(i);
		}
	}
	
	// drops the previous recent-file entries, then appends the current ones after a separator
	private void updateMenuItems(JMenu parentMenu,String []fileItems,int index){		
		// This is the fixed item count including separators, since getItemCount counts them too.
		// For the maps menu with GpsarPro.reserved set, it is 8+2 = 10.
		int fileItemsNumber=fileItems.length;
		
		if(index==1 && GpsarPro.reserved){
			fileItemsNumber+=mapServerItems.length;			
		}
		
		int numberOfItems=parentMenu.getItemCount();
		// Removal always happens at the same index, because each removal shifts the next tail item
		// into place. For example, a file menu with 24 items and 19 fixed ones loses 5 and is left
		// with just the commands.
		for(int i=0;i<numberOfItems-fileItemsNumber;++i)	{
			parentMenu.remove(fileItemsNumber);
		}			
		
		// Empty slots hold the string "null". The separator is added only when the first slot is
		// used.
		if(!FileHistory.recentFiles[index][0].equals("null")){
			parentMenu.addSeparator();
		}
		
		// The loop reads 15 slots per row, so every history row needs at least that many entries.
		// The label is the 1-based slot number plus the text after the last '/', so slot index 2
		// holding a/b/run.gpx shows '3 run.gpx'. A path without '/' is shown whole, and the item
		// name keeps the full path for actionPerformed.
		for(int i=0;i<15;++i){
			if(!FileHistory.recentFiles[index][i].equals("null")){
				String name=FileHistory.recentFiles[index][i];
				JMenuItem menuItem=new JMenuItem(""+(i+1)+" "+name.substring(name.lastIndexOf('/')+1));				
				menuItem.setName(name);
				menuItem.addActionListener(this);					
				parentMenu.add(menuItem);
			}
		}		
		
	}
	
	/**
	 * A null entry becomes a separator, so it still counts toward the fixed item total used by
	 * updateMenuItems.
	 */
	private void addMenuItems(JMenu menu,String []itemNames,ActionListener listener){
		for(int i=0;i<itemNames.length;++i){				
			if(itemNames[i]==null){
				menu.addSeparator();
			}else{
				menu.add(createMenuItem(itemNames[i],listener));
			}
		}
	}

	/**
	 * Each command is tested by a separate if, so a name is checked against every command. Only
	 * the position-guarded commands return early.
	 */
	public void actionPerformed(final ActionEvent e) {
		Object source=e.getSource();		
		AbstractButton button=(AbstractButton)source;
		String name=button.getName();
		
		
		// A dot marks a recent-file entry, whose name is its full path; none of the fixed command
		// names contains one.
		final int index=name.lastIndexOf('.');
		if(index>=0){
			String ext=name.substring(index+1);		
			// Every extension group is scanned. A later matching group overrides an earlier one,
			// and an unmatched extension leaves group 0, the GPX track reader.
			int fileType2=0;
			for(int i=0;i<FileHistory.extensionGroups.length;++i){
				for(int j=0;j<FileHistory.extensionGroups[i].length;++j){
					if(ext.equalsIgnoreCase(FileHistory.extensionGroups[i][j])){
						fileType2=i;
					}
				}
			}
			File file=new File(name);		
			// The history is updated before loading, under the row that FileHistory.historyIndices
			// gives for the group.
			FileHistory.recordRecentFile(name,FileHistory.historyIndices[fileType2]);				
			switch(fileType2){
				case 0://tracks
					FileHistory.loadFileWithProgress(mapController.gpxReader,file);
					break;
				case 1://maps
					FileHistory.loadFileWithProgress(mapController.mapOverlayLoader,file);
					break;
				case 3://tracks
					FileHistory.loadFileWithProgress(mapController.sirfReader,file);
					break;
				case 4://tracks
					FileHistory.loadFileWithProgress(mapController.nmeaReader,file);
					break;
				case 5://tracks
					FileHistory.loadFileWithProgress(mapController.dataFileReader,file);
					break;
				case 6://regatta
					FileHistory.loadFileWithProgress(mapController.gpxLoader,file);
					break;
				case 7://tracks
					FileHistory.loadFileWithProgress(mapController.binaryTrackReader,file);
					break;
				case 8://virtual track
					FileHistory.loadFileWithProgress(mapController.virtualRunLoader,file);
					break;	
				case 11://vcc					
					FileHistory.loadFileWithProgress(mapController.xmlTrackLoader,file);					
					break;
			}
		}		

		
		
		
		// Ends the JVM at once with status 0.
		if(name.equals("quit")){
			System.exit(0);
		}		
		
		if(name.equals("exportSrt")){
			new SubtitleBuilder(mainWindow.position, mainWindow.timeSource);
		}
		
		if(name.equals("print")){	
			mainWindow.print();
		}
		if(name.equals("printVertically")){	
			mainWindow.printVertically();
		}
		
		if(name.equals("openWayPoints")){			
			// Waypoints use the lenient GPX reader but share history row 0 with normal track
			// opening.
			FileHistory.loadFiles(mapController.gpxReaderLenient,0, true,true);			
		}			
		
		if(name.equals("open")){								
			FileHistory.loadFiles(mapController.gpxReader,0, true,true);			
		}	
		
		if(name.equals("openVCC")){
			FileHistory.loadFiles(mapController.xmlTrackLoader,11,true,true);			
		}
		
		if(name.equals("openSirf")){			
			FileHistory.loadFiles(mapController.sirfReader,3, true,true);			
		}	
		if(name.equals("openBin")){			
			FileHistory.loadFiles(mapController.dataFileReader,5, true,true);			
		}		
		if(name.equals("openUbx")){			
			FileHistory.loadFiles(mapController.binaryTrackReader,7, true,true);			
		}		
		if(name.equals("openNmea")){			
			FileHistory.loadFiles(mapController.nmeaReader,4, true,true);			
		}		
		if(name.equals("saveTracks")){						
			FileExporter.export(mapController.gpxWriter,0, true);			
		}
		
		if(name.equals("saveTracksOnly")){						
			FileExporter.export(mapController.tracksWriter,0, true);			
		}
		
		if(name.equals("saveWayPointsOnly")){						
			FileExporter.export(mapController.waypointsWriter,0, true);			
		}
		
		
		if(name.equals("loadMap")){					
			FileHistory.loadFiles(mapController.mapOverlayLoader,1, true,true);			
		}		
		if(name.equals("saveMaps")){							
			FileExporter.export(mapController.htmlExporter,1,true);
		}
		if(name.equals("clearMaps")){
			mapController.showMapPanel();
		}
		
		// Positioned tracks are required first; otherwise a message is shown and the method
		// returns without asking for a file.
		if(name.equals("createMap")){			
			if(!mainWindow.position.hasBounds()){
				MainWindow.showMessage(Messages.getString("unpositionned"));
				return;
			}	
			// FileHolder is passed as the loader, so loadFiles only captures the chosen file,
			// which is then handed to loadImageOverlay.
			final FileHolder holder=new FileHolder();
			FileHistory.loadFiles(holder,2, false,false);
			mapController.mapOverlayLoader.loadImageOverlay(holder.file);
		}
		
		if(name.equals("sendMapsToServer")){
			// The chooser opens in the folder last stored under the maps filter key, or in the
			// default folder when none is stored, and allows one file with a map extension.
			String lastPath=MainWindow.prefs.get(FileHistory.filterKeys[1],"");		
			JFileChooser fileManager=new JFileChooser(lastPath);		
			fileManager.setMultiSelectionEnabled(false);	
			fileManager.addChoosableFileFilter(new ExtensionFileFilter(FileHistory.extensionGroups[1],Messages.getString(FileHistory.filterKeys[1])));
			int returnValue = fileManager.showOpenDialog(null);
			if(returnValue==JFileChooser.APPROVE_OPTION){
				// Only the file name plus a trailing newline is sent, together with the current
				// race id.
				HttpUploader.send(fileManager.getSelectedFile().getName()+"\n",1,RaceClient.currentRaceId);
			}
		}
		
		if(name.equals("mapOsmTracks")){						
			mapController.reloadOsmTiles(false);			
		}		
		if(name.equals("mapOsmTracksFull")){									
			mapController.reloadOsmTiles(true);			
		}	
		
		if(name.equals("mapTracks")){							
			mapController.reloadGoogleTiles();			
		}	
		
		// addGoogle, addOsm and setVirtualRun all need positioned tracks and return early with the
		// same message otherwise.
		if(name.equals("addGoogle")){
			if(!mainWindow.position.hasBounds()){
				MainWindow.showMessage(Messages.getString("unpositionned"));
				return;
			}	
			mapController.setMode2D(23);
		}
		
		if(name.equals("addOsm")){
			if(!mainWindow.position.hasBounds()){
				MainWindow.showMessage(Messages.getString("unpositionned"));
				return;
			}	
			mapController.setMode2D(24);
		}
		
		if(name.equals("movePoints")){
			mapController.setMode2D(1);
		}
		if(name.equals("moveMap")){					
			mapController.setMode2D(2);			
		}
		if(name.equals("setVirtualRun")){								
			if(!mainWindow.position.hasBounds()){
				MainWindow.showMessage(Messages.getString("unpositionned"));
				return;
			}
			
			mapController.setMode2D(19);				
		}
		
		if(name.equals("adjustVirtualRun")){								
			
			mapController.setMode2D(20);
				
		}
		
		if(name.equals("saveVirtualRun")){
			FileExporter.export(mapController.virtualRunXmlWriter,8, true);				
					
		}
		
		if(name.equals("loadVirtualRun")){			
			FileHistory.loadFiles(mapController.virtualRunLoader,8, true,true);
		}
		
		if(name.equals("launchVirtualRun")){
			mainWindow.launchVirtualRun(true);			
		}
		
		
		
		if(name.equals("latLong")){								
			mainWindow.showLatLong();			
		}
		
		if(name.equals("xY")){										
			mainWindow.showXY();			
		}
		
		if(name.equals("loadRegatta")){			
			FileHistory.loadFiles(mapController.gpxLoader,6, true,true);
		}	
		if(name.equals("saveRegatta")){
			FileExporter.export(mapController.regattaWriterWithSteps,6, true);				
					
		}
		
		if(name.equals("saveMarks")){
			FileExporter.export(mapController.regattaWriter,6, true);				
					
		}
		
	
		if(name.equals("defineRegatta")){
			mainWindow.defineRegatta();
			
		}	
		if(name.equals("observeRegatta")){
			mainWindow.observeRegatta();
			
		}
		
		// Defines the regatta, then observes it, in that order.
		if(name.equals("defineAndObserve")){
			mainWindow.defineRegatta();
			mainWindow.observeRegatta();
			
		}	
		
		if(name.equals("stepDetails")){
			mainWindow.showStepDetails();
			
		}
		
		if(name.equals("speedResults")){
			mainWindow.showSpeedResults();
			
		}
		
		if(name.equals("jibeAnalyzor")){
			mainWindow.showJibeAnalyzer();
			
		}
		
		
		if(name.equals("tackAnalyzor")){
			mainWindow.showTackAnalyzer();
			
		}	
		
		if(name.equals("proxySetting")){
			mainWindow.proxySettings.show();			
		}
		if(name.equals("infoTitle")){													
			new AboutDialog();			
		}	
		
		if(name.equals("licenceTitle")){													
			new LicenceDialog(false);			
		}	
		
				
		if(name.equals("creativeCommons")){													
			new CreativeCommonsDialog();			
		}	
		
		
		
		
		
		if(name.equals("colorsToSpeed")){													
			mainWindow.showColorsToSpeed();			
		}	
		
		if(name.equals("view2DSettings")){													
			mainWindow.showView2DSettings();			
		}
		
		
		if(name.equals("liveManager")){													
			mainWindow.showLiveManager();			
		}
		
		
		if(name.equals("remoteRF")){													
			mainWindow.showRemoteRF();			
		}
		
		
		
		
	}	
	/**
	 * This static accessor lets the anonymous anti-aliasing listener reach the controller.
	 */
	public static MapController getView(MainMenuBar menuBar) {
		return menuBar.mapController;
	}

	
}
