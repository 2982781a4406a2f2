/*
 * True when the state holds an error, or parameters loaded and SDK ready.
 */
package app.ui3

import app.nordevex.Settings2

internal object NordeVexTerminalCheck {
    operator fun invoke(state: Settings2.NordeVexState): Boolean {
        return state.errorMessage != null || (state.parametersLoaded && state.sdkReady)
    }
}
