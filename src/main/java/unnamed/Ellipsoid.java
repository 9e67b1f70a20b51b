/*
 * Exposes one shared constant, computed once as a square root.
 */
package unnamed;

public interface Ellipsoid {

  static final double eccentricity = Math.sqrt(0.006694380066764658);

}
