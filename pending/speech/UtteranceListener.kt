package speech

import android.speech.tts.UtteranceProgressListener
import app.skin2.SkinPackageLoader

internal class UtteranceListener(
  private val sink: SkinPackageLoader,
) : UtteranceProgressListener() {
  /**
   * Start is ignored; only terminal callbacks reach the engine.
   */
  override fun onStart(utteranceId: String) = Unit

  /**
   * The sink's delegate must be an AndroidTtsEngine, or the cast throws.
   */
  override fun onDone(utteranceId: String) =
    AndroidTtsEngine.finishUtterance(
      sink.delegate as AndroidTtsEngine,
      utteranceId,
      UtteranceStatus.COMPLETED,
    )

  @Deprecated("Deprecated in Java")
  override fun onError(utteranceId: String) =
    AndroidTtsEngine.finishUtterance(
      sink.delegate as AndroidTtsEngine,
      utteranceId,
      UtteranceStatus.ERROR,
    )

  override fun onError(utteranceId: String, errorCode: Int) =
    AndroidTtsEngine.finishUtterance(
      sink.delegate as AndroidTtsEngine,
      utteranceId,
      UtteranceStatus.ERROR,
    )

  /**
   * Reported as STOPPED whether or not playback was interrupted.
   */
  override fun onStop(utteranceId: String, interrupted: Boolean) =
    AndroidTtsEngine.finishUtterance(
      sink.delegate as AndroidTtsEngine,
      utteranceId,
      UtteranceStatus.STOPPED,
    )
}
