/*
 * Declares an empty interface that requires no methods from implementers.
 */
package app.ui3;

public interface ScreenMarker {
}
