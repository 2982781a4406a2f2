/*
 * Speaks one utterance at a time through a remote WebSocket speech service. createStream must run
 * first, moving state from NEW to READY and announcing the voices. createSession then claims the
 * single activeSession slot, connects a SpeechSocket and arms a timeout. finishSession, stop and
 * shutdown clear the slot under monitor and close the session outside it.
 */
package speech

import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import okhttp3.Request
import java.util.concurrent.TimeUnit
import kotlin.math.roundToInt

internal class CloudTtsEngine(
  input: DoubaoWebSocketCredentials,
  voices: List<SpeechSpeaker>,
  private val timeoutScheduler: CallbackAdapter,
) : RecognitionEngine {
  override fun getId(): ManagerId = ManagerId.CLOUD
  private val monitor = Any()
  private val client = HttpClientHolder(
    OkHttpClient.Builder()
      .connectTimeout(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
      .readTimeout(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
      .retryOnConnectionFailure(false)
      .build(),
  )
  internal val eventSink = PcmTrackFactory()
  private val idGenerator = UuidGenerator
  private val credentials = DoubaoWebSocketCredentials(input.apiKey.trim(), input.model.trim())
  private val resourceId: String = RESOURCE_ID.trim()
  /**
   * If any speaker has a blank id or name, or two share an id (set size 1 against list size 2),
   * the whole list becomes empty and createStream rejects.
   */
  private val voices: List<SpeechSpeaker> = voices.takeIf {
    it.isNotEmpty() && it.all { speaker ->
      speaker.id.isNotBlank() && speaker.name.isNotBlank()
    } && it.map { speaker -> speaker.id }.toSet().size == it.size
  }.orEmpty()
  /**
   * NEW becomes READY or UNAVAILABLE in createStream, and CLOSED in shutdown.
   */
  private var state: ClockSource = ClockSource.NEW
  private var listener: ResultListener2? = null
  private var activeSession: SessionHolder? = null

  override fun createSession(
    utterance: SpeechProviderUtterance,
  ): AcceptResult {
    // Rejects blank text and a NaN, infinite, zero or negative rate.
    if (utterance.text.isBlank() || !utterance.rate.isFinite() || utterance.rate <= 0f) {
      return AcceptResult.REJECTED
    }
    // An unknown voiceId falls back to the first voice.
    val voice = utterance.voiceId
      ?.let { voiceId -> voices.firstOrNull { it.id == voiceId } }
      ?: voices.firstOrNull()
      ?: return AcceptResult.REJECTED
    val request = Request.Builder()
      .url(WEBSOCKET_URL)
      .header("X-Api-Key", credentials.apiKey)
      .header("X-Api-Resource-Id", resourceId)
      .header("X-Api-Connect-Id", idGenerator().toString())
      .build()
    // A blank model becomes null, which the json settings omit. The rate becomes a percentage
    // offset from normal speed: 1.5 gives 50, 3 clamps to 2 and gives 100, and 0.25 clamps to 0.5
    // and gives -50.
    val body = json.encodeToString(
      DoubaoRequestBody.serializer(),
      DoubaoRequestBody(
        user = DoubaoUser(),
        reqParams = DoubaoRequestParams(
          text = utterance.text,
          model = credentials.model.takeUnless { it.isBlank() },
          speaker = voice.id,
          audioParams = DoubaoAudioParams(
            speechRate = utterance.rate
              .coerceIn(0.5f, 2f)
              .minus(1f)
              .times(100f)
              .roundToInt(),
          ),
        ),
      ),
    ).toByteArray()

    val session = SessionHolder(utterance.attemptId)
    // The slot is claimed only while READY and free, so a concurrent second call is rejected and
    // its session closed.
    val owned = synchronized(monitor) {
      if (state == ClockSource.READY && activeSession == null) {
        activeSession = session
        true
      } else {
        false
      }
    }
    if (!owned) {
      session.close()
      return AcceptResult.REJECTED
    }
    val socket = runCatching {
      SpeechSocket(client.client, request, body)
    }.getOrNull()
    // A socket the session refuses only releases the slot; the session itself stays open.
    if (socket != null && !session.tryAttach(socket)) {
      synchronized(monitor) {
        if (activeSession === session) {
          activeSession = null
        }
      }
      return AcceptResult.REJECTED
    }
    // connect needs a socket, and the timeout is armed only after connect succeeds.
    val started = socket != null && runCatching {
      socket.connect(CompletionListener(this, session))
    }.isSuccess && attachConnection(session)
    // Checked again because finishSession, stop or shutdown can clear the slot during connect.
    val active = started && isActive(session)
    if (!active) {
      synchronized(monitor) {
        if (activeSession === session) {
          activeSession = null
        }
      }
      session.close()
    }
    return if (active) AcceptResult.ACCEPTED else AcceptResult.REJECTED
  }

  override fun createStream(listener: ResultListener2): AcceptResult = synchronized(monitor) {
    // Only a NEW engine becomes READY; a failed check or a repeated call sets UNAVAILABLE without
    // notifying the listener.
    if (
      state != ClockSource.NEW ||
      credentials.apiKey.isBlank() ||
      resourceId != RESOURCE_ID ||
      voices.isEmpty()
    ) {
      state = ClockSource.UNAVAILABLE
      return AcceptResult.REJECTED
    }
    state = ClockSource.READY
    this.listener = listener
    AvailabilityChanged(
      state = ImeInitState.READY,
      voices = voices.map { SpeechProviderVoice(it.id, it.name) },
    )
  }.also(listener::onResult).let { AcceptResult.ACCEPTED }

  // Arms the connection timeout and stores its handle on the session.
  fun attachConnection(session: SessionHolder): Boolean {
    // After 3000 ms the timer finishes the session as a failure, which is ignored if the session
    // already ended. A scheduling failure returns false.
    val timeout = runCatching {
      timeoutScheduler.scheduleDelayed(
        CONNECTION_TIMEOUT_MS,
        Runnable { finishSession(session, false) },
      )
    }.getOrNull() as AutoCloseable? ?: return false

    var previous: AutoCloseable? = null
    // A closed session refuses the timer, which is then closed; otherwise the timer replaces any
    // earlier handle.
    val success = synchronized(session) {
      if (session.closed) {
        false
      } else {
        previous = session.connections as AutoCloseable?
        session.connections = timeout
        true
      }
    }
    previous?.let { runCatching { it.close() } }
    if (!success) {
      runCatching { timeout.close() }
    }
    return success
  }

  fun finishSession(
    session: SessionHolder,
    success: Boolean,
  ) {
    // Only the current owner proceeds, so a late timeout or a second finish reports nothing. The
    // listener runs only while READY.
    val callback = synchronized(monitor) {
      if (activeSession !== session) {
        return
      }
      activeSession = null
      listener?.takeIf { state == ClockSource.READY }
    }
    session.close()
    callback?.onResult(
      if (success) Completed(session.state as String)
      else Error(session.state as String),
    )
  }

  fun isActive(session: SessionHolder): Boolean = synchronized(monitor) {
    state == ClockSource.READY && activeSession === session
  }

  /**
   * Idempotent and final; the active session is closed without sending an event.
   */
  override fun shutdown() {
    synchronized(monitor) {
      if (state == ClockSource.CLOSED) {
        return
      }
      state = ClockSource.CLOSED
      listener = null
      activeSession.also { activeSession = null }
    }?.close()
  }

  /**
   * Ends the current session silently but keeps the state, so createSession can start another.
   */
  override fun stop() {
    synchronized(monitor) {
      activeSession.also { activeSession = null }
    }?.close()
  }

  private companion object {
    private const val WEBSOCKET_URL =
      "wss://openspeech.bytedance.com/api/v3/tts/unidirectional/stream"
    private const val RESOURCE_ID = "seed-tts-2.0"
    private const val CONNECT_TIMEOUT_SECONDS = 3L
    private const val CONNECTION_TIMEOUT_MS = 3_000L
    private val json = Json {
      ignoreUnknownKeys = true
      encodeDefaults = true
      explicitNulls = false
    }
  }
}
