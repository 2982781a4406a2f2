/*
 * Marker type with no members, implemented by PressedState and SelectingState.
 */
package app.keyboard.ui;

public interface PressState {
}
