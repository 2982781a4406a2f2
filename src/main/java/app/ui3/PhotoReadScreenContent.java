/*
 * Composable body used by PhotoReadActivity, built in two layers chosen by mode. Mode 0 wraps a
 * mode-1 instance, made from the same content function and activity, inside AppFeedbackHost. The
 * mode-1 instance provides that content function to the tree and composes the page inside the
 * provider. Both layers skip their work when the composer allows it and emit trace events only
 * while tracing runs.
 */
package app.ui3;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.CompositionLocalKt;
import androidx.compose.runtime.ProvidedValue;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import app.ui2.AnnouncementDialogs;
import app.ui2.AppFeedbackKt;

import com.valmetia.newime.app.PhotoReadActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

// PhotoReadActivity 的 Compose 内容：mode 0 套上反馈宿主，其余提供公告处理并显示页面。
public final class PhotoReadScreenContent implements Function2 {
    public final int mode;
    public final Function1 content;
    public final PhotoReadActivity activity;
    /**
     * Any mode other than 0 runs the inner layer, so the 1 used below is just one value that
     * selects it.
     */
    public PhotoReadScreenContent(Function1 content, PhotoReadActivity photoReadActivity, int mode) {
        this.mode = mode;
        this.content = content;
        this.activity = photoReadActivity;
    }

    @Override 
    public final Object invoke(Object obj, Object obj2) {
        Unit unit = Unit.INSTANCE;
        PhotoReadActivity activity = this.activity;
        Function1 content = this.content;
        int mode = this.mode;
        Composer composer = (Composer) obj;
        int intValue = ((Integer) obj2).intValue();
        switch (mode) {
            case 0:
                int i = PhotoReadActivity.$stable;
                // Skipping is possible only when the low two bits of the flags equal 2; then
                // skipToGroupEnd jumps past the whole group.
                if (composer.shouldExecute((intValue & 3) != 2, intValue & 1)) {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(1988170180, intValue, -1, "com.valmetia.newime.app.PhotoReadActivity.onCreate.<anonymous>.<anonymous> (PhotoReadActivity.kt:156)");
                    }
                    // The inner lambda is remembered under its own key, the same key the default
                    // branch passes to traceEventStart, so recompositions reuse it.
                    AppFeedbackKt.AppFeedbackHost(null, (Function2) ComposableLambdaKt.rememberComposableLambda(-559008126, true, new PhotoReadScreenContent(content, activity, 1), composer, 54), composer, 48, 1);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                } else {
                    composer.skipToGroupEnd();
                }
                break;
            default:
                int i2 = PhotoReadActivity.$stable;
                if (composer.shouldExecute((intValue & 3) != 2, intValue & 1)) {
                    if (ComposerKt.isTraceInProgress()) {
                        // Trace start and end are each called only while tracing is in progress.
                        ComposerKt.traceEventStart(-559008126, intValue, -1, "com.valmetia.newime.app.PhotoReadActivity.onCreate.<anonymous>.<anonymous>.<anonymous> (PhotoReadActivity.kt:157)");
                    }
                    // The handler is provided before the page is composed, so PhotoReadContent and
                    // everything below it read this content function as LocalAnnouncementState.
                    CompositionLocalKt.CompositionLocalProvider(AnnouncementDialogs.LocalAnnouncementState.provides(content), (Function2) ComposableLambdaKt.rememberComposableLambda(1725569858, true, new PhotoReadContent(activity, 1), composer, 54), composer, ProvidedValue.$stable | 48);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                } else {
                    composer.skipToGroupEnd();
                }
                break;
        }
        // Both branches return Unit, and their effect is what they emit into the composer.
        return unit;
    }
}
