package data

import content.AppContentSnapshot
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull

/** The bundled content snapshot with the remote overrides laid over it. */
class AppContentRepository {
    val bundledContent = MutableStateFlow<AppContentSnapshot?>(null)
    val remoteOverrides = MutableStateFlow<Map<String, String>>(emptyMap())

    fun contentFlow(): Flow<AppContentSnapshot> =
        combine(bundledContent.filterNotNull(), remoteOverrides) { bundled, overrides ->
            bundled.copy(newUserDefaults = overrides["IME_NEW_USER_DEFAULTS"] ?: bundled.newUserDefaults)
        }
}
