/*
 * Writes a GPX 1.0 document, encoded as ISO-8859-1, to the file the user chose. It writes the
 * header, then the waypoint items, then the track items and the marks extension, and ends with the
 * gpx end tag. The constructor keeps only references to the model's waypoint and track item lists
 * and to its marks, so their content is read when onFileChosen runs. The two flags decide which
 * parts are written.
 */
package unnamed;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;

public final class GpxWriter implements FileOpenListener
{
    private MarkList extensions;
    private ArrayList tracks;
    private ArrayList waypoints;

    private boolean includeTracks;
    private boolean includeWaypoints;

    public GpxWriter(TrackModel model, boolean tracks, boolean waypoints)
    {
        this.includeTracks = tracks;
        this.includeWaypoints = waypoints;

        this.tracks = model.getLayer("track").items;
        this.waypoints = model.getLayer("waypoint").items;
        this.extensions = model.marks;
    }

    public final void onFileChosen(File f)
    {
        PrintWriter PW = null;
        
        try {
            // The encoding named here must stay the same as the one declared in the XML header
            // written below.
            PW = new PrintWriter(new BufferedWriter(
                                        new OutputStreamWriter(
                                                new FileOutputStream(f),
                                                "ISO-8859-1")));
        } catch (IOException iOE) {
            iOE.printStackTrace();
            MainWindow.showError("probl\u00e8me d'acc\u00e8s au fichier pour la sauvegarde");
            // If the file cannot be opened, nothing is written at all.
            return;
        }

        PW.print("<?xml version=\"1.0\" " +
                "encoding=\"ISO-8859-1\" standalone=\"yes\"?>\n");

        PW.print("<gpx version=\"1.0\" creator=\"" + Messages.getString("softwareName")
                + " " + Messages.getString("softwareVersion")
                + "\" xmlns=\"http://www.topografix.com/GPX/1/0\" "
                + "xmlns:gpsarPro=\"http://www.tracklog.example/xml\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" "
                + " xsi:schemaLocation=\"http://www.topografix.com/GPX/1/0 http://www.topografix.com/GPX/1/0/gpx.xsd\">\n");

        if (this.includeWaypoints)
            for (int i = 0; i < waypoints.size(); i++)
            {
                // Every waypoint item must be a Waypoint, or the cast throws ClassCastException.
                Waypoint wpt = (Waypoint) waypoints.get(i);
                wpt.writeGpx(PW);
            }

        if (this.includeTracks)
            for (int i = 0; i < tracks.size(); i++)
            {
                Track trk = (Track) tracks.get(i);
                trk.writeGpx(PW);
            }

        // Marks follow the track flag, so an export of waypoints alone leaves them out.
        if (this.includeTracks)
            extensions.writeGpx(PW);

        PW.print("</gpx>\n");
        PW.flush();
        PW.close();
    }    
}
