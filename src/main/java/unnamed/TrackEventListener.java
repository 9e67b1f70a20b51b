/*
 * Joins ItemRangeListener and GraphListener into one type and adds no methods.
 */
package unnamed;

public interface TrackEventListener extends ItemRangeListener, GraphListener {
    
}
