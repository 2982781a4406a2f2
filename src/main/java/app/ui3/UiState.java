/*
 * Empty marker interface for UI states; FailedState is one implementation.
 */
package app.ui3;

public interface UiState {
}
