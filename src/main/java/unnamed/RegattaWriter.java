/*
 * Exports a regatta as XML. It writes a header, then the scheduled flag and the time limits from
 * the model's course state, then the wind direction and tolerance. Next comes each item of the
 * steps layer, written by its own export, and optionally a stepsList naming the course entries.
 * writeTo writes all of this to a given writer with no line breaks, while onFileChosen opens an
 * ISO-8859-1 file and adds line breaks. Both paths go through writeXml, which flushes and closes
 * the writer.
 */
package unnamed;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;

/** Writer of a regatta description in XML.
*/

public final class RegattaWriter implements FileOpenListener {

    private ArrayList steps;
    private TrackModel project;
    private TrackCollection regatta;
    private boolean includeStepList;

    public RegattaWriter(TrackModel TSet, boolean includeStepList) {
        this.project = TSet;
        // Only the list reference is kept, so steps added to the layer later are still exported.
        this.steps = this.project.getLayer("steps").items;
        this.regatta = project.courseState;
        this.includeStepList = includeStepList;
    }

    public final void writeTo(PrintWriter pw) {
        writeXml(pw, false);
    }

    private void writeXml(PrintWriter PW, boolean newline){
        CourseMark trackSet;
        String nl;
        // nl is either a line feed or nothing, which lets one routine produce both the compact and
        // the line-broken output.
        nl = newline ? "\n" : "";

        PW.print("<?xml version=\"1.0\" encoding=\"ISO-8859-1\" standalone=\"yes\"?>" + nl);

        PW.print("<regatta version=\"1.0\" creator=\"" + Messages.getString("softwareName")
                + " " + Messages.getString("softwareVersion")
                + "\" >" + nl + nl);
                
        PW.print("<timeLimits>" + nl);
        PW.print("<scheduled>" + (regatta.scheduled ? "yes" : "no") + "</scheduled>" + nl);
        PW.print("<startTime>" + regatta.startTime + "</startTime>" + nl);
        PW.print("<finishTime>" + regatta.endTime + "</finishTime>" + nl);
        PW.print("</timeLimits>" + nl);
        PW.print("<wind>" + project.windModel.direction + "</wind>" + nl);
        PW.print("<tolerance>" + regatta.tolerance + "</tolerance>" + nl);

        for (int i = 0; i < steps.size(); i++)
        {
            // Each item of the steps layer must be a CourseMark, or the cast throws
            // ClassCastException.
            trackSet = (CourseMark) steps.get(i);
            trackSet.export(PW);
            PW.print(nl);
        }

        ArrayList list;

        // il y a une liste de courses et cette liste n'est pas vide
        if (includeStepList && (list = regatta.entries).size() > 0)
        {
            PW.print(nl);
            PW.print("  <stepsList>" + nl);

            for (int i = 0; i < list.size(); i++) {
                PW.print("    <step name=\"" + regatta.getEntry(i).drawable.getMarkName() + "\" />" + nl);
            }

            PW.print("  </stepsList>" + nl);
        }
        
        PW.println("</regatta>");

        PW.flush();
        // Because the writer is closed here, a writer passed to writeTo cannot be used again
        // afterwards.
        PW.close();
    }

    public final void onFileChosen(File file)
    {
        PrintWriter PW = null;

        try {
            PW = new PrintWriter(new BufferedWriter(new OutputStreamWriter(
                                                            new FileOutputStream(file),
                                                            "ISO-8859-1")));
        } catch (IOException e) {
            e.printStackTrace();
            MainWindow.showError("probl\u00e8me d'acc\u00e8s au fichier pour la sauvegarde");
            return;
        }

        writeXml(PW, true);
        // PrintWriter reports write failures through checkError rather than by throwing, so this
        // check is the only sign that the save failed after the file was opened.
        if (PW.checkError())
            MainWindow.showError("probl\u00e8me d'acc\u00e8s au fichier pour la sauvegarde");
    }
}
