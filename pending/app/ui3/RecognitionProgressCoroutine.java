/*
 * Suspend lambda that pushes one update to a FeedbackState and finishes without suspending. create
 * rebinds the captured flag, target and percent to a new continuation, and invoke runs that copy
 * with Unit.
 */
package app.ui3;

import app.ui2.FeedbackState;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.Boxing;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

/**
 * 识别进度更新（挂起 lambda）
 * 正在识别时显示识别进度，否则清除提示
 */
public final class RecognitionProgressCoroutine extends SuspendLambda implements Function2 {
    public final boolean isRecognizing;
    public final FeedbackState progressCallback;
    public final int progress;

    public RecognitionProgressCoroutine(boolean isRecognizing, FeedbackState feedbackState, int progress, Continuation continuation) {
        super(2, continuation);
        this.isRecognizing = isRecognizing;
        this.progressCallback = feedbackState;
        this.progress = progress;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new RecognitionProgressCoroutine(this.isRecognizing, this.progressCallback, this.progress, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object continuation) {
        return ((RecognitionProgressCoroutine) create(obj, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        ResultKt.throwOnFailure(obj);
        // Only the flag picks the branch; progress is ignored when not recognizing.
        if (this.isRecognizing) {
            // progress is treated as a percent and scaled to a fraction, so 45 becomes 0.45f.
            // Values are not clamped here, so 150 gives 1.5f.
            this.progressCallback.show("\u8bc6\u522b\u4e2d", Boxing.boxFloat(this.progress / 100.0f));
        } else {
            this.progressCallback.clear();
        }
        return Unit.INSTANCE;
    }
}
