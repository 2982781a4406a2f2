/*
 * Produces one of thirty values from a single Function0 class, and the constructor's int picks
 * which branch invoke runs on every call. The branches throw for a missing provider, return
 * default values or shared objects, build serializer-related objects for skin types, or set up
 * speech-recognition objects and a callback Handler. Branches 15, 26 and 27 allocate new objects
 * on each call, and 28 acts on the SparkChain instance. Calling these twice therefore gives two
 * results or repeats the action.
 */
package app.ui;

import app.settings.backup.SettingsTransform;

import app.skin.ElementKind;
import app.skin.KeyAlignment;
import app.skin.OesFileDigestSerializer;
import app.skin.ScaleType;
import app.skin.SkinCandidateIconOverrideSerializer;
import app.skin.SkinKeyStyleSerializer;
import app.skin.SkinKeyVisualOverrideSerializer;
import app.skin.SkinOperationControlSerializer;
import app.skin.SkinRoleOverrideSerializer;

import app.ui2.AppCopyKt;
import app.ui2.AppDialog;
import app.ui2.AppFeedbackKt;

import app.speech.AliyunWebSocketClient;
import app.speech.IatAuthorization;
import app.speech.KeyLabelContent;
import app.speech.RtasrHolder;
import app.speech.SparkAsrEngine;
import app.speech.TencentAsrSession;
import app.speech.VoiceSessionManager;

import app.tutorial.TutorialHelpers;

import U3.F;
import U3.K_2;
import U3.c0;
import U3.d_2;
import U3.q0_2;

import android.os.Handler;
import android.os.HandlerThread;

import androidx.compose.runtime.ProvidableCompositionLocal;

import com.iflytek.sparkchain.core.SparkChain;
import com.iflytek.sparkchain.core.asr.ASR;
import com.iflytek.sparkchain.core.asr.RegionType;
import com.iflytek.sparkchain.core.rtasr.RTASR;

import f3.z_2;

import app.ime.util2.B;

import java.lang.annotation.Annotation;
import java.util.TimeZone;

import kotlin.jvm.functions.Function0;

public final class DefaultsSupplier implements Function0 {
    public final int kind;

    public DefaultsSupplier(int kind) {
        this.kind = kind;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.kind) {
            // Branches 0, 21 and 22 only throw, so reaching them fails with the message instead of
            // yielding a value.
            case 0:
                throw new IllegalStateException("Wrap this surface in ValmetiaNewTheme");
            case 1:
                // The zone is read at every call, so a later change to the JVM default zone shows
                // up in the next result.
                return TimeZone.getDefault();
            case 2:
                return new d_2(OesFileDigestSerializer.INSTANCE, 0);
            case 3:
                return ScaleType.Companion.serializer();
            case 4:
                // The name array and the all-null annotation array have equal lengths (2 here, 4
                // in branch 11 and 3 in branch 12) and go into one call with the enum's values().
                return c0.e("com.valmetia.newime.core.skin.SkinBackgroundScale", ScaleType.values(), new String[]{"crop", "fit"}, new Annotation[][]{null, null});
            case 5:
                return new F(q0_2.a, SkinRoleOverrideSerializer.INSTANCE, 1);
            case 6:
                return new F(q0_2.a, SkinCandidateIconOverrideSerializer.INSTANCE, 1);
            case 7:
                return new F(q0_2.a, SkinOperationControlSerializer.INSTANCE, 1);
            case 8:
                return new F(q0_2.a, SkinKeyStyleSerializer.INSTANCE, 1);
            case 9:
                return new F(q0_2.a, SkinKeyVisualOverrideSerializer.INSTANCE, 1);
            case 10:
                return new F(q0_2.a, K_2.a, 1);
            case 11:
                return c0.e("com.valmetia.newime.core.skin.SkinIconPlacement", KeyAlignment.values(), new String[]{"start", "end", "top", "bottom"}, new Annotation[][]{null, null, null, null});
            case 12:
                return c0.e("com.valmetia.newime.core.skin.SkinRoleDisplayMode", ElementKind.values(), new String[]{"label", "icon", "iconLabel"}, new Annotation[][]{null, null, null});
            case 13:
                return ElementKind.Companion.serializer();
            case 14:
                return KeyAlignment.Companion.serializer();
            case 15:
                // Each call starts a new thread. start must come before getLooper, which returns
                // null for a thread that is not alive, and work posted to the returned Handler
                // runs on that thread.
                HandlerThread handlerThread = new HandlerThread("SpeechPcmCallback");
                handlerThread.start();
                return new Handler(handlerThread.getLooper());
            case 16:
                ProvidableCompositionLocal providableCompositionLocal = AppCopyKt.LocalAppCopy;
                // The otherwise unused static read makes the owning class initialize before the
                // value is returned; branches 17 to 20 and 25 do the same.
                return B.a;
            case 17:
                ProvidableCompositionLocal providableCompositionLocal2 = AppDialog.localMessageHandler;
                return Boolean.TRUE;
            case 18:
                ProvidableCompositionLocal providableCompositionLocal3 = AppDialog.localMessageHandler;
                return null;
            case 19:
                ProvidableCompositionLocal providableCompositionLocal4 = AppDialog.localMessageHandler;
                return z_2.a;
            case 20:
                ProvidableCompositionLocal providableCompositionLocal5 = AppFeedbackKt.LocalToastState;
                return z_2.a;
            case 21:
                throw new IllegalStateException("AppFeedbackHost is missing");
            case 22:
                throw new IllegalStateException("AppFeedbackHost is missing");
            case 23:
                return new SettingsTransform(26);
            case 24:
                return TutorialHelpers.placeholder;
            case 25:
                KeyLabelContent keyLabelContent = TencentAsrSession.coordinator;
                return z_2.a;
            case 26:
                RtasrHolder rtasrHolder = new RtasrHolder();
                // Sets the engine to 16-bit little-endian PCM at 16000 Hz before it is stored in
                // the new holder.
                RTASR rtasr = new RTASR("", RegionType.CN_LLM_TYPE);
                rtasr.setParams("audio_encode", "pcm_s16le");
                rtasr.setParams("samplerate", "16000");
                rtasrHolder.rtasr = rtasr;
                return rtasrHolder;
            case 27:
                IatAuthorization iatAuthorization = VoiceSessionManager.stateHolder;
                // getClass throws NullPointerException at once if stateHolder is null.
                iatAuthorization.getClass();
                // While the authorization is still valid at the current time, a WebSocket client
                // is built from it; otherwise the branch falls back to a SparkAsrEngine holding a
                // new ASR.
                if (iatAuthorization.isValidAt(System.currentTimeMillis())) {
                    return new AliyunWebSocketClient(iatAuthorization);
                }
                SparkAsrEngine sparkAsrEngine = new SparkAsrEngine();
                sparkAsrEngine.asr = new ASR();
                return sparkAsrEngine;
            case 28:
                // Calls unInit on the shared SparkChain instance and returns its result.
                return SparkChain.getInst().unInit();
            default:
                // Kinds above 28 or below 0 land here. The result is monotonic milliseconds:
                // 5,250,000,000 ns from nanoTime gives 5250, and since nanoTime has no fixed
                // origin, only differences between results mean anything.
                return Long.valueOf(System.nanoTime() / 1000000);
        }
    }
}
