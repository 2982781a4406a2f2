package speech;

import android.speech.tts.TextToSpeech;

/**
 * Forwards the TextToSpeech init status, boxed as an Integer, to the stored callback.
 */
public final class TtsInitListener implements TextToSpeech.OnInitListener {
    public final FunctionRefDispatcher callback;

    public TtsInitListener(FunctionRefDispatcher method) {
        this.callback = method;
    }

    @Override // android.speech.tts.TextToSpeech.OnInitListener
    public final void onInit(int status) {
        this.callback.invoke(Integer.valueOf(status));
    }
}
