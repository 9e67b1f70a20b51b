/*
 * Keeps the session's annotations in the order they were added and tells listeners after each
 * addition. It can also write them all as GPX extension elements.
 */
package unnamed;

import java.io.PrintWriter;
import java.util.ArrayList;

/**
 * The log of the session: the annotations (timestamped notes) in the order they were added.
 */
public final class MarkList extends StateNotifier {
    public ArrayList entries = new ArrayList();
    public Annotation selected;

    public final void add(Annotation annotation) {
        entries.add(annotation);
        fireStateChanged();
    }

    /**
     * The text is escaped with & first, so the entities made for < and > are not escaped a second
     * time. A null text is written as "null". The timestamp is written as it is.
     */
    public final void writeGpx(PrintWriter p) {
        for (int i = 0; i < entries.size(); i++) {
            Annotation annotation = (Annotation) entries.get(i);
            p.print("\n<gpsarPro:annotation><gpsarPro:annotationTime>" + annotation.timestamp
                    + "</gpsarPro:annotationTime><gpsarPro:annotationContent>"
                    + String.valueOf(annotation.text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                    + "</gpsarPro:annotationContent></gpsarPro:annotation>");
        }
        // This newline is written even when the list is empty.
        p.print("\n");
    }
}
