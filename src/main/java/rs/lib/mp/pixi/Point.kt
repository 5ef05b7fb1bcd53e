/*
 * Mutable 2D point with float coordinates, changed in place.
 */
package rs.lib.mp.pixi

class Point(var x: Float, var y: Float)
