/*
 * Forwards TextToSpeech progress callbacks to AndroidTtsEngine.finishUtterance. Done maps to
 * COMPLETED, both error overloads map to ERROR and stop maps to STOPPED, while start is ignored.
 */
package speech

import android.speech.tts.UtteranceProgressListener

internal class UtteranceListener(
  private val engine: AndroidTtsEngine,
) : UtteranceProgressListener() {
  override fun onStart(utteranceId: String) = Unit

  override fun onDone(utteranceId: String) =
    engine.finishUtterance(utteranceId, UtteranceStatus.COMPLETED)

  /**
   * Still overridden because this overload is abstract in UtteranceProgressListener.
   */
  @Deprecated("Deprecated in Java")
  override fun onError(utteranceId: String) =
    engine.finishUtterance(utteranceId, UtteranceStatus.ERROR)

  override fun onError(utteranceId: String, errorCode: Int) =
    engine.finishUtterance(utteranceId, UtteranceStatus.ERROR)

  override fun onStop(utteranceId: String, interrupted: Boolean) =
    engine.finishUtterance(utteranceId, UtteranceStatus.STOPPED)
}
