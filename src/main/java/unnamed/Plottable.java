/*
 * Declares no members beyond those of TimeWindowSource.
 */
package unnamed;

public interface Plottable extends TimeWindowSource {
    
}
