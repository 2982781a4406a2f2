/*
 * Coroutine body that, while the input service reports active input, syncs the session state and
 * refreshes the handwriting prefetch, then may start an AI reply. It runs straight through without
 * suspending. create copies the service and the state holder and discards the scope, because the
 * body never uses it.
 */
package app.ui3;

import androidx.compose.runtime.State;

import com.valmetia.newime.app.ComposeImeService;

import app.dispatch.PanelType;
import app.settings.backup.UserSettings;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class ImeStateCoroutine extends SuspendLambda implements Function2 {
    public final ComposeImeService service;
    public final State stateHolder;

    public ImeStateCoroutine(ComposeImeService composeImeService, State state, Continuation continuation) {
        super(2, continuation);
        this.service = composeImeService;
        this.stateHolder = state;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new ImeStateCoroutine(this.service, this.stateHolder, continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        return ((ImeStateCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows a failed resume value before touching the service.
        ResultUtils.throwIfFailed(obj);
        int stabilityParam = ComposeImeService.stabilityParam;
        ComposeImeService composeImeService = this.service;
        // When input is inactive nothing runs. Otherwise the sync and prefetch calls run on every
        // pass, whatever the AI reply checks decide.
        if (composeImeService.isInputActive()) {
            composeImeService.syncSessionState();
            composeImeService.refreshHandwritingPrefetch();
            boolean z = composeImeService.inputViewActive;
            // Starting an AI reply needs all four conditions: the input view is active, the active
            // panel is AiReply, AI reply is enabled in the editor settings, and the current
            // privacy agreement is accepted. Because && goes left to right, the state holder is
            // read only after the first three pass.
            if (z && composeImeService.getInputState().activePanel == PanelType.AiReply && composeImeService.getEditorSettings().aiReply.enabled && ((UserSettings) this.stateHolder.getValue()).isPrivacyAgreementAcceptedCurrent()) {
                composeImeService.startAiReply();
            }
        }
        return Unit.INSTANCE;
    }
}
