/*
 * Exposes tutorialRemoteUiState as a suspend function value that takes the same three arguments.
 */
package app.tutorial

import app.remote.RemoteState
import app.remote.TutorialPayload

internal val tutorialRemoteUiStateFunction: suspend (RemoteState<TutorialPayload>, Boolean, String?) -> TutorialUiState = ::tutorialRemoteUiState
