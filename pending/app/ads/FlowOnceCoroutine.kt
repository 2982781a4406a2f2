package app.ads

import kotlinx.coroutines.flow.first

/** Waits for the first ad state that passes the check. */
suspend fun AdController.flowOnce(): AdState = uiState.first { it != null }
