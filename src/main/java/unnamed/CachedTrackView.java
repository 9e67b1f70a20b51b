/*
 * Renders tracks in two layers: the background and each visible track's points are drawn into an
 * offscreen image only while cacheDirty is set, while drawItem is called for every visible track
 * on the supplied graphics on each drawFps call. The update methods set cacheDirty. init also sets
 * needsNewImage, so the next paint allocates a new image of the current width and height.
 * Subclasses supply drawItem.
 */
package unnamed;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

public abstract class CachedTrackView extends AnimatedTrackView{

    private BufferedImage cacheImage;
    private Graphics2D cacheGraphics;
    public boolean cacheDirty = true;
    public boolean needsNewImage = true;

    public CachedTrackView(RenderChain host, TrackModel model, PlaybackClock clock) {
        super(host, model, clock);
    }

    public void drawFps(Graphics2D graphics) {
        if (!this.enabled){
            return;
        }

        super.drawFps(graphics);

        if(cacheDirty) {
            if (needsNewImage) {
                cacheImage = (BufferedImage)this.createImage(width, height);
                cacheGraphics = cacheImage.createGraphics();


                needsNewImage = false;
            }
	
            // The antialiasing hint is copied from the target graphics so the cached layer is
            // drawn with the same setting.
            cacheGraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                    graphics.getRenderingHint(RenderingHints.KEY_ANTIALIASING)
            );
            this.drawBackground(cacheGraphics);

            // Tracks and visibility flags are paired by index, and entries beyond the shorter list
            // are ignored; each flag must be a Boolean or the cast fails.
            for(int i = 0; i < Math.min(tracks.size(), visibility.size()); i++) {
		if(!((Boolean)visibility.get(i)).booleanValue()){
                 continue;
}
                Track track = (Track)tracks.get(i);
                cacheGraphics.setColor(track.color);
                this.drawTrackPoints(cacheGraphics, track);
            }
            cacheDirty = false;
        }

        for(int i = 0; i < Math.min(tracks.size(), visibility.size()); i++) {
		        if(!((Boolean)visibility.get(i)).booleanValue()){
            continue;
}
            Track track = (Track)tracks.get(i);
			        graphics.setColor(track.color);
					        this.drawItem(graphics, track);
						    }



    }

    public void updateView() {
        cacheDirty = true;
        repaint();
    }

    public abstract void drawItem(Graphics2D g, Track point);


    public final void init() {
        cacheDirty = true;
        needsNewImage = true;
        repaint();
    }

    public final void itemsAdded(RangeChangeEvent r) {
        cacheDirty = true;
        super.itemsAdded(r);
    }

    public final void refreshData() {
        cacheDirty = true;
        super.refreshData();
    }
}
