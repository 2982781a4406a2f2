package app.ui3

/**
 * The clipboard monitor's session over the shared clip store: the handlers for a clip marked
 * sensitive, a clip dropped, and the end of the session (which frees the shared store).
 */
class ClipboardRepository(
    val store: ResultHolder,
    val onClipboardMarkedSensitive: () -> Unit,
    val onClipboardDropped: () -> Unit,
    val onLifecycleCancelled: () -> Unit,
)
