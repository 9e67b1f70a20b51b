/*
 * Writes the items of the model's virtualRun layer as one XML document with a virtualRuns root,
 * each run writing its own element. onFileChosen opens the chosen file in ISO-8859-1 to match the
 * declared encoding, while write uses a writer the caller supplies. In both cases writeXml closes
 * the writer when done.
 */
package unnamed;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;

public final class VirtualRunXmlWriter
    implements FileOpenListener
{

    private ArrayList runs;

    public VirtualRunXmlWriter(TrackModel trackmodel)
    {
        // A shared reference to the layer's list, so runs added after construction are still
        // written.
        runs = trackmodel.getLayer("virtualRun").items;
    }

    public final void onFileChosen(File file)
    {
        PrintWriter printwriter = null;
        try
        {
            printwriter = new PrintWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "ISO-8859-1")));
        }
        catch(IOException ioexception)
        {
            ioexception.printStackTrace();
            MainWindow.showError("problème d'accès au fichier pour la sauvegarde");
            // If the file cannot be opened, an error message is shown and nothing is written.
            return;
        }
        writeXml(printwriter, true);
    }

    public final void write(PrintWriter printwriter)
    {
        writeXml(printwriter, false);
    }

    /**
     * With newline set, "\n" follows the declaration, the root tag and each run. Without it they
     * are written on one line, though the closing tag always ends with println. Every item in the
     * list must be a VirtualRunState.
     */
    private void writeXml(PrintWriter printwriter, boolean newline)
    {
        String s = newline ? "\n" : "";
        printwriter.print((new StringBuffer()).append("<?xml version=\"1.0\" encoding=\"ISO-8859-1\" standalone=\"yes\"?>").append(s).toString());
        printwriter.print((new StringBuffer()).append("<virtualRuns version=\"1.0\" creator=\"").append(Messages.getString("softwareName")).append(" ").append(Messages.getString("softwareVersion")).append("\" >").append(s).toString());
        for(int i = 0; i < runs.size(); i++)
        {
            ((VirtualRunState)runs.get(i)).writeXml(printwriter, false);
            printwriter.print(s);
        }

        printwriter.println("</virtualRuns>");
        printwriter.flush();
        // Also closes a writer passed to write, so the caller cannot use it afterwards.
        printwriter.close();
    }
}
