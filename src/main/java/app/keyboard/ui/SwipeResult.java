/*
 * Marker type for the outcomes a swipe selector returns, such as a selected index.
 */
package app.keyboard.ui;

public interface SwipeResult {
}
