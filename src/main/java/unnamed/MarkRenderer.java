/*
 * Adds no members beyond those it takes from Renderer.
 */
package unnamed;

public interface MarkRenderer extends Renderer {};
