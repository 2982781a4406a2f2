package speech;

import android.speech.tts.TextToSpeech;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Adapts TextToSpeech's init callback to a Kotlin function. The status code is passed through
 * boxed as an Integer, on whichever thread the platform calls onInit.
 */
public final class TtsInitListener implements TextToSpeech.OnInitListener {
    public final Function1<Integer, Unit> callback;

    public TtsInitListener(Function1<Integer, Unit> method) {
        this.callback = method;
    }

    @Override // android.speech.tts.TextToSpeech.OnInitListener
    public final void onInit(int status) {
        this.callback.invoke(Integer.valueOf(status));
    }
}
