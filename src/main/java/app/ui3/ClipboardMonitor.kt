/*
 * Keeps the keyboard's clipboard history and one pending paste suggestion in step with the system
 * clipboard, within the user's privacy and listening settings. The listener is registered only by
 * applySettings or syncListener, and registering it runs updateHistoryFromClip. That method reads
 * a snapshot through readClipSnapshot and writes a new ImeClipboardState to historySink. No state
 * is held here: each step reads it from historySupplier and writes it back through historySink.
 * consumeSuggestion records the used clip's timestamp in a shared ResultHolder and in preferences,
 * so the same clip is not suggested again.
 */
package app.ui3

import android.content.ClipDescription
import android.content.ClipboardManager
import android.content.Context
import android.os.Build
import app.settings.backup.UserSettings
import com.valmetia.newime.app.ComposeImeService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import android.util.Log
import kotlinx.coroutines.sync.Mutex

class ClipboardMonitor(
    service: ComposeImeService,
    callback: (Any) -> Any,
    val historySupplier: () -> Any?,
    val historySink: (Any) -> Any,
    val activeSink: (Any) -> Any,
    val isLocked: () -> Any?,
    val clipCopiedSink: (Any?) -> Any?,
) {
    val clipboardManager = service.getSystemService(ClipboardManager::class.java)!!
    /**
     * The store sits in a process-wide slot under a lock on JuliangConvertCallback: the first
     * monitor creates it with newClipStore and later monitors reuse it.
     */
    val clipStore: ResultHolder = synchronized(JuliangConvertCallback) {
        JuliangConvertCallback.tracker ?: newClipStore(service).also { JuliangConvertCallback.tracker = it }
    }
    val repository = ClipboardRepository(
        clipStore,
        onClipboardMarkedSensitive = { onClipboardMarkedSensitive() },
        onClipboardDropped = { onClipboardDropped() },
        onLifecycleCancelled = {
            synchronized(JuliangConvertCallback) {
                // Clears the slot only while it still holds this monitor's store, so a store
                // installed by a newer monitor is kept.
                if (JuliangConvertCallback.tracker == clipStore) {
                    JuliangConvertCallback.tracker = null
                }
            }
        },
    )
    var settings: UserSettings = UserSettings()
    var enabled: Boolean = false
    /**
     * True only while clipListener is registered, so syncListener adds or removes it once per
     * transition.
     */
    var listening: Boolean = false
    val clipListener = ClipboardChangeListener(callback, this)

    /**
     * Trims the state to the new settings, or resets it to empty when the agreement or listening
     * is off. It is written before syncListener because that may call updateHistoryFromClip, which
     * reads it.
     */
    fun applySettings(settings: UserSettings) {
        this.settings = settings
        val state = if (settings.isPrivacyAgreementAcceptedCurrent && settings.clipboardListeningEnabled) {
            (historySupplier() as ImeClipboardState).let { current ->
                val limit = settings.clipboardHistoryLimit.coerceAtLeast(0)
                val history = current.history.take(limit)
                val suggestion = current.suggestion.takeIf { settings.clipboardSuggestionEnabled }
                // Keeps the same instance when nothing was cut, e.g. limit 5 with 3 entries and
                // suggestions on.
                if (history == current.history && suggestion == current.suggestion) {
                    current
                } else {
                    current.copy(history = history, suggestion = suggestion)
                }
            }
        } else {
            historySupplier() as ImeClipboardState
            ImeClipboardState()
        }
        historySink(state)
        syncListener()
    }

    /** A clip marked sensitive, or dropped from the clipboard, is no longer offered. */
    fun onClipboardMarkedSensitive() {
        historySink((historySupplier() as ImeClipboardState).withoutSuggestion())
    }

    fun onClipboardDropped() = onClipboardMarkedSensitive()

    fun updateHistoryFromClip() {
        val payload = readClipSnapshot()
        // A null snapshot (disabled, locked, not listening or no clip) only clears the suggestion;
        // history stays.
        if (payload == null) {
            historySink((historySupplier() as ImeClipboardState).withoutSuggestion())
            return
        }
        val current = historySupplier() as ImeClipboardState
        val limit = settings.clipboardHistoryLimit
        val handledTimestamp = clipStore.expiresAt
        val text = ClipTextExtractor.extractText(payload)
        historySink(
            if (text == null) {
                current.withoutSuggestion()
            } else {
                // The text moves to the front without duplicates, then the list is cut: history
                // [a, b, c], limit 3, copying b gives [b, a, c].
                current.copy(
                    history = listOf(text)
                        .plus(current.history.filterNot { it == text })
                        .take(limit.coerceAtLeast(0)),
                    suggestion = ImeClipboardSuggestion(text, payload.clipTimestampMillis)
                        .takeIf {
                            // Suggested only if enabled and not already handled: with handled
                            // 1000, a clip stamped 1000 is skipped, while a timestamp of 0 or less
                            // always passes.
                            settings.clipboardSuggestionEnabled &&
                                (payload.clipTimestampMillis <= 0L || payload.clipTimestampMillis != handledTimestamp)
                        },
                )
            }
        )
        ClipTextExtractor.extractText(payload)
            ?.let { clipCopiedSink(ImeClipboardSuggestion(it, payload.clipTimestampMillis)) }
    }

    /**
     * The offered copy was used: it is no longer offered, and its timestamp is kept as handled (in
     * the store and in the app's preferences) so the same clip is not offered again.
     */
    fun consumeSuggestion(suggestion: ImeClipboardSuggestion) {
        val current = historySupplier() as ImeClipboardState
        // Ignores a suggestion that no longer matches the current state.
        if (current.suggestion != suggestion) return
        historySink(current.withoutSuggestion())
        // Set in memory at once, so a clip change arriving before the write ends is already
        // suppressed.
        clipStore.expiresAt = suggestion.timestampMillis
        clipStore.scope.launch {
            // A failed write is logged, not rethrown; the in-memory timestamp still applies.
            runCatching { (clipStore.stringSetPublisher as PreferenceTimestampWriter).write(suggestion.timestampMillis) }
                .onFailure { Log.w("ImeClipboard", "\u526a\u8d34\u677f\u63d0\u793a\u72b6\u6001\u4fdd\u5b58\u5931\u8d25", it) }
        }
    }

    fun readClipSnapshot(): ImeClipboardPayload? {
        if (!listening || !enabled || !settings.isPrivacyAgreementAcceptedCurrent || !settings.clipboardListeningEnabled || isLocked() as Boolean) {
            return null
        }
        val clip = try {
            clipboardManager.primaryClip
        } catch (e: SecurityException) {
            null
        }
        return clip
            ?.let { clip ->
                val item = clip.takeIf { it.itemCount == 1 }?.getItemAt(0)
                val description = clip.description
                ImeClipboardPayload(
                    text = item?.text?.toString(),
                    itemCount = clip.itemCount,
                    mimeTypes = LinkedHashSet<String>().apply {
                        for (index in 0 until description.mimeTypeCount) {
                            add(description.getMimeType(index))
                        }
                    },
                    hasUri = item?.uri != null,
                    hasIntent = item?.intent != null,
                    isSensitive = description.extras?.let { extras ->
                        extras.getBoolean(ClipDescription.EXTRA_IS_SENSITIVE, false) ||
                            (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                                extras.getBoolean(ClipDescription.EXTRA_IS_SENSITIVE, false))
                    } == true,
                    clipTimestampMillis = description.timestamp,
                )
            }
    }

    fun syncListener() {
        val shouldListen = settings.isPrivacyAgreementAcceptedCurrent && settings.clipboardListeningEnabled && enabled && !(isLocked() as Boolean)
        activeSink(shouldListen)
        when {
            shouldListen && !listening -> {
                clipboardManager.addPrimaryClipChangedListener(clipListener)
                // Set before updateHistoryFromClip because readClipSnapshot returns null while
                // this is false.
                listening = true
                updateHistoryFromClip()
            }
            !shouldListen && listening -> {
                clipboardManager.removePrimaryClipChangedListener(clipListener)
                listening = false
            }
        }
    }
}

private fun newClipStore(service: ComposeImeService): ResultHolder {
    val preferences = service.applicationContext.getSharedPreferences("ime_clipboard_runtime", Context.MODE_PRIVATE)
    // SupervisorJob keeps one failed child from cancelling the rest; Main.immediate runs work on
    // the main thread.
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    val handledTimestamp = preferences.getLong("last_handled_clip_timestamp", 0L)
    val timestampWriter = PreferenceTimestampWriter(preferences)
    return ResultHolder().apply {
        this.scope = scope
        stringSetPublisher = timestampWriter
        expiresAt = handledTimestamp
        trackedClips = LinkedHashSet()
        mutex = Mutex()
    }
}
