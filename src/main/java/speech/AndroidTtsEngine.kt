/*
 * Wraps the Android TextToSpeech engine as a RecognitionEngine, using one lock for a one-shot
 * lifecycle. createStream builds the engine, and the asynchronous init callback races the
 * constructor's return, so whichever finishes second runs handleInitialized2. That step sets the
 * progress listener, the language, the audio attributes and the voice list, then reports
 * availability. createSession speaks one utterance at a time, and finishUtterance reports its
 * outcome, holding it back until the start is confirmed. stop, shutdown and releaseEngine tear
 * state down, while listener callbacks and engine calls run outside the lock.
 */
package speech

import android.content.Context
import android.media.AudioAttributes
import android.speech.tts.TextToSpeech
import java.util.Locale
import java.util.concurrent.Executor

internal class AndroidTtsEngine(
    context: Context,
    private val executor: Executor,
) : RecognitionEngine {
    private val appContext = context.applicationContext
    /**
     * The default locale is tried first and simplified Chinese second during configuration.
     */
    private val localeProvider: () -> Locale = { Locale.getDefault() }
    override fun getId(): ManagerId = ManagerId.SYSTEM
    private val lock = Any()
    /**
     * Moves NEW to CREATING to CONFIGURING, then to READY or UNAVAILABLE; shutdown moves any state
     * to CLOSED for good.
     */
    private var state = AttemptState.NEW
    private var resultListener: ResultListener2? = null
    private var engine: VoiceCatalog? = null

    // Init status reported before the engine instance was stored.
    private var pendingStatus: Int? = null
    /**
     * Holds at most one pending utterance; non-null means a session is claimed and no new one is
     * accepted.
     */
    private var utterance: UtteranceSlot? = null
    /**
     * Ids from the last READY report; createSession accepts a requested voice only if its id is
     * here.
     */
    private var voiceNames: Set<String> = emptySet()

    // Last engine handed to shutdownEngine, so each one is released only once.
    private var stoppedEngine: VoiceCatalog? = null
    private val progressListener = UtteranceListener(this)

    override fun createStream(listener: ResultListener2): AcceptResult {
        synchronized(lock) {
            // Each instance creates at most one engine; a second call is rejected.
            if (state != AttemptState.NEW) {
                return AcceptResult.REJECTED
            }
            state = AttemptState.CREATING
            resultListener = listener
        }
        // Built outside the lock because the init callback may fire before the constructor
        // returns, in which case handleInitialized stores the status in pendingStatus.
        val created = try {
            VoiceCatalog(
                TextToSpeech(appContext, TtsInitListener(::handleInitialized))
            )
        } catch (e: Throwable) {
            synchronized(lock) {
                // A concurrent shutdown may already have set CLOSED, which must not be
                // overwritten.
                if (state == AttemptState.CREATING) {
                    state = AttemptState.UNAVAILABLE
                }
                pendingStatus = null
                resultListener = null
            }
            return AcceptResult.REJECTED
        }
        var status: Int? = null
        val rejected = synchronized(lock) {
            when (state) {
                // If init already reported, this thread takes the CONFIGURING step itself and
                // configures the engine inline below instead of through the executor.
                AttemptState.CREATING -> {
                    engine = created
                    val pending = pendingStatus
                    pendingStatus = null
                    if (pending != null) {
                        state = AttemptState.CONFIGURING
                    }
                    status = pending
                    false
                }
                AttemptState.NEW,
                AttemptState.CONFIGURING,
                AttemptState.READY,
                AttemptState.UNAVAILABLE,
                AttemptState.CLOSED,
                -> true
            }
        }
        // Any state but CREATING means shutdown ran during construction, so the fresh engine is
        // released here.
        if (rejected) {
            shutdownEngine(created, false)
            return AcceptResult.REJECTED
        }
        status?.let { handleInitialized2(created, it) }
        // Configuration may have run inline above; a shutdown since then still turns the answer
        // into REJECTED.
        return synchronized(lock) {
            if (state == AttemptState.CLOSED) AcceptResult.REJECTED else AcceptResult.ACCEPTED
        }
    }

    /**
     * Init callback: ignored unless still CREATING; if the engine is not stored yet, the status
     * waits for createStream.
     */
    private fun handleInitialized(status: Int) {
        val current = synchronized(lock) {
            if (state != AttemptState.CREATING) {
                return
            }
            val current = engine
            if (current == null) {
                pendingStatus = status
                return
            }
            state = AttemptState.CONFIGURING
            current
        }
        executor.execute {
            handleInitialized2(current, status)
        }
    }

    private fun handleInitialized2(v: VoiceCatalog, status: Int) {
        val result = if (status != TextToSpeech.SUCCESS) {
            CreateFailed
        } else if (!synchronized(lock) { state == AttemptState.CONFIGURING && engine === v }) {
            Superseded
        } else {
            runCatching {
                val korean = v.tts
                if (korean.setOnUtteranceProgressListener(progressListener) != TextToSpeech.SUCCESS) {
                    return@runCatching CreateFailed
                }
                // For example, if an en_US default is unavailable but simplified Chinese sets,
                // configuration goes on; distinct avoids probing the same locale twice, and a
                // probe that throws counts as unavailable.
                val noLanguage = listOf(localeProvider(), Locale.SIMPLIFIED_CHINESE).distinct().none { locale ->
                    runCatching {
                        korean.isLanguageAvailable(locale) >= TextToSpeech.LANG_AVAILABLE &&
                            korean.setLanguage(locale) >= TextToSpeech.LANG_AVAILABLE
                    }.getOrDefault(false)
                }
                if (noLanguage) {
                    return@runCatching CreateFailed
                }
                // Failure to set audio attributes is ignored and does not fail configuration.
                runCatching { korean.setAudioAttributes(AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ASSISTANCE_ACCESSIBILITY).setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build()) }
                val available = runCatching { v.listVoices() }.getOrDefault(emptyList())
                // The "default" entry is always first; blank and repeated ids are dropped, so
                // listed ids a, a, "" and default give just default and a.
                val voices = buildList {
                    add(SpeechProviderVoice("default", "系统默认"))
                    val seen = mutableSetOf("default")
                    for (voice in available) {
                        if (!voice.id.isBlank() && seen.add(voice.id)) {
                            add(voice)
                        }
                    }
                }
                ReadyState(voices)
            }.getOrDefault(CreateFailed)
        }
        val shouldShutdown: Boolean
        val notification = synchronized(lock) {
            // Checked again after the unlocked work; if the engine was closed or replaced, the
            // result is dropped without any notification.
            if (state != AttemptState.CONFIGURING || engine !== v) {
                return
            }
            when (result) {
                is ReadyState -> {
                    shouldShutdown = false
                    state = AttemptState.READY
                    voiceNames = result.voices.mapTo(LinkedHashSet()) { it.id }
                    AvailabilityChanged(
                        ImeInitState.READY,
                        result.voices,
                    )
                }
                CreateFailed -> {
                    shouldShutdown = true
                    state = AttemptState.UNAVAILABLE
                    engine = null
                    voiceNames = emptySet()
                    AvailabilityChanged(
                        ImeInitState.UNAVAILABLE,
                        emptyList(),
                    )
                }
                Superseded -> return
            }
        }
        // Shut down outside the lock.
        if (shouldShutdown) {
            shutdownEngine(v, false)
        }
        // Read again because shutdown may have cleared the listener while the engine was shut.
        val listener = synchronized(lock) {
            if (state == AttemptState.CLOSED) null else resultListener
        }
        listener?.onResult(notification)
    }

    /**
     * Claims the slot under the lock, talks to the engine outside it, then reconciles with
     * whatever happened meanwhile.
     */
    override fun createSession(request: SpeechProviderUtterance): AcceptResult {
        val active = synchronized(lock) {
            val korean = engine ?: return@synchronized null
            if (state != AttemptState.READY || utterance != null) {
                return@synchronized null
            }
            // A null, "default" or unknown id becomes null, which later selects defaultVoice.
            val voiceId = request.voiceId.takeIf { voiceName ->
                voiceName != null && voiceName != "default" && voiceName in voiceNames
            }
            UtteranceSlot(request.attemptId).also {
                utterance = it
            } to (korean to voiceId)
        } ?: return AcceptResult.REJECTED
        val callbacks = active.first
        val korean = active.second.first
        val voiceId = active.second.second
        // Short-circuits so the engine is not touched if the slot was lost before speaking.
        val started = synchronized(lock) {
            state == AttemptState.READY && engine === korean && utterance === callbacks
        } && runCatching {
            if (korean.tts.setSpeechRate(request.rate) != TextToSpeech.SUCCESS) {
                return@runCatching false
            }
            val voice = synchronized(korean.voicesLock) {
                // An id missing from voicesByName also falls back to defaultVoice; if that is null
                // the current voice is left unchanged.
                voiceId?.let { korean.voicesByName[it] } ?: korean.defaultVoice
            }
            if (voice != null && korean.tts.setVoice(voice) != TextToSpeech.SUCCESS) {
                return@runCatching false
            }
            // QUEUE_FLUSH drops anything still queued, and the attemptId is passed as the
            // utterance id.
            korean.tts.speak(request.text, TextToSpeech.QUEUE_FLUSH, null, request.attemptId) == TextToSpeech.SUCCESS
        }.getOrDefault(false)
        var accepted = true
        var needsCompensation = false
        var completion: UtteranceStatus? = null
        synchronized(lock) {
            if (utterance !== callbacks) {
                // Superseded meanwhile: undo speech that already started.
                accepted = false
                // Stopping is only needed if speech started on the engine that is still current.
                needsCompensation = started && engine === korean
            } else if (!started) {
                utterance = null
                accepted = false
            } else {
                // Marks the start as confirmed; an outcome finishUtterance stored before this
                // point is delivered just below.
                callbacks.active = true
                completion = callbacks.outcome
                if (completion != null) {
                    utterance = null
                }
            }
        }
        if (needsCompensation) {
            val failure = runCatching {
                if (korean.tts.stop() != TextToSpeech.SUCCESS) {
                    throw IllegalStateException("Android TTS compensation stop failed")
                }
            }.exceptionOrNull()
            // When the compensating stop fails, the engine is released as unavailable and the
            // failure is rethrown to the caller.
            if (failure != null) {
                releaseEngine(korean)
                throw IllegalStateException("Android TTS compensation stop failed", failure)
            }
        }
        if (!accepted) {
            return AcceptResult.REJECTED
        }
        completion?.let {
            notifyEvent(request.attemptId, it)
        }
        return AcceptResult.ACCEPTED
    }

    /**
     * Clearing the slot first means a later finishUtterance for this attempt is ignored, so no
     * outcome event follows a stop.
     */
    override fun stop() {
        val korean = synchronized(lock) {
            val callbacks = utterance ?: return
            utterance = null
            // The engine is stopped only when READY and the attempt id is non-empty; otherwise the
            // slot is just cleared.
            engine?.takeIf { state == AttemptState.READY && callbacks.attemptId.isNotEmpty() }
        } ?: return
        if (korean.tts.stop() != TextToSpeech.SUCCESS) {
            throw IllegalStateException("Android TTS stop failed")
        }
    }

    /**
     * Repeated calls do nothing; the engine gets stop before shutdown only if an utterance was
     * pending.
     */
    override fun shutdown() {
        val oldEngine = synchronized(lock) {
            if (state == AttemptState.CLOSED) {
                return
            }
            val korean = engine
            val hadUtterance = utterance != null
            state = AttemptState.CLOSED
            resultListener = null
            pendingStatus = null
            utterance = null
            voiceNames = emptySet()
            engine = null
            korean?.to(hadUtterance)
        } ?: return
        shutdownEngine(oldEngine.first, oldEngine.second)
    }

    internal fun finishUtterance(attemptId: String, outcome: UtteranceStatus) {
        val completed = synchronized(lock) {
            val callbacks = utterance ?: return
            // Outcomes for any attempt other than the pending one are ignored.
            if (callbacks.attemptId != attemptId) {
                return
            }
            when (callbacks.active) {
                // Start confirmed: the slot is freed and the outcome reported right away.
                true -> {
                    utterance = null
                    true
                }
                else -> {
                    // Speech not yet confirmed as started: keep the first outcome for later.
                    if (callbacks.outcome == null) {
                        callbacks.outcome = outcome
                    }
                    false
                }
            }
        }
        if (completed) {
            notifyEvent(attemptId, outcome)
        }
    }

    /**
     * Acts only while v is still the current engine and not closed, so a stale engine triggers
     * nothing.
     */
    private fun releaseEngine(v: VoiceCatalog) {
        val candidate = synchronized(lock) {
            if (state == AttemptState.CLOSED || engine !== v) {
                return
            }
            state = AttemptState.UNAVAILABLE
            pendingStatus = null
            utterance = null
            voiceNames = emptySet()
            engine = null
            v
        }
        shutdownEngine(candidate, false)
        val listener = synchronized(lock) {
            // Not reported if shutdown moved the state to CLOSED while the engine was being shut.
            if (state == AttemptState.UNAVAILABLE) resultListener else null
        }
        listener?.onResult(
            AvailabilityChanged(
                ImeInitState.UNAVAILABLE,
                emptyList(),
            ),
        )
    }

    /**
     * Events are dropped unless the engine is READY, so none reach the listener after a release or
     * shutdown.
     */
    private fun notifyEvent(attemptId: String, t: UtteranceStatus) {
        val result = when (t) {
            UtteranceStatus.COMPLETED -> Completed(attemptId)
            UtteranceStatus.ERROR -> Error(attemptId)
            UtteranceStatus.STOPPED -> Stopped(attemptId)
        }
        val listener = synchronized(lock) {
            if (state != AttemptState.READY) null else resultListener
        }
        listener?.onResult(result)
    }

    /**
     * Only the last engine passed in is remembered, by identity, so a repeat call with that same
     * engine is skipped.
     */
    private fun shutdownEngine(korean: VoiceCatalog, shouldStop: Boolean) {
        val shouldProcess = synchronized(lock) {
            if (stoppedEngine === korean) {
                return
            }
            stoppedEngine = korean
            true
        }
        if (shouldProcess) {
            // Errors from stop and shutdown are swallowed; the engine counts as released either
            // way.
            if (shouldStop) runCatching { korean.tts.stop() }
            runCatching { korean.tts.shutdown() }
        }
    }
}
