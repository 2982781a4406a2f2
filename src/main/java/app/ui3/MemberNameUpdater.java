/*
 * Coroutine body that runs when the member UI state holds a payment launch instruction. It turns
 * that instruction into a string with transform and writes the string into the view model's
 * UiState flow. The new state copies every field of the current MemberUiState except three: the
 * string goes into the eighth copy argument, the eleventh becomes null and the thirteenth becomes
 * false. The instruction comes from the Compose userState, while the write goes to the view
 * model's flow. Without an instruction the body returns Unit and nothing changes.
 */
package app.ui3;

import androidx.compose.runtime.State;

import app.config2.PaymentLaunchInstruction;
import app.member.MemberUiState;

import com.valmetia.newime.feature.member.MemberViewModel;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.flow.MutableStateFlow;

public final class MemberNameUpdater extends SuspendLambda implements Function2<Object, Object, Object> {
    public final State userState;
    public final MemberViewModel viewModel;
    public final Function1 transform;
    public MemberNameUpdater(State state, MemberViewModel memberViewModel, Function1 function1, Continuation continuation) {
        super(2, continuation);

        this.userState = state;

        this.viewModel = memberViewModel;

        this.transform = function1;

    }

    public final Continuation create(Object obj, Continuation continuation) {
        return new MemberNameUpdater(userState, viewModel, transform, continuation);
    }

    @Override
    public final Object invoke(Object p0, Object p1) {
        return ((MemberNameUpdater) create((CoroutineScope) p0, (Continuation) p1)).invokeSuspend(Unit.INSTANCE);
    }

    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        PaymentLaunchInstruction paymentLaunchInstruction = ((MemberUiState) userState.getValue()).getPaymentLaunch();
        if (paymentLaunchInstruction != null) {
            // transform runs once, before the retry loop, so a failed compareAndSet repeats only
            // the copy and never calls transform again.
            String str = (String) transform.invoke(paymentLaunchInstruction);
            MemberViewModel memberViewModel = viewModel;
            while (true) {
                // The flow is fetched from the view model again on each pass, and its current
                // value is read from it.
                MutableStateFlow<MemberUiState> mutableStateFlow = memberViewModel.getUiState();
                MemberUiState value = mutableStateFlow.getValue();
                MemberUiState value2 = value;
                // Repeats until compareAndSet accepts the read value with its copy. Each pass
                // re-reads the current value, so the copy is built from the latest state.
                if (mutableStateFlow.compareAndSet(value, value2.copy(value2.getPlans(), value2.getPageConfig(), value2.getPurchaseConfig(), value2.getVideoMaterials(), value2.getSelectedPlanId(), value2.getPaymentChannel(), value2.getAgreementChecked(), str, value2.getLoading(), value2.getError(), null, value2.getPurchaseConfirmation(), false, value2.getPurchaseOwnerKey(), value2.getSelectionKey(), value2.getWeeklyActivityOption(), value2.getWeeklyActivityConfirmation(), value2.getWeeklyActivityAgreementPrompt(), value2.getRefreshError(), value2.getEnabledPaymentChannels(), value2.getStartupPresentationId()))) break;
            }
        }
        return Unit.INSTANCE;
    }
}
