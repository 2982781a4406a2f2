/*
 * Coroutine body that finishes a pending login once a login success event is present in the page
 * state. It reads loginSuccessEventId from the State's MinePageUiState and tells the view model to
 * finish that request. It then wraps the current client session and the onSession callback in a
 * TaskRunner and hands that to runTask. It runs to completion without suspending.
 */
package feature.mine.ui;

import androidx.compose.runtime.State;

import app.keyboard.ui.TaskRunner;
import app.remote.ClientSession;
import app.ui3.CommonUtils;
import com.valmetia.newime.feature.mine.MinePageViewModel;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

public final class MineLoadCoroutine extends SuspendLambda implements Function2 {
    public final MinePageViewModel viewModel;
    public final Function1 runTask;
    public final State uiState;
    public final Function1 onSession;

    public MineLoadCoroutine(MinePageViewModel minePageViewModel, Function1 runTask, State state, Function1 onSession, Continuation continuation) {
        super(2, continuation);
        this.viewModel = minePageViewModel;
        this.runTask = runTask;
        this.uiState = state;
        this.onSession = onSession;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // create builds a fresh instance with the same captured values and the new continuation,
        // so each launch runs on its own object.
        return new MineLoadCoroutine(this.viewModel, this.runTask, this.uiState, this.onSession, continuation);
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        return ((MineLoadCoroutine) create((CoroutineScope) p1, (Continuation) p2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        CommonUtils.throwIfFailed(obj);
        // The state is read when the body runs, not at construction. A null id means no success
        // event, and the method returns Unit without touching the view model.
        Long lValue = ((MinePageUiState) this.uiState.getValue()).login.loginSuccessEventId;
        Unit unit = Unit.INSTANCE;
        if (lValue != null) {
            long jLongValue = lValue.longValue();
            MinePageViewModel minePageViewModel = this.viewModel;
            minePageViewModel.finishRequest(jLongValue);
            ClientSession clientSessionCurrentSession = minePageViewModel.authRepository.sessionStore.currentSession();
            TaskRunner taskRunner = new TaskRunner(4, this.onSession, clientSessionCurrentSession);
            this.runTask.invoke(taskRunner);
        }
        return unit;
    }
}
