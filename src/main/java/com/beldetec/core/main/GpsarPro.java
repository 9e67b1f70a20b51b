package com.beldetec.core.main;

import java.util.Locale;
import java.util.prefs.BackingStoreException;

import unnamed.LicenceDialog;
import unnamed.LicenseVerifier;
import unnamed.MainWindow;
import unnamed.MapController;
import unnamed.Messages;
import unnamed.PlaybackClock;
import unnamed.RegistrationDialog;
import unnamed.TrackModel;

/**
 * Main application
 */
public class GpsarPro {
	/** Privileged (admin) features: race server uploads, Google maps; the applet sets it from its "admin" parameter. */
	public static boolean reserved = false;
	public static boolean reset = false;
	public static boolean liveManager;
	/** Set by the applet: no file is written (HTML exports hidden). */
	public static boolean appletMode = false;
	/** Live annotations of the race server are dropped when set. */
	public static boolean annotationsDisabled = false;
	
	public static void main(String[] args){
		// Only the first argument is read, so "reset" and "livemanager" cannot be combined.
		if(args.length > 0 && args[0].equalsIgnoreCase("reset")){
			reset = true;
			
		}
		boolean liveManagerMode = false;
		if(args.length > 0 && args[0].equalsIgnoreCase("livemanager")){
			liveManagerMode = true;
			
		}
		// The preferences are cleared before the licence and key checks below read them, so those
		// checks then see their default values.
		if(reset){
			try {
				MainWindow.prefs.clear();
			} catch (BackingStoreException e) {
				MainWindow.showError(e.toString());
			}
		}
		// The locale is set before any dialog or window builds its text.
		Messages.setLocale(Locale.getDefault());
		if(!MainWindow.prefs.getBoolean("licenceAccepted", false)){
			new LicenceDialog(true);
		}
		if(!LicenseVerifier.verify(MainWindow.prefs.get("key", ""))){
			new RegistrationDialog();
		}
		new GpsarPro(liveManagerMode);
		
		
	}
	public GpsarPro(boolean livemanager){
		
		GpsarPro.liveManager = livemanager;
		TrackModel trackModel = new TrackModel();
		PlaybackClock clock = new PlaybackClock();
		// The model and the controller share this one clock instance.
		trackModel.clock = clock;
		MapController controller = new MapController(trackModel, clock, true);
		new MainWindow(controller, clock);
		
		
	}

}
