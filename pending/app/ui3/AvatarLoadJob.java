/*
 * Shows a notice as a toast and then reports the notice's id through the callback. When the job
 * runs, it first tries to take the text from the current config by the notice's copy key. It falls
 * back to the notice's own message when there is no key or the config has no text for it. A null
 * notice does nothing.
 */
package app.ui3;

import androidx.compose.runtime.State;

import app.config2.NordeVexAppConfig;
import app.ui2.ToastState;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

public final class AvatarLoadJob extends SuspendLambda implements Function2 {
    public final UpdateNotice notice;
    public final ToastState toastState;
    public final Function1 callback;
    public final State configState;

    public AvatarLoadJob(UpdateNotice noticeList, ToastState updateDialog, Function1 callback, State latestCode, Continuation continuation) {
        super(2, continuation);
        this.notice = noticeList;
        this.toastState = updateDialog;
        this.callback = callback;
        this.configState = latestCode;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new AvatarLoadJob(this.notice, this.toastState, this.callback, this.configState, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Builds a copy bound to the given continuation and runs it at once with Unit as the
        // resume value.
        return ((AvatarLoadJob) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        CommonUtils.throwIfFailed(obj);
        Unit unit = Unit.INSTANCE;
        UpdateNotice updateNotice = this.notice;
        // A null notice ends the job right away, with no toast and no callback.
        if (updateNotice == null) {
            return unit;
        }
        String noticeCopyKey = updateNotice.copyKey;
        // Receives the text that the toast will display.
        String updateFileUrl;
        // Prefer the configured text for the copy key, fall back to the notice's own message
        if (noticeCopyKey == null || (updateFileUrl = ((NordeVexAppConfig) this.configState.getValue()).getString(noticeCopyKey)) == null) {
            updateFileUrl = updateNotice.message;
        }
        ToastState.show(this.toastState, updateFileUrl);
        // The callback receives the notice id as a boxed Long, and only after the toast has been
        // shown.
        this.callback.invoke(new Long(updateNotice.noticeId));
        return unit;
    }
}
