/*
 * Implements a two-argument function object whose behaviour is fixed by the integer selector given
 * at construction. Selectors 0 to 2 feed key press, commit and draw times into one latency record
 * held in service.latencyTracker.current, linked by a sequence number. Selector 3 runs the
 * composable that builds the input view, and any other selector runs handwriting recognition
 * inside a trace section. The composable collects settings, remote content, editor and sync state
 * from the service, folds them through keyed remember blocks into one UI state, and hands that
 * state and the action bundles to InputViewLayout. Many of these sources are collected only while
 * service.isInputActive() returns true; otherwise fixed defaults stand in.
 */
package app.ui3

import android.os.Trace
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import app.actions.SettingsActionHandler
import app.asr.AsrRegistry
import app.content.ContentDecodingFlow
import app.content.ContentDefaults
import app.content.ContentMappingFlow
import app.content.CorpusSnapshot
import app.config2.CustomerServiceConfig
import app.config2.EmojiTabsConfig
import app.content.SettingsMenuConfig
import app.ime.ImeUiActions
import app.ime.SyncPanelState
import app.ime.ToolbarRules
import app.input.HandwritingAction
import app.input.KeyDispatch
import app.input.KeyToken
import app.keyboard.KeyboardEventSignal
import app.menu.MenuMergeTransform
import app.session.EditorSession
import app.session.SyncFailed
import app.session.SyncIdle
import app.session.SyncLoaded
import app.signal.KeyboardSignalFlow
import app.skin.SkinFactory
import app.skinpack.SkinPackList
import app.theme.ImeTheme
import app.theme.currentThemePalette
import app.toolbar.ToolbarItems
import com.valmetia.newime.app.ComposeImeService
import com.valmetia.newime.app.ValmetiaNewApplication
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flowOn

/**
 * Callbacks handed out by [ComposeImeService]; [selector] picks the one that [invoke] runs.
 */
class ImeServiceFunctions(
    val service: ComposeImeService,
    val selector: Int,
) : (Any?, Any?) -> Any? {

    // Root content of the input view (selector 3).
    private val inputViewContent: @Composable () -> Unit = {
        SideEffect(remember(service) { androidx.navigation.internal.a_2(service) })

        val settingsState = service.userSettingsRepository.stateHolder.collectAsState()
        val imeActions = remember(service.inputSessionId.longValue) {
            // Keyed on the current input session id, so a new handler is built whenever the
            // session changes, and the id passed in is the one current at that time.
            SessionBoundHandler(
                ImeServiceCallback(service, 29),
                service.inputSessionId.longValue,
                ImeServiceCallback(service, 28),
                service::handleAction,
            )
        }
        val keyboardActionListener = remember(service.inputSessionId.longValue) {
            // Built the same way as imeActions: a new session id rebuilds it, and the id it holds
            // is captured at that time.
            SessionBoundHandler(
                ImeServiceSupplier(service, 1),
                service.inputSessionId.longValue,
                ImeServiceSupplier(service, 0),
                service::selectKeyboard,
            )
        }
        val keyboardEventSignal = if (service.isInputActive()) {
            // The initial value is read once per recorder so that collectAsState has something to
            // show before the flow emits. Because this sits inside an if branch, the remembered
            // values leave composition when input becomes inactive and are created again when it
            // becomes active.
            val initialEvent = remember(service.analyticsRecorder) {
                service.analyticsRecorder.events().value.signal
            }
            val signalFlow = remember(service.analyticsRecorder) {
                // The flow is remembered so recomposition keeps collecting the same instance
                // instead of subscribing again. distinctUntilChanged drops repeated equal signals,
                // so an unchanged signal causes no recomposition.
                KeyboardSignalFlow(service.analyticsRecorder.events(), 4).distinctUntilChanged()
            }
            signalFlow.collectAsState(initialEvent).value
        } else {
            // While input is inactive, nothing is collected and the signal is held at
            // INITIALIZING.
            KeyboardEventSignal.INITIALIZING
        }
        val refreshReplay = (service.application as ValmetiaNewApplication).voiceRefreshFlow.collectAsState()
        val skinPack = service.skinPack.value
        val skinTickMs = service.skinVersion.longValue
        val skin = remember(skinPack) {
            // The list holds zero or one pack and is rebuilt only when skinPack changes; a null
            // pack gives an empty list.
            SkinPackList(if (skinPack != null) listOf(skinPack) else emptyList())
        }
        val w3iconRegistry = if (service.isInputActive()) {
            // The menu pipeline is built once per repository. The remote value for the key is
            // deduplicated before decoding, so an unchanged string is not decoded again. It is
            // decoded against the bundled default on repository.ioContext, then mapped and merged
            // with repository.menuOverrides() through MenuMergeTransform.
            val menuFlow = remember(service.appContentRepository) {
                val repository = service.appContentRepository
                val defaultMenu = SettingsMenuConfig()
                val defaultValue = ContentDefaults.defaults.getValue("IME_KEYBOARD_SETTINGS_MENU")
                val remoteValue = J3.s(5, repository.remoteValues, "IME_KEYBOARD_SETTINGS_MENU")
                    .distinctUntilChanged()
                val decoded = ContentDecodingFlow(remoteValue, repository, defaultValue, defaultMenu, 4)
                    .flowOn(repository.ioContext)
                combine(
                    ContentMappingFlow(decoded, repository, 3),
                    repository.menuOverrides(),
                    MenuMergeTransform(3, 6, null),
                )
            }
            // Until the combined flow first emits, an empty SettingsMenuConfig is shown.
            menuFlow.collectAsState(SettingsMenuConfig()).value
        } else {
            SettingsMenuConfig()
        }
        val emojiTabsVocabulary = if (service.isInputActive()) {
            // Uses the same remote-value and decode steps as the menu, for the emoji tabs key, but
            // without any override merge.
            val tabsFlow = remember(service.appContentRepository) {
                val repository = service.appContentRepository
                val defaultTabs = EmojiTabsConfig()
                val defaultValue = ContentDefaults.defaults.getValue("IME_KEYBOARD_EMOJI_TABS")
                val remoteValue = J3.s(5, repository.remoteValues, "IME_KEYBOARD_EMOJI_TABS")
                    .distinctUntilChanged()
                val decoded = ContentDecodingFlow(remoteValue, repository, defaultValue, defaultTabs, 3)
                    .flowOn(repository.ioContext)
                J3.w_2(decoded, 3)
            }
            tabsFlow.collectAsState(EmojiTabsConfig()).value
        } else {
            EmojiTabsConfig()
        }
        val textEditorModel = if (service.isInputActive()) {
            // While inactive, a fresh EditorSession is used, so its sessionId and inputSessionId
            // are whatever that default holds.
            service.sessionRuntime.model.collectAsState().value
        } else {
            EditorSession()
        }
        val dictionaryStorageStatus = if (service.isInputActive()) {
            // The flow is remembered per repository so that it is not requested again on each
            // recomposition.
            remember(service.appContentRepository) { service.appContentRepository.customerServiceConfig() }
                .collectAsState(CustomerServiceConfig())
                .value
        } else {
            CustomerServiceConfig()
        }
        val handwritingModels = if (service.isInputActive()) {
            // asStateFlow exposes the repository's handwriting model list read-only; an empty list
            // is shown before any value is collected and while inactive.
            remember(service.appContentRepository) { service.appContentRepository.handwritingModels.asStateFlow() }
                .collectAsState(emptyList())
                .value
        } else {
            emptyList()
        }
        val corpusSnapshot = if (service.isInputActive()) {
            remember(service.appContentRepository) { service.appContentRepository.corpusSnapshot() }
                .collectAsState(CorpusSnapshot())
                .value
        } else {
            CorpusSnapshot()
        }
        val syncState = if (service.isInputActive()) {
            // While inactive, sync is reported as SyncIdle, and syncError below is null, so the
            // status fallback in uiState never sees an error.
            service.syncController.state.collectAsState().value
        } else {
            SyncIdle
        }
        val syncError = if (service.isInputActive()) {
            service.syncController.error.collectAsState().value
        } else {
            null
        }
        LaunchedEffect(
            service.isInputActive(),
            textEditorModel.sessionId,
            textEditorModel.inputSessionId,
            settingsState.value.pairing,
            block = remember(service, settingsState) { SessionEffect(service, settingsState, null) },
        )

        val features = service.editorState.features
        val suggestionsEnabled = service.suggestionsEnabled.value
        val suggestionPanel = service.suggestionPanel
        val keyboardContent = remember(
            w3iconRegistry,
            emojiTabsVocabulary,
            features,
            textEditorModel,
            dictionaryStorageStatus,
            handwritingModels,
            corpusSnapshot,
            suggestionsEnabled,
            suggestionPanel,
        ) {
            // The remember keys capture suggestionsEnabled and suggestionPanel, but the block
            // reads both from the service again. When suggestions are disabled, the result is an
            // empty list, null text and sequence 0. When they are enabled but nothing is active,
            // text is null and sequence is still 0.
            val suggestions = if (service.suggestionsEnabled.value) service.suggestionPanel.suggestions else emptyList()
            val suggestionText = if (service.suggestionsEnabled.value) service.suggestionPanel.active?.text else null
            val suggestionSequence = if (service.suggestionsEnabled.value) {
                service.suggestionPanel.active?.sequence ?: 0L
            } else {
                0L
            }
            // Only the entries of the corpus snapshot are passed on, not the whole snapshot.
            KeyboardContentState(
                w3iconRegistry,
                emojiTabsVocabulary,
                service.editorState.features.symbols,
                service.editorState.features.emoji,
                textEditorModel,
                dictionaryStorageStatus,
                handwritingModels,
                corpusSnapshot.entries,
                suggestions,
                suggestionText,
                suggestionSequence,
            )
        }
        val keyboardMode = remember { derivedStateOf(ImeServiceSupplier(service, 2)) }
        val composingSuffix = remember { derivedStateOf(ImeServiceSupplier(service, 3)) }
        val asrCatalog = synchronized(AsrRegistry.lock) {
            // The registry is read under its lock. When nothing is registered, providers fall back
            // to an empty set, so the mapper always gets a non-null set.
            AsrRegistry.current
        }
        val asrProviders = asrCatalog?.providers() ?: emptySet()
        val palette = currentThemePalette()
        val paletteSkin = remember(palette) { SkinFactory.create(palette) }
        val isExpandedLayout = service.isExpandedLayout.value
        val baseUiState = remember(
            settingsState.value,
            keyboardContent,
            asrProviders,
            isExpandedLayout,
            skin,
            paletteSkin,
        ) {
            // The trace section marks the mapping in system traces. endSection in finally keeps
            // begin and end balanced on this thread even if build throws. The block runs again
            // only when one of the six keys changes.
            Trace.beginSection("IME.ConfigMap")
            try {
                ImeConfigMapper.build(
                    settingsState.value,
                    keyboardContent,
                    asrProviders,
                    service.isExpandedLayout.value,
                    skin,
                    paletteSkin,
                )
            } finally {
                Trace.endSection()
            }
        }
        val speechProfile = remember(keyboardEventSignal.ordinal, refreshReplay.value) {
            // Keyed on the enum ordinal rather than the signal object, together with the refresh
            // value.
            SpeechSelection.profileFor(keyboardEventSignal, refreshReplay.value)
        }
        val speechSpeakerName = remember(settingsState.value.speechVoice, speechProfile) {
            // Recomputed only when the chosen speech voice or the resolved profile changes.
            SpeechSelection.speakerNameFor(settingsState.value.speechVoice, speechProfile)
        }

        val inputActive = service.isInputActive()
        val editorFeatures = service.editorState.features
        val voiceInputState = service.voiceInputState
        val preeditBar = service.preeditBar
        val preedit = service.preedit
        val suffix = composingSuffix.value
        val statusMessage = service.statusMessage.value
        val restricted = service.editorState.restricted
        val sessionId = textEditorModel.sessionId
        val candidateBar = service.candidateBar.value
        val uiState = remember(
            baseUiState,
            inputActive,
            editorFeatures,
            voiceInputState,
            preeditBar,
            preedit,
            suffix,
            syncState,
            statusMessage,
            speechSpeakerName,
            restricted,
            syncError,
            sessionId,
            candidateBar,
        ) {
            // Only SyncLoaded carries a payload. Every other sync state gives empty toolbar
            // entries here and empty groups below.
            val loaded = syncState as? SyncLoaded
            val entries = loaded?.payload?.entries
            val toolbarItems = ToolbarItems.build(
                entries ?: emptyList(),
                service.editorState.restricted,
                service.editorState.features.clipboard,
                service.editorState.features.voice,
            )
            val isInputActive = service.isInputActive()
            val currentVoiceInputState = service.voiceInputState
            val toolbarEnabled = service.editorState.features.toolbar
            val toolbarVisible = ToolbarRules.isVisible(
                service.editorState.features.suggestions,
                service.editorState.restricted,
                toolbarItems,
                service.editorState.features.clipboard,
                service.editorState.features.voice,
            )
            // The displayed preedit text is built from the preedit text and the derived composing
            // suffix. Selection and highlight are copied unchanged from service.preedit.
            val currentPreeditBar = service.preeditBar.copy(
                text = androidx.compose.foundation.b.t(service.preedit.text, composingSuffix.value),
                selection = service.preedit.selection,
                highlight = service.preedit.highlight,
            )
            val groups = loaded?.payload?.groups ?: emptyList()
            // The idle view is shown only when sync is idle and there is no status message.
            val showsIdle = syncState is SyncIdle && service.statusMessage.value == null
            // Status precedence: the service message first, then syncError, then the SyncFailed
            // message. For example, no service message, no error and SyncFailed("timeout") gives
            // "timeout"; if all three are absent, status stays null.
            var status = service.statusMessage.value
            if (status == null) {
                status = syncError ?: (syncState as? SyncFailed)?.message
            }
            // The controller's status text is asked for only while input is active; otherwise an
            // empty string is passed.
            val syncPanel = SyncPanelState(
                toolbarItems,
                groups,
                showsIdle,
                status,
                service.editorState.restricted,
                if (service.isInputActive()) service.syncController.statusText() else "",
                service.editorState.features.clipboard,
                service.editorState.features.voice,
                service.candidateBar.value,
            )
            // Only these seven fields override the mapped base state; every other field comes from
            // ImeConfigMapper.build.
            baseUiState.copy(
                toolbarEnabled = toolbarEnabled,
                toolbarVisible = toolbarVisible,
                preeditBar = currentPreeditBar,
                syncPanel = syncPanel,
                voiceInputState = currentVoiceInputState,
                speechSpeakerName = speechSpeakerName,
                isInputActive = isInputActive,
            )
        }

        val settingsRepository = service.userSettingsRepository
        val voiceInputLanguage = settingsState.value.voiceInputLanguage
        val uiActions = remember(settingsRepository, voiceInputLanguage) {
            // Rebuilt when the repository or the voice input language changes. The language is
            // captured by value into one of the handlers, so rebuilding is what keeps that handler
            // current.
            val repository = service.userSettingsRepository
            val currentVoiceInputLanguage = settingsState.value.voiceInputLanguage
            val openAccessibilityReading = service::openAccessibilityReading
            ImeUiActions(
                service::startAiReplyInput,
                service::confirmAiReplyInput,
                ImeServiceSupplier(service, 5),
                ImeServiceConsumer(service, 11),
                service::sendAiReply,
                service::loadAiPersonas,
                ImeServiceCallback(service, 27),
                ImeServiceConsumer(service, 12),
                androidx.navigation.compose.l(8, repository, currentVoiceInputLanguage),
                androidx.room.c_2(repository, 8),
                service::startVoiceInput,
                service::stopVoiceInput,
                service::cancelVoiceInput,
                service::speakCurrentEditorText,
                ImeServiceConsumer(service, 13),
                openAccessibilityReading,
                SettingsActionHandler(20, repository, ImeServiceSupplier(service, 4), openAccessibilityReading),
                repository::setHandwritingExpanded,
                service.clipboardRuntime::consumeSuggestion,
                repository::setImeFeedbackEnabled,
                repository::setDefaultKeyboard,
            )
        }
        LaunchedEffect(
            service.editorState.features.toolbar,
            service.editorState.features.symbols,
            settingsState.value.pairing,
            keyboardMode.value,
            block = remember(service, settingsState) {
                // The effect restarts whenever the toolbar or symbols feature, the pairing setting
                // or the derived keyboard mode changes. The block itself is remembered per service
                // and settings state.
                KeyboardModeEffect(service, settingsState, keyboardMode, null)
            },
        )
        ImeTheme(palette) {
            // The theme uses the same palette that produced paletteSkin, so the skin and the theme
            // come from one palette value.
            InputViewLayout(
                service,
                imeActions,
                uiState,
                uiActions,
                skinTickMs,
                skinPack,
                keyboardActionListener,
            )
        }
    }

    /**
     * The arguments are cast for the chosen selector, so arguments of the wrong type throw
     * ClassCastException. Selector 0 returns a KeyDispatch, 1 to 3 return Unit, and any other
     * selector returns the recognition result.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (selector) {
            0 -> {
                // Key press: opens or continues the latency record of the token's session.
                val token = p1 as KeyToken
                val pressTime = p2 as Long
                // Each latency branch calls this before touching latencyTracker.
                service.prepareLatencyTracking()
                val tracker = service.latencyTracker
                // The sequence is advanced on every press, including presses that do not match the
                // session, so each dispatch gets a new number.
                val sequence = tracker.sequence + 1L
                tracker.sequence = sequence
                val session = tracker.session
                val clock = tracker.clock
                // A record is kept only when the token belongs to the current session, its
                // revision is past the committed revision, and it equals the current revision.
                // Otherwise the dispatch reuses the current record's start time, or the clock's
                // current time if there is no record.
                val dispatch = if (token.sessionId == session.sessionId &&
                    token.revision > session.committedRevision &&
                    token.revision == session.revision
                ) {
                    val previous = tracker.current
                    // The existing record is reused when it has the same session and revision;
                    // otherwise a new record replaces current. Its last flag is true only when
                    // tracking is enabled, nothing is pending and there was no previous record.
                    val record = previous?.takeIf {
                        it.sessionId == token.sessionId && it.revision == token.revision
                    } ?: LatencyRecord(
                        token.sessionId,
                        token.revision,
                        clock().toLong(),
                        tracker.enabled && tracker.session.pending.isEmpty() && previous == null,
                    ).also { tracker.current = it }
                    // From the second press on, the gap from the last commit is measured. For
                    // example, commit at 1000 and press at 1180 appends 180, while press at 2600
                    // gives 1600, which is dropped but leaves the record valid. A previous press
                    // that was never committed, a missing commit or a press before the commit
                    // marks the record invalid.
                    if (record.pressCount > 0) {
                        val commitTime = record.commitTime
                        if (record.pressTime == null && commitTime != null && pressTime >= commitTime) {
                            // Gap since the previous key was committed; only plausible typing gaps are kept.
                            val interval = pressTime - commitTime
                            if (interval in 20L..1500L) {
                                val intervals = record.keyIntervals
                                // The list is capped at 128 entries, with the oldest gap removed
                                // first.
                                if (intervals.size == 128) {
                                    intervals.removeAt(0)
                                }
                                intervals.add(interval)
                            }
                        } else {
                            record.valid = false
                        }
                    }
                    // A negative press time or any pending item invalidates the record, even if
                    // the gap checks passed.
                    if (pressTime < 0L || tracker.session.pending.isNotEmpty()) {
                        record.valid = false
                    }
                    record.pressCount++
                    record.lastSequence = sequence
                    // Setting pressTime and clearing the later stages makes the commit and draw
                    // branches handle only this press.
                    record.pressTime = pressTime
                    record.commitTime = null
                    record.drawSequence = null
                    record.drawTime = null
                    record.presentTime = null
                    KeyDispatch(sequence, record.startTime)
                } else {
                    KeyDispatch(sequence, tracker.current?.startTime ?: clock().toLong())
                }
                // The pending key now points at this token and sequence, and handled is reset, so
                // the key counts as not yet handled.
                val pendingKey = service.pendingKey
                pendingKey.token = token
                pendingKey.sequence = dispatch.sequence
                pendingKey.handled = false
                return dispatch
            }
            1 -> {
                // Key committed: the press becomes the commit time of the record.
                val sequence = p1 as Long
                // Only the record whose lastSequence matches is updated, so a commit for an older
                // press is ignored.
                val commitTime = p2 as Long
                service.prepareLatencyTracking()
                val record = service.latencyTracker.current?.takeIf { it.lastSequence == sequence }
                if (record != null) {
                    val pressTime = record.pressTime
                    if (pressTime != null) {
                        // A commit before the press, or more than 10000 after it, marks the record
                        // invalid but is still stored. For example, press 500 and commit 10600
                        // differ by 10100.
                        if (commitTime < pressTime || commitTime - pressTime > 10000L) {
                            record.valid = false
                        }
                        // Clearing pressTime is what lets the next press measure its gap from this
                        // commit. A second commit for the same sequence finds pressTime null and
                        // changes nothing.
                        record.pressTime = null
                        record.commitTime = commitTime
                    }
                }
                return Unit
            }
            2 -> {
                // Frame drawn for a committed key.
                val sequence = p1 as Long
                val drawTime = p2 as Long
                service.prepareLatencyTracking()
                // The record is looked up by sequence through recordFor, not by taking current
                // directly.
                val record = service.latencyTracker.recordFor(sequence)
                if (record != null) {
                    val drawSequence = record.drawSequence
                    // Only the first draw for the matching drawSequence is recorded; once drawTime
                    // is set, later draws are ignored.
                    if (drawSequence != null && drawSequence == sequence && record.drawTime == null) {
                        // requireNotNull throws IllegalArgumentException if the record was never
                        // committed.
                        val commitTime = requireNotNull(record.commitTime)
                        // A draw time earlier than the commit marks the record invalid and leaves
                        // drawTime null.
                        if (drawTime < commitTime) {
                            record.valid = false
                        } else {
                            record.drawTime = drawTime
                        }
                    }
                }
                return Unit
            }
            3 -> {
                @Suppress("UNCHECKED_CAST")
                (inputViewContent as (Composer, Int) -> Unit).invoke(p1 as Composer, p2 as Int)
                return Unit
            }
            else -> {
                // Every selector other than 0 to 3 lands here. p2 must be a no-argument Boolean
                // function, which is passed as-is to the engine.
                val action = p1 as HandwritingAction
                @Suppress("UNCHECKED_CAST")
                val isCurrent = p2 as () -> Boolean
                // As with the config mapping, finally keeps the trace section closed even if
                // recognition throws.
                Trace.beginSection("IME.HandwritingRecognize")
                try {
                    return service.engine.recognize(action, isCurrent)
                } finally {
                    Trace.endSection()
                }
            }
        }
    }
}
