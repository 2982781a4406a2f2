/*
 * Turns keyboard, candidate and handwriting actions into calls on a native input session, and
 * folds each session snapshot back into one immutable ImeUiState that is returned inside an
 * ImeEngineResult. handleAction is the main entry. It sends key codes to handleActionBatch and ink
 * to recognizeHandwriting, reloads the dictionary while nothing is composing, reopens the session
 * when settings change, and then branches on the action type. Engine and session lifetimes are
 * owned here: openEngine must succeed before most actions, because many branches fail through
 * checkNotNull when session is null, and closeEngine and reloadDictionary tear both down.
 * applySnapshot and applyNineKeySpelling keep the candidates list, candidateIndex and state in
 * step. Nine-key input can live in a synthetic choice state with a negative revision, which is
 * loaded into the session only when it has to be.
 */
package app.dispatch

import android.content.Context
import android.os.Trace
import app.deviceid.FeatureRequestContext
import app.telemetry.InitCallbackImpl
import app.ui3.UrlUtils
import kotlin.NoWhenBranchMatchedException as InvalidModeException
import com.jalvivel.basicinput.BasicInputSdk
import com.jalvivel.contracts.BasicInputEngine
import com.jalvivel.contracts.BasicInputSession
import com.jalvivel.contracts.CandidateKind
import com.jalvivel.contracts.CandidatePage
import com.jalvivel.contracts.CommitResult
import com.jalvivel.contracts.HandwritingCandidate
import com.jalvivel.contracts.HandwritingRecognizer
import com.jalvivel.contracts.InputMode
import com.jalvivel.contracts.InputSessionOptions
import com.jalvivel.contracts.InputSnapshot
import com.jalvivel.contracts.SurroundingText
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.CompletableFuture
import kotlin.jvm.internal.Ref

/**
 * settingsProvider is read by openEngine and by every refreshSettings call, and its result is cast
 * to ImePredictionSettings, so returning any other type throws ClassCastException at those points.
 */
class InputController(val settingsProvider: () -> Any?) {
    /**
     * Clock and zone sources that applySnapshot reads when it builds date, time and relative-day
     * candidates.
     */
    val nowMillis: () -> Long = System::currentTimeMillis
    val timeZone: () -> TimeZone = { TimeZone.getDefault() }
    val stringMapper: (Any?) -> String = { it.toString() }

    // Separate session used only to preview the spelling of pending nine-key input.
    val nineKeyState = FeatureRequestContext { engine?.let { openSession(it, InputMethod.PinyinT9) } }

    /**
     * Set only by openEngine and cleared by closeEngine; when it is null, reloadDictionary returns
     * without reopening anything.
     */
    var appContext: Context? = null
    /**
     * A non-null engine marks the engine as open, and openEngine returns early in that case;
     * reloadDictionary and closeEngine replace or null it.
     */
    var engine: BasicInputEngine? = null
    /**
     * Stays null when the current keyboard mode has no InputMode mapping, because openSession then
     * returns null; branches that need it use checkNotNull, and the rest skip their session work.
     */
    var session: BasicInputSession? = null
    /**
     * Only closed and cleared by closeEngine here.
     */
    var handwritingRecognizer: HandwritingRecognizer? = null

    /**
     * Initial settings, used only until openEngine or refreshSettings replaces them with the
     * provider's value; refreshSettings compares by equality to decide whether to reopen the
     * session.
     */
    var settings: ImePredictionSettings = ImePredictionSettings(
        true, true, false, true, false, true, false, false,
    )

    /**
     * Kept parallel to state.candidates so that a displayed index maps back to a candidate:
     * LocalCandidate text is committed directly, while a NativeCandidate carries the nativeIndex
     * that is passed to the session.
     */
    var candidates: List<Candidate> = emptyList()
    /**
     * Offset of the next native candidate page to request, always set to page offset plus page
     * size after a fetch; for example, offset 0 with 20 items gives 20.
     */
    var candidateIndex = 0
    /**
     * Decremented before each use, so the first synthetic revision is -1 and every later one is
     * lower; a negative revision is how the code tells a synthetic choice state from one the
     * session produced.
     */
    var syntheticChoiceId = 0L
    /**
     * Its lock, generation and future fields are shared with cancelPendingRequest, and
     * recognizeHandwriting runs through it.
     */
    val futureGuard = InitCallbackImpl().apply { lock = Any() }
    var state = ImeUiState()

    /**
     * Bumps the generation and detaches the stored future while holding the lock, so work checked
     * against the old generation can see it is stale.
     */
    fun cancelPendingRequest() {
        val future: CompletableFuture<*>?
        synchronized(futureGuard.lock) {
            futureGuard.generation += 1L
            future = futureGuard.future as CompletableFuture<*>?
            futureGuard.future = null
        }
        // Cancellation with interruption happens after the synchronized block, so the lock is not
        // held while the future is cancelled.
        future?.cancel(true)
    }

    /**
     * Resets both the internal candidate list and its UI copy, along with the nine-key choice
     * state and the nine-key preview cache; composing text is left as it is.
     */
    fun clearCandidates() {
        nineKeyState.clear()
        candidates = emptyList()
        candidateIndex = 0
        state = state.copy(
            candidates = emptyList(),
            candidatesExpanded = false,
            candidatesHasMore = false,
            nineKeyChoiceState = ImeNineKeyChoiceState(),
            handwritingCandidateVersion = null,
        )
    }

    /**
     * Drops all pending input and the surrounding context in the session, then clears the UI
     * composition.
     */
    fun resetInput(): ImeEngineResult {
        session?.reset()
        session?.updateSurroundingText(SurroundingText.EMPTY)
        clearCandidates()
        val current = state
        // In handwriting mode the revision goes up by one, for example 3 to 4, and
        // handwritingCleared is set so the ink surface can be reset; other modes keep the
        // revision.
        val wasHandwriting = current.keyboardMode == InputMethod.Handwriting
        state = current.copy(
            composing = "",
            canCommit = false,
            errorMessage = null,
            handwritingRevision = current.handwritingRevision + if (wasHandwriting) 1 else 0,
        )
        return ImeEngineResult(state, handwritingCleared = wasHandwriting)
    }

    /**
     * Requires an open session, and is used after commitComposition or a native candidate
     * selection.
     */
    fun handleCommitResult(result: CommitResult, autoSpace: Boolean): ImeEngineResult {
        val currentSession = checkNotNull(session) { "输入引擎未就绪" }
        // When nothing was committed, the current snapshot is rendered again, and the empty
        // committed text means no relative-day prediction is tried.
        if (!result.isCommitted) {
            val snapshot = currentSession.snapshot()
            return ImeEngineResult(applySnapshot(snapshot, ""))
        }
        // For example, "hello" with autoSpace becomes "hello "; that full text is both returned
        // for insertion and fed, truncated, to the session as text before the cursor, so
        // post-commit predictions can follow it.
        val commitText = result.text + if (autoSpace) " " else ""
        val snapshot = currentSession.updateSurroundingText(
            SurroundingText(InputMappings.truncateCodePoints(commitText), ""),
        )
        return ImeEngineResult(
            state = applySnapshot(snapshot, commitText),
            commitText = commitText,
        )
    }

    /**
     * Commits text supplied by the caller and bypasses the session's commit; the session is reset
     * but its surrounding context is not updated, so no post-commit predictions follow.
     */
    fun commitText(text: String, source: KeyType): ImeEngineResult {
        session?.reset()
        clearCandidates()
        val current = state
        val handwritingBump = if (current.keyboardMode == InputMethod.Handwriting) 1 else 0
        // A phrase picked from the open phrases panel first closes that panel through reduce, and
        // the cleared composition is then applied on top of the reduced state.
        if (source == KeyType.PHRASE && current.toolbarPanel == PanelType.Phrases) {
            state = reduce(DismissAction, current)
        }
        val next = state
        state = next.copy(
            composing = "",
            candidates = emptyList(),
            canCommit = false,
            candidatesExpanded = false,
            errorMessage = null,
            handwritingRevision = next.handwritingRevision + handwritingBump,
        )
        return ImeEngineResult(state, commitText = text, handwritingCleared = handwritingBump != 0)
    }

    /**
     * Returns a Result, so open failures are captured rather than thrown to the caller; calling it
     * again while an engine is open does nothing.
     */
    fun openEngine(context: Context) = runCatching {
        if (engine != null) return@runCatching
        // Falls back to the given context when applicationContext is null.
        val applicationContext = context.applicationContext ?: context
        // ImeFlags.initialized is cleared while the engine opens and is restored only if a step
        // fails; on success it is left false here.
        val wasInitialized = ImeFlags.initialized.get()
        if (wasInitialized) ImeFlags.initialized.set(false)
        val opened = try {
            BasicInputSdk.open(applicationContext)
        } catch (error: Throwable) {
            if (wasInitialized) ImeFlags.initialized.set(true)
            throw error
        }
        appContext = applicationContext
        engine = opened
        // The engine is already stored at this point, so if the settings cast or the session open
        // fails, closeEngine releases it before the error is rethrown.
        try {
            settings = settingsProvider() as ImePredictionSettings
            session = openSession(opened, state.keyboardMode)
        } catch (error: Throwable) {
            if (wasInitialized) ImeFlags.initialized.set(true)
            closeEngine()
            throw error
        }
    }

    /**
     * Order matters: key codes and ink leave first, then the dictionary reload and settings
     * refresh run, and only then is the action dispatched against the possibly reopened session.
     */
    fun handleAction(action: ChoiceAction): ImeEngineResult {
        // A single key code takes the same path as a batch of one.
        if (action is InputCodeEvent) return handleActionBatch(listOf(action))
        if (action is HandwritingRecognizeRequest) {
            // A direct request is always treated as current; callers that can go stale call
            // recognizeHandwriting with their own check.
            return recognizeHandwriting(action) { true }
        }
        // The dictionary is reloaded only when no composition is in progress, because the reload
        // closes and reopens the session and would lose pending input.
        if (state.composing.isEmpty()) {
            reloadDictionary()
        }
        // Enter in a spelling mode with commitable input commits the spelling itself. Pinyin26
        // commits the session's raw letters (falling back to composing), and other spelling modes
        // align the composing text with the nine-key raw input. It returns before the
        // settings-change handling below.
        if (action == EnterAction && state.keyboardMode.isSpellingMode()) {
            val current = state
            if (current.canCommit) {
                val commitText = if (current.keyboardMode == InputMethod.Pinyin26) {
                    session?.snapshot()?.rawInput ?: state.composing
                } else {
                    UrlUtils.alignSpelling(
                        current.composing,
                        current.nineKeyChoiceState.rawInput,
                        false,
                    )
                }
                refreshSettings()
                return commitText(commitText, KeyType.OTHER)
            }
        }
        // Both values are captured before refreshSettings, because a settings change clears
        // candidates and composing.
        val candidatesWereEmpty = state.candidates.isEmpty()
        val composingAtDispatchStart = state.composing.isNotEmpty() || state.canCommit
        val settingsChanged = refreshSettings()
        // After a settings change the session has been reopened, so a candidate selection, or
        // Space while candidates were shown, is dropped rather than applied to stale candidates;
        // Space with no candidates still inserts a space.
        if (settingsChanged) {
            if (action is SelectCandidate || action == SpaceKey && !candidatesWereEmpty) {
                return ImeEngineResult(state)
            }
            if (action == SpaceKey) {
                return ImeEngineResult(state, commitText = " ")
            }
        }
        when (action) {
            is InputCodeEvent -> throw IllegalStateException("InputCode is handled before dispatch")
            is CommitTextEvent -> return commitText(action.text, action.source)
            // Acts as a delete. In a synthetic choice state it trims the last character of the raw
            // preedit (an empty preedit stays empty), for example "946" to "94", and then either
            // re-renders synthetically or loads the shorter input into the session.
            Navigation -> {
                val choiceState = state.nineKeyChoiceState
                if (choiceState.revision < 0L) {
                    val oldPreedit = choiceState.rawInput
                    val newPreedit = oldPreedit.take((oldPreedit.length - 1).coerceAtLeast(0))
                    val spellingStart = InputMappings.findSplitIndex(newPreedit)
                    if (spellingStart != null) return ImeEngineResult(applyNineKeySpelling(spellingStart, newPreedit))
                    val currentSession = checkNotNull(session) { "输入引擎未就绪" }
                    val updated = currentSession.replaceInput(newPreedit.replace('\'', '1'))
                    return ImeEngineResult(applySnapshot(updated, ""))
                }
                val currentSession = session
                if (currentSession != null) {
                    val snapshot = currentSession.snapshot()
                    // While raw input is pending, modes that are neither spelling nor stroke drop
                    // the whole input in one press, and the others delete one unit in the session.
                    if (snapshot.rawInput.isNotEmpty()) {
                        if (!state.keyboardMode.isSpellingMode() && state.keyboardMode != InputMethod.Stroke) {
                            return resetInput()
                        }
                        val updated = currentSession.backspace()
                        return ImeEngineResult(applySnapshot(updated, ""))
                    }
                    // If only post-commit predictions are on screen, one press clears the
                    // predictions and the context and deletes the character before the cursor in
                    // the editor; predictions are refreshed afterwards only when private input is
                    // off.
                    val hasVisiblePredictionOnly =
                        state.candidates.isNotEmpty() &&
                            !state.canCommit &&
                            snapshot.candidateKind == CandidateKind.POST_COMMIT_PREDICTION
                    if (hasVisiblePredictionOnly) {
                        currentSession.updateSurroundingText(SurroundingText.EMPTY)
                        clearCandidates()
                        state = state.copy(composing = "")
                        return ImeEngineResult(
                            state,
                            command = if (settings.privateInput) {
                                ImeCommand.DeleteBeforeCursor
                            } else {
                                ImeCommand.DeleteBeforeCursorAndRefreshPredictions
                            },
                        )
                    }
                }
                // Falls back on the pre-refresh flag, so input that was cleared by a settings
                // change is reset instead of deleting a character from the editor.
                return if (composingAtDispatchStart) {
                    resetInput()
                } else {
                    ImeEngineResult(state, command = ImeCommand.DeleteBeforeCursor)
                }
            }
            is BeforeCursorRefresh -> {
                // Feeds the text before the cursor to the session as context, but not in private
                // input or for empty text; the truncated text is also passed as committedText, so
                // relative-day predictions can match it.
                val currentSession = session ?: return ImeEngineResult(state)
                if (settings.privateInput || action.beforeCursor.isEmpty()) return ImeEngineResult(state)
                val beforeCursor = InputMappings.truncateCodePoints(action.beforeCursor)
                val updated = currentSession.updateSurroundingText(
                    SurroundingText(beforeCursor, ""),
                )
                return ImeEngineResult(applySnapshot(updated, beforeCursor))
            }
            // Space picks the first candidate when there is one; otherwise it commits the raw
            // composition without auto-space, and only with nothing pending does it insert a plain
            // space.
            SpaceKey -> {
                if (candidates.isNotEmpty()) return selectCandidate(0, null)
                val currentSession = session
                if (currentSession != null && currentSession.snapshot().rawInput.isNotEmpty()) {
                    val result = currentSession.commitComposition()
                    return handleCommitResult(result, autoSpace = false)
                }
                return ImeEngineResult(state, commitText = " ")
            }
            // Reached only when the commit path at the top of handleAction did not return, so
            // Enter then becomes a new line.
            EnterAction -> return ImeEngineResult(state, command = ImeCommand.NewLine)
            is SelectCandidate -> return selectCandidate(action.index, action.displayedText)
            // Requests the next page of 20 starting at candidateIndex and rebuilds the list from
            // the existing local texts and native candidates plus the new page, so existing
            // displayed indices keep pointing at the same candidates.
            ExpandCandidates -> {
                if (!state.candidatesHasMore) return ImeEngineResult(state)
                val expanded: CandidatePage = checkNotNull(session) { "输入引擎未就绪" }
                    .getCandidatePage(candidateIndex, 20)
                val expandedCandidates =
                    InputMappings.toCandidates(expanded.offset, expanded.candidates)
                candidates = RelativeDayTerms.mergeCandidates(
                    candidates
                        .filterIsInstance<LocalCandidate>()
                        .map { it.text },
                        candidates
                            .filterIsInstance<NativeCandidate>()
                            .map { NativeImeCandidate(it.nativeIndex, it.text, it.label) } +
                            expandedCandidates,
                    )
                // For example, a page at offset 20 with 20 items moves candidateIndex to 40.
                candidateIndex = expanded.offset + expanded.candidates.size
                val updated = state.copy(
                    candidates = candidates.map { ImeCandidate(it.text, it.label) },
                    candidatesHasMore = expanded.hasMore(),
                )
                state = updated
                return ImeEngineResult(updated)
            }
            is SelectInputChoice -> {
                // Nine-key choices apply only in PinyinT9, and only when the action's revision
                // matches the current choice state; a stale revision or an unknown id leaves state
                // unchanged.
                if (state.keyboardMode != InputMethod.PinyinT9) return ImeEngineResult(state)
                val currentSession = checkNotNull(session) { "输入引擎未就绪" }
                val choiceState = state.nineKeyChoiceState
                val choiceId = action.choiceId
                val choiceRevision = action.revision
                val updated: InputSnapshot? = if (choiceRevision == choiceState.revision) {
                    val committedChoice = choiceState.choices.firstOrNull { it.id == choiceId }
                    if (committedChoice == null) {
                        null
                    } else if (choiceRevision < 0L) {
                        // Synthetic choices must first be loaded into the engine before one can be selected.
                        val hydrated = currentSession.replaceInput(choiceState.rawInput.replace('\'', '1'))
                        val hydratedState = InputMappings.toNineKeyState(hydrated, InputMethod.PinyinT9)
                        hydratedState.choices
                            .firstOrNull { it.kind == committedChoice.kind && it.text == committedChoice.text }
                            ?.let { currentSession.selectInputChoice(hydratedState.revision, it.id) }
                    } else {
                        currentSession.selectInputChoice(choiceRevision, choiceId)
                    }
                } else {
                    null
                }
                if (updated == null) return ImeEngineResult(state)
                return ImeEngineResult(applySnapshot(updated, ""))
            }
            is StepBackInputChoice -> {
                // Stepping back requires a matching revision and at least one chosen choice;
                // otherwise it is ignored.
                if (state.keyboardMode != InputMethod.PinyinT9) return ImeEngineResult(state)
                val currentSession = checkNotNull(session) { "输入引擎未就绪" }
                val choiceState = state.nineKeyChoiceState
                val stepBackRevision = action.revision
                val updated = if (stepBackRevision == choiceState.revision && choiceState.canStepBack) {
                    currentSession.stepBackInputChoice(stepBackRevision)
                } else {
                    null
                }
                if (updated == null) return ImeEngineResult(state)
                return ImeEngineResult(applySnapshot(updated, ""))
            }
            is ClearInputChoices -> {
                if (state.keyboardMode != InputMethod.PinyinT9) return ImeEngineResult(state)
                val currentSession = checkNotNull(session) { "输入引擎未就绪" }
                val choiceState = state.nineKeyChoiceState
                val choiceRevision = action.revision
                val updated = if (choiceRevision == choiceState.revision && choiceState.canStepBack) {
                    currentSession.clearInputChoices()
                } else {
                    null
                }
                if (updated == null) return ImeEngineResult(state)
                return ImeEngineResult(applySnapshot(updated, ""))
            }
            is HandwritingRecognizeRequest -> throw IllegalStateException("Handwriting is handled before dispatch")
            // Has no effect on the engine or state.
            DragState -> return ImeEngineResult(state)
            ResetAction -> return resetInput()
            is SwitchKeyboard -> {
                val oldMode = state.keyboardMode
                val newMode = action.mode
                if (newMode == oldMode) {
                    state = reduce(action, state)
                    val resetState = resetSession()
                    return ImeEngineResult(resetState, handwritingCleared = newMode == InputMethod.Handwriting)
                }
                val currentSession = session
                val currentSettings = settings
                // Pinyin26 is mapped directly, and every other mode goes through
                // InputMappings.toInputMode, which may give null; options, and therefore the
                // session, are then null.
                val inputMode = when (newMode) {
                    InputMethod.Pinyin26 -> InputMode.PINYIN_26_KEY
                    else -> InputMappings.toInputMode(newMode)
                }
                val options: InputSessionOptions? =
                    inputMode?.let { InputMappings.toSessionOptions(it, currentSettings) }
                val replacementSession: BasicInputSession?
                if (options != null && currentSession != null && currentSession.options == options) {
                    currentSession.reset()
                    currentSession.updateSurroundingText(SurroundingText.EMPTY)
                    replacementSession = currentSession
                } else {
                    val openedSession = options?.let { requestedOptions ->
                        engine?.openSession(requestedOptions)
                    }
                    currentSession?.close()
                    replacementSession = openedSession
                }
                session = replacementSession
                clearCandidates()
                state = reduce(action, state)
                return ImeEngineResult(state)
            }
            is OpenPanel, is OpenAppEvent, is SpeechAction, DoneAction, CancelAction, DismissAction, UndoAction, is EngineErrorEvent, Voice2 -> {
                state = reduce(action, state)
                if (action is Voice2) {
                    resetSession()
                }
                return ImeEngineResult(
                    state = state,
                    handwritingCleared = action == Voice2 &&
                        state.keyboardMode == InputMethod.Handwriting,
                )
            }
        }
        throw InvalidModeException()
    }

    /**
     * Precondition: every action is NumberKey or an InputCodeEvent, since any other type fails the
     * cast to InputCodeEvent; an empty list returns state unchanged.
     */
    fun handleActionBatch(actions: List<ChoiceAction>): ImeEngineResult {
        if (actions.isEmpty()) return ImeEngineResult(state)
        if (state.composing.isEmpty()) {
            reloadDictionary()
        }
        refreshSettings()
        // In modes without an InputMode, handwriting ignores key input and every other such mode
        // commits the key labels directly, with NumberKey written as SYMBOL_DIGIT.
        if (InputMappings.toInputMode(state.keyboardMode) == null) {
            if (state.keyboardMode == InputMethod.Handwriting) return ImeEngineResult(state)
            val text = actions.joinToString("") { action ->
                if (action === NumberKey) InputMappings.SYMBOL_DIGIT else (action as InputCodeEvent).label
            }
            return commitText(text, KeyType.OTHER)
        }
        val currentSession = checkNotNull(session) { "输入引擎未就绪" }
        // With a session, NumberKey becomes APOSTROPHE instead, the split marker.
        var rawInput = actions.joinToString("") { action ->
            if (action === NumberKey) InputMappings.APOSTROPHE else (action as InputCodeEvent).label
        }
        // The previous character is seeded from the composing text; for example, empty composing
        // and "'ni''hao" become "ni'hao", because the first marker follows nothing and the second
        // follows a marker.
        if (state.keyboardMode == InputMethod.Pinyin26 && rawInput.contains('\'')) {
            // Drop split markers at the start and directly after another split marker.
            val filtered = StringBuilder(rawInput.length)
            var previousChar = state.composing.lastOrNull()
            rawInput.forEach { ch ->
                if (ch != '\'' || previousChar != null && previousChar != '\'') {
                    filtered.append(ch)
                    previousChar = ch
                }
            }
            rawInput = filtered.toString()
        }
        // A batch made only of dropped split markers changes nothing.
        if (rawInput.isEmpty()) return ImeEngineResult(state)
        val s = state
        val choiceState = s.nineKeyChoiceState
        // In PinyinT9 with no chosen choices, '1' keys become apostrophes and are appended to the
        // pending preedit; if that preedit has a split index, it is rendered synthetically without
        // touching the session.
        if (s.keyboardMode == InputMethod.PinyinT9 && !choiceState.canStepBack) {
            val batchInput = rawInput.replace('1', '\'')
            val preedit = choiceState.rawInput + batchInput
            InputMappings.findSplitIndex(preedit)?.let { spellingStart ->
                return ImeEngineResult(state = applyNineKeySpelling(spellingStart, preedit))
            }
        }
        // A negative revision means the session does not hold the synthetic preedit, so the whole
        // preedit plus the new keys replaces its input instead of being appended.
        val snapshot = if (choiceState.revision < 0L) {
            currentSession.replaceInput(choiceState.rawInput.replace('\'', '1') + rawInput)
        } else {
            currentSession.append(rawInput)
        }
        return ImeEngineResult(applySnapshot(snapshot, ""))
    }

    /**
     * isCurrent is checked on entry and again after any failure, so a stale request only clears
     * the handwriting candidate version and never writes an error or candidates.
     */
    fun recognizeHandwriting(action: HandwritingRecognizeRequest, isCurrent: () -> Boolean): ImeEngineResult {
        if (!isCurrent()) return clearState()
        if (state.composing.isEmpty()) {
            reloadDictionary()
        }
        refreshSettings()
        // Requests outside handwriting mode, with no strokes, or with a non-positive canvas width
        // or height are rejected the same way.
        if (state.keyboardMode != InputMethod.Handwriting || action.strokes.isEmpty() || action.width <= 0 || action.height <= 0) {
            return clearState()
        }
        // A mutable flag shared with the DeferredAction; after a failure it selects which error
        // message is shown.
        val recognitionStarted = Ref.BooleanRef()
        return try {
            // The lambda turns recognized texts into local candidates tagged with the ink version,
            // and canCommit is true only when at least one text came back; a null result clears
            // the version.
            val recognition = futureGuard.runGuarded(
                isCurrent,
                DeferredAction(this, recognitionStarted, isCurrent, action, 0),
                { found: Any? ->
                    // The recognized texts become local candidates; composing and error are cleared.
                    @Suppress("UNCHECKED_CAST")
                    candidates = (found as List<HandwritingCandidate>).map { LocalCandidate(it.text) }
                    candidateIndex = 0
                    state = state.copy(
                        composing = "",
                        candidates = candidates.map { ImeCandidate(it.text, it.label) },
                        canCommit = candidates.isNotEmpty(),
                        candidatesExpanded = false,
                        candidatesHasMore = false,
                        errorMessage = null,
                        handwritingCandidateVersion = action.inkVersion,
                    )
                    ImeEngineResult(state)
                },
            ) as ImeEngineResult?
            recognition ?: clearState()
        } catch (error: InterruptedException) {
            // Restore the interrupt flag.
            Thread.currentThread().interrupt()
            // A still-current interrupted request shows the recognition-failure message.
            if (!isCurrent()) return clearState()
            state = state.copy(errorMessage = "手写识别失败，请重新书写")
            clearState()
        } catch (error: Throwable) {
            if (!isCurrent()) return clearState()
            // The message differs depending on whether recognition had started before the failure.
            val message = if (recognitionStarted.element) "手写识别失败，请重新书写" else "手写初始化失败，请稍后重试"
            state = state.copy(errorMessage = message)
            clearState()
        }
    }

    /**
     * Uses the current settings for the session options, so callers must assign new settings
     * before calling; returns null for modes without an InputMode.
     */
    fun openSession(engine: BasicInputEngine, mode: InputMethod): BasicInputSession? {
        val inputMode = when (mode) {
            InputMethod.Pinyin26 -> InputMode.PINYIN_26_KEY
            else -> InputMappings.toInputMode(mode)
        }
        return inputMode?.let { engine.openSession(InputMappings.toSessionOptions(it, settings)) }
    }

    /**
     * Returns true only when the provider's value differs from the cached settings. In that case
     * the session is reopened with the new options before the old one is closed, and candidates
     * and composition are dropped.
     */
    fun refreshSettings(): Boolean {
        val nextSettings = settingsProvider() as ImePredictionSettings
        if (nextSettings == settings) return false
        settings = nextSettings
        val nextSession = engine?.let { openSession(it, state.keyboardMode) }
        session?.close()
        session = nextSession
        clearCandidates()
        state = state.copy(composing = "", canCommit = false, errorMessage = null)
        return true
    }

    /**
     * Cancels pending handwriting work first, then closes session, recognizer and engine; each
     * close is skipped when its field is already null.
     */
    fun closeEngine() {
        cancelPendingRequest()
        clearCandidates()
        session?.close()
        handwritingRecognizer?.close()
        engine?.close()
        session = null
        handwritingRecognizer = null
        engine = null
        appContext = null
    }

    /**
     * Runs only while ImeFlags.initialized is set and a context is known, and clears the flag
     * first, so one set of the flag leads to one reload.
     */
    fun reloadDictionary() {
        if (!ImeFlags.initialized.get()) return
        val context = appContext ?: return
        ImeFlags.initialized.set(false)
        // The trace section is begun through runCatching, and endSection is called only if
        // beginSection succeeded.
        val traceStarted = runCatching { Trace.beginSection("IME.DictionaryReload") }.isSuccess
        try {
            nineKeyState.clear()
            session?.close()
            engine?.close()
            session = null
            engine = null
            // If opening fails here, session and engine are already null, so the controller is
            // left without an engine until a later reload or open succeeds.
            val nativeOpened = BasicInputSdk.open(context)
            engine = nativeOpened
            try {
                session = openSession(nativeOpened, state.keyboardMode)
            } catch (error: Throwable) {
                nativeOpened.close()
                engine = null
                throw error
            }
        } catch (error: Throwable) {
            // On failure the flag is restored, so the next idle action tries the reload again, and
            // the trace section is closed before the error propagates.
            try {
                ImeFlags.initialized.set(true)
                throw error
            } finally {
                if (traceStarted) runCatching { Trace.endSection() }
            }
        }
        if (traceStarted) runCatching { Trace.endSection() }
    }

    /**
     * Reloads and refreshes first, then builds a fresh ImeUiState that keeps only the keyboard
     * mode, the return-to-voice flag and the handwriting revision, bumped by one in handwriting
     * mode.
     */
    fun resetSession(): ImeUiState {
        reloadDictionary()
        refreshSettings()
        session?.reset()
        clearCandidates()
        val current = state
        val mode = current.keyboardMode
        val keepVoice = current.toolbarPanel == PanelType.Voice ||
            current.returnToVoice
        state = ImeUiState(
            keyboardMode = mode,
            returnToVoice = keepVoice,
            handwritingRevision = current.handwritingRevision +
                if (mode == InputMethod.Handwriting) 1 else 0,
        )
        return state
    }

    /**
     * displayedText wins in handwriting mode, and in session modes when it differs from the text
     * at the index, for example after the list changed under the UI; an index out of range with no
     * displayedText does nothing.
     */
    fun selectCandidate(index: Int, displayedText: String?): ImeEngineResult {
        var selectedCandidate: Candidate? = candidates.getOrNull(index)
        val keyboardMode = state.keyboardMode
        if (displayedText != null) {
            if (keyboardMode == InputMethod.Handwriting) {
                selectedCandidate = LocalCandidate(displayedText)
            } else if (InputMappings.toInputMode(keyboardMode) != null && selectedCandidate?.text != displayedText) {
                selectedCandidate = LocalCandidate(displayedText)
            }
        }
        if (selectedCandidate == null) return ImeEngineResult(state)
        if (selectedCandidate is LocalCandidate) {
            // A handwriting pick is recorded in the session and set as surrounding context, so
            // applySnapshot can offer predictions after it; the revision bump clears the ink. With
            // no session, the text is committed directly.
            if (state.keyboardMode == InputMethod.Handwriting) {
                val text = selectedCandidate.text
                if (text.isEmpty()) {
                    return commitText(text, KeyType.OTHER)
                }
                val nextHandwritingRevision = state.handwritingRevision + 1
                val currentSession = session ?: return commitText(text, KeyType.OTHER)
                require(text.isNotEmpty()) { "committed text must not be empty" }
                currentSession.reset()
                currentSession.recordCommittedText(text)
                val updatedSession = currentSession.updateSurroundingText(
                    SurroundingText(InputMappings.truncateCodePoints(text), ""),
                )
                val updatedState = applySnapshot(updatedSession, text).copy(
                    handwritingRevision = nextHandwritingRevision,
                )
                state = updatedState
                return ImeEngineResult(updatedState, commitText = text, handwritingCleared = true)
            }
            // Local candidates outside handwriting get a trailing space only in English mode with
            // auto-space enabled.
            val autoSpace = state.keyboardMode == InputMethod.English &&
                settings.englishAutoSpaceEnabled
            return commitText(text = selectedCandidate.text + if (autoSpace) " " else "", source = KeyType.OTHER)
        }
        if (selectedCandidate !is NativeCandidate) throw InvalidModeException()
        val currentSession = checkNotNull(session) { "输入引擎未就绪" }
        // Native candidates are committed by the session, and handleCommitResult decides between
        // the commit and a new composition.
        val result = currentSession.selectCandidate(selectedCandidate.nativeIndex)
        return handleCommitResult(
            result,
            state.keyboardMode == InputMethod.English && settings.englishAutoSpaceEnabled,
        )
    }

    /**
     * Splits the preedit at spellingStart. The prefix is resolved by the session, reusing the
     * current snapshot when it already holds exactly that input with no chosen choices. The suffix
     * is kept raw. The joined, aligned spelling is cached in nineKeyState for applySnapshot to
     * reuse.
     */
    fun applyNineKeySpelling(spellingStart: Int, preedit: String): ImeUiState {
        val committedRawInput = preedit.take(spellingStart)
        val choiceSnapshot = if (committedRawInput.isEmpty()) {
            null
        } else {
            val currentSession = checkNotNull(session) { "输入引擎未就绪" }
            val currentSnapshot = currentSession.snapshot()
            currentSnapshot.takeIf {
                it.rawInput == committedRawInput && !it.nineKeyChoiceState.canStepBack()
            } ?: currentSession.replaceInput(committedRawInput.replace('\'', '1'))
        }
        val committedSpelling = choiceSnapshot?.let { InputMappings.previewText(it, InputMethod.PinyinT9) }.orEmpty()
        val remainingRawInput = preedit.substring(spellingStart)
        val spelling = InputMappings.joinSpelling(committedSpelling, remainingRawInput)
        nineKeyState.lastRawInput = preedit
        val alignedSpelling = UrlUtils.alignSpelling(spelling, preedit, true)
        nineKeyState.lastSpelling = alignedSpelling

        val choices = if (choiceSnapshot != null) {
            InputMappings.toNineKeyState(choiceSnapshot, InputMethod.PinyinT9).choices.map { choice ->
                ImeNineKeyChoice(
                    id = choice.id,
                    text = choice.text,
                    kind = choice.kind,
                    consumedDigitCount = choice.consumedDigitCount,
                    hasNext = true,
                )
            }
        } else {
            // Offer the letters of the last digit key.
            InputMappings.t9LetterGroups[preedit.last() - '2'].map { letter ->
                ImeNineKeyChoice(
                    id = letter.toString(),
                    text = letter.toString(),
                    kind = NineKeyKind.LETTER_BRANCH,
                    consumedDigitCount = 1,
                    hasNext = true,
                )
            }
        }
        // The only candidate is the spelling itself, so Space or a selection commits exactly what
        // is shown.
        candidates = listOf(LocalCandidate(alignedSpelling))
        candidateIndex = 0
        // Synthetic choice states use negative revisions.
        syntheticChoiceId -= 1L
        // canCommit is forced true, and the synthetic revision marks that the session does not
        // hold this preedit.
        state = state.copy(
            composing = alignedSpelling,
            candidates = listOf(ImeCandidate(alignedSpelling, "")),
            canCommit = true,
            candidatesExpanded = false,
            candidatesHasMore = false,
            nineKeyChoiceState = ImeNineKeyChoiceState(
                revision = syntheticChoiceId,
                rawInput = preedit,
                choices = choices,
            ),
            errorMessage = null,
        )
        return state
    }

    /**
     * With no chosen choices, a preedit that has a split index is handed to applyNineKeySpelling;
     * otherwise the first native page of 20 is fetched, and predictions are built only while no
     * spelling has been resolved by choices.
     */
    fun applySnapshot(snapshot: InputSnapshot, committedText: String): ImeUiState {
        val choiceState = InputMappings.toNineKeyState(snapshot, state.keyboardMode)
        if (!choiceState.canStepBack) {
            val preedit = choiceState.rawInput
            InputMappings.findSplitIndex(preedit)?.let { return applyNineKeySpelling(it, preedit) }
        }
        val page: CandidatePage? = session?.getCandidatePage(0, 20)
        val nativeCandidates = page?.candidates ?: emptyList()
        val convertedCandidates = InputMappings.toCandidates(page?.offset ?: 0, nativeCandidates)
        val predictions: List<String> = if (choiceState.resolvedSpelling.isEmpty()) {
            val rawInput = snapshot.rawInput
            val isPostCommitPrediction = snapshot.candidateKind == CandidateKind.POST_COMMIT_PREDICTION
            val keyboardMode = state.keyboardMode
            val currentSettings = settings
            // Date, time and relative-day candidates need both Chinese prediction and date-time
            // candidates enabled; the keyboard mode with ordinal 0 is checked against keyword
            // sets, ordinal 1 against code sets, and any other mode never matches.
            if (currentSettings.chinesePredictionEnabled && currentSettings.dateTimeCandidatesEnabled) {
                val key = rawInput.lowercase(Locale.ROOT).replace("'", "")
                val isDateKey = when (keyboardMode.ordinal) {
                    0 -> RelativeDayTerms.dateKeywords.contains(key)
                    1 -> RelativeDayTerms.dateCodes.contains(key)
                    else -> false
                }
                val isTimeKey = when (keyboardMode.ordinal) {
                    0 -> RelativeDayTerms.timeKeywords.contains(key)
                    1 -> RelativeDayTerms.timeCodes.contains(key)
                    else -> false
                }
                // A relative day is tried only for post-commit predictions when the input is
                // neither a date key nor a time key, taking the offset of the first term that the
                // committed text starts with.
                val dayOffset: Int? = if (isPostCommitPrediction && !isDateKey && !isTimeKey) {
                    RelativeDayTerms.relativeDays.firstOrNull { committedText.startsWith(it.first) }?.second
                } else {
                    null
                }
                if (isDateKey || isTimeKey || dayOffset != null) {
                    val calendar = Calendar.getInstance(timeZone())
                    calendar.timeInMillis = nowMillis()
                    if (isDateKey) {
                        // Calendar months are zero-based, so MONTH 2 and DAY_OF_MONTH 5 give the
                        // month 3 and the day 5.
                        listOf("${calendar.get(Calendar.MONTH) + 1}月${calendar.get(Calendar.DAY_OF_MONTH)}日")
                    } else if (isTimeKey) {
                        // Time uses the 24-hour clock with two digits each, so 9:05 in the evening
                        // gives "21:05".
                        listOf(
                            String.format(
                                Locale.ROOT,
                                "%02d:%02d",
                                calendar.get(Calendar.HOUR_OF_DAY),
                                calendar.get(Calendar.MINUTE),
                            ),
                        )
                    } else {
                        calendar.add(Calendar.DAY_OF_MONTH, requireNotNull(dayOffset))
                        // DAY_OF_WEEK 2 (Monday) through 7 (Saturday) each map to their own
                        // character, and 1 (Sunday) falls to the else branch.
                        val weekday = when (calendar.get(Calendar.DAY_OF_WEEK)) {
                            2 -> "一"
                            3 -> "二"
                            4 -> "三"
                            5 -> "四"
                            6 -> "五"
                            7 -> "六"
                            else -> "日"
                        }
                        listOf(
                            "(${calendar.get(Calendar.MONTH) + 1}月${calendar.get(Calendar.DAY_OF_MONTH)}日周$weekday)",
                        )
                    }
                } else {
                    emptyList()
                }
            } else {
                emptyList()
            }
        } else {
            emptyList()
        }
        // Predictions are merged with the native page, and candidateIndex points just past that
        // page for a later expansion.
        candidates = RelativeDayTerms.mergeCandidates(predictions, convertedCandidates)
        candidateIndex = (page?.offset ?: 0) + nativeCandidates.size
        val current = state
        val spelling = when (current.keyboardMode) {
            InputMethod.PinyinT9 -> {
                val snapshotRawInput = snapshot.rawInput
                if (snapshotRawInput.isEmpty()) {
                    // Empty raw input also clears the nine-key preview cache.
                    nineKeyState.clear()
                    ""
                } else {
                    val nativeChoiceState = snapshot.nineKeyChoiceState
                    val nativeSpelling = InputMappings.previewText(snapshot, InputMethod.PinyinT9)
                    if (nativeChoiceState.canStepBack()) {
                        val committedSpelling = nativeChoiceState.resolvedSpelling
                        val consumedDigits = nativeChoiceState.consumedDigitCount
                        // Skip the digits already resolved by chosen choices, plus any split markers between them.
                        var committedEnd = 0
                        var consumed = 0
                        // Skips one raw character per consumed digit, plus every split marker met
                        // on the way; for example, "94'664" with two consumed digits stops at
                        // index 3, leaving "664".
                        while (committedEnd < snapshotRawInput.length &&
                            (consumed < consumedDigits || snapshotRawInput[committedEnd] == '\'')
                        ) {
                            if (snapshotRawInput[committedEnd] != '\'') consumed += 1
                            committedEnd += 1
                        }
                        val remainingRawInput = snapshotRawInput.substring(committedEnd)
                        if (remainingRawInput.isEmpty()) {
                            committedSpelling
                        } else {
                            // The cached spelling is reused only if it was built from exactly this
                            // raw input.
                            var remainingSpelling: String? = if (nineKeyState.lastRawInput == snapshotRawInput) {
                                InputMappings.matchSpelling(consumedDigits, snapshotRawInput, nineKeyState.lastSpelling)
                            } else {
                                null
                            }
                            if (remainingSpelling == null) {
                                remainingSpelling = InputMappings.matchSpelling(consumedDigits, snapshotRawInput, nativeSpelling)
                                    ?.let { UrlUtils.alignSpelling(it, remainingRawInput, true) }
                                if (remainingSpelling == null) {
                                    val splitIndex = InputMappings.findSplitIndex(remainingRawInput)
                                    var pendingSpelling = remainingRawInput.take(splitIndex ?: remainingRawInput.length)
                                    if (pendingSpelling.isEmpty()) {
                                        pendingSpelling = ""
                                    } else {
                                        // The preview session is opened lazily, once, and kept in
                                        // nineKeyState; it stays null when no engine is open.
                                        val cachedSession = nineKeyState.cachedSession ?: nineKeyState.sessionFactory()?.also {
                                            nineKeyState.cachedSession = it
                                        }
                                        val pendingSnapshot = cachedSession?.replaceInput(pendingSpelling.replace('\'', '1'))
                                        val nativePending = pendingSnapshot?.preedit?.text ?: ""
                                        // A blank preview from the preview session keeps the raw
                                        // digits as the pending spelling.
                                        if (!nativePending.isBlank()) {
                                            pendingSpelling = nativePending
                                        }
                                    }
                                    if (splitIndex != null) {
                                        pendingSpelling = InputMappings.joinSpelling(
                                            pendingSpelling,
                                            remainingRawInput.substring(splitIndex),
                                        )
                                    }
                                    remainingSpelling = UrlUtils.alignSpelling(pendingSpelling, remainingRawInput, true)
                                }
                            }
                            // Joins the spelling of the chosen choices with that of the remaining
                            // digits, making sure only one split marker sits between them.
                            if (committedSpelling.endsWith('\'')) {
                                // The committed prefix already ends with a split marker; drop the segment's leading ones.
                                committedSpelling + remainingSpelling.trimStart { it.isWhitespace() || it == '\'' }
                            } else if (remainingSpelling.firstOrNull()?.isWhitespace() == true) {
                                // Leading whitespace becomes a single split marker.
                                committedSpelling + "'" + remainingSpelling.trimStart()
                            } else {
                                committedSpelling + remainingSpelling
                            }
                        }
                    } else {
                        nineKeyState.lastRawInput = snapshotRawInput
                        val alignedSpelling = UrlUtils.alignSpelling(nativeSpelling, snapshotRawInput, true)
                        nineKeyState.lastSpelling = alignedSpelling
                        alignedSpelling
                    }
                }
            }
            else -> InputMappings.previewText(snapshot, current.keyboardMode)
        }
        // canCommit follows whether the session holds raw input, and the handwriting candidate
        // version is cleared because these candidates did not come from ink.
        state = current.copy(
            composing = spelling,
            candidates = candidates.map { candidate -> ImeCandidate(candidate.text, candidate.label) },
            canCommit = snapshot.rawInput.isNotEmpty(),
            candidatesExpanded = false,
            candidatesHasMore = page != null && page.hasMore(),
            nineKeyChoiceState = choiceState,
            errorMessage = null,
            handwritingCandidateVersion = null,
        )
        return state
    }

    /**
     * Drops only the handwriting candidate version and keeps all other state.
     */
    fun clearState(): ImeEngineResult {
        state = state.copy(handwritingCandidateVersion = null)
        return ImeEngineResult(state)
    }
}
