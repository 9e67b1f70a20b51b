/*
 * Map image placed by four edge values and two GeoPoint corners. Each edge setter and each corner
 * change fires this element's change event, and describe writes its settings as newline-separated
 * text.
 */
package unnamed;

import java.io.File;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class ImageOverlay
    extends MapElement implements NamedItem, ChangeListener {
    public ImageIcon image;
    public GeoPoint cornerA;
    public GeoPoint cornerB;
    public double left;
    public double top;
    public double right;
    public double bottom;
    public String label;
    private File file;
    
    public ImageOverlay(final File file, final double left, final double top, final double right, final double bottom,
            final GeoPoint cornerA, final GeoPoint cornerB, final int unused) {
      // Loads the image from the file's absolute path.
      this(file, new ImageIcon(file.getAbsolutePath()), left, top, right, bottom, cornerA, cornerB, unused);
    }
    
    public ImageOverlay(final File file, final ImageIcon img, final double left, final double top, final double right,
            final double bottom, final GeoPoint cornerA2, final GeoPoint cornerB2, final int unused) {
        cornerA = null;
        cornerB = null;
        label = null;
        this.file = file;
        this.image = img;
        // Each setter fires a change event, so construction fires four.
        setLeft(left);
        setTop(top);
        setRight(right);
        setBottom(bottom);
        this.cornerA = cornerA2;
        this.cornerB = cornerB2;
        // Both corners must be non-null; their changes are forwarded through stateChanged.
        cornerA.addChangeListener(this);
        cornerB.addChangeListener(this);
    }

    public ImageOverlay(final URL url, final double left, final double top, final double right,
            final double bottom, final GeoPoint cornerA, final GeoPoint cornerB, final int unused) {
      this(null, new ImageIcon(url), left, top, right, bottom, cornerA, cornerB, unused);
      // A URL-loaded overlay has no file, and the URL text is kept in label.
      label = url.toString();
    }


    public final String getName() {
        return "map";
    }

    public final void setLeft(double left) {
        this.left = left;
        fireStateChanged();
    }

    public final void setTop(double top) {
        this.top = top;
        fireStateChanged();
    }

    public final void setRight(double right) {
        this.right = right;
        fireStateChanged();
    }

    public final void setBottom(double bottom) {
        this.bottom = bottom;
        fireStateChanged();
    }

    public final void stateChanged(ChangeEvent event) {
        fireStateChanged();
    }

    public final String describe(String label) {
        String s = "";
        String newline = "\n";
        if (file != null) {
          s += file.getName() + newline;
        }
        if (label != null) {
          s += label + newline;
        }
        s += left + newline + top + newline + right + newline + bottom + newline;
        s += cornerA.describe() + cornerB.describe();
        return s;
    }

    public final String getDescription() {
        // Passes no label, so only the file name, edges and corners appear.
        return describe((String) null);
    }
}
