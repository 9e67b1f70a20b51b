package com.beldetec.core.main;

import unnamed.MainWindow;
import unnamed.MapController;
import unnamed.PlaybackClock;
import unnamed.TrackModel;

/**
 * Main application
 */
public class GpsarPro {
	public static boolean reserved = false;
	public static boolean reset = false;
	public static boolean liveManager;
	
	public static void main(String[] args){
		if(args.length > 0 && args[0].equalsIgnoreCase("reset")){
			reset = true;
			
		}
		boolean liveManagerMode = false;
		if(args.length > 0 && args[0].equalsIgnoreCase("livemanager")){
			liveManagerMode = true;
			
		}
		new GpsarPro(liveManagerMode);
		
		
	}
	public GpsarPro(boolean livemanager){
		
		GpsarPro.liveManager = livemanager;
		TrackModel trackModel = new TrackModel();
		PlaybackClock clock = new PlaybackClock();
		trackModel.trackGraph = clock;
		MapController controller = new MapController(trackModel, clock, true);
		new MainWindow(controller, clock);
		
		
	}

}
