/*
 * Combines three Triples and a MinePageLocalState into one MinePageUiState. invoke builds a fresh
 * instance holding the four values and runs invokeSuspend at once; that body never suspends and
 * only maps values. The first Triple carries three configs. The second and third each carry a
 * state, a Boolean and an optional error string, and feed the list and the PaymentManagement
 * respectively.
 */
package feature.mine.ui;

import java.util.List;

import kotlin.Triple;
import kotlin.Unit;
import kotlin.collections.EmptyList;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function5;

import app.ui3.CommonUtils;
import app.config2.AboutConfig;
import app.config2.CustomerServiceConfig;
import app.config2.MemberPageConfig;
import app.config2.PaymentManagement;
import app.remote.ErrorResult2;
import app.remote.LoadedState;
import app.remote.LoadingState;
import app.remote.MemberState;

public final class ProfileStateBuilder extends SuspendLambda implements Function5 {
    /**
     * L$0 to L$3 hold the four inputs for the single invokeSuspend run. invoke sets them on a new
     * instance, so each call works on its own instance.
     */
    public Triple L$0;
    public Triple L$1;
    public Triple L$2;
    public MinePageLocalState L$3;

    public ProfileStateBuilder(int i, Continuation continuation) {
        super(i, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3, Object obj4, Object obj5) {
        ProfileStateBuilder profileStateBuilder = new ProfileStateBuilder(5, (Continuation) obj5);
        profileStateBuilder.L$0 = (Triple) obj;
        profileStateBuilder.L$1 = (Triple) obj2;
        profileStateBuilder.L$2 = (Triple) obj3;
        profileStateBuilder.L$3 = (MinePageLocalState) obj4;
        return profileStateBuilder.invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        Triple readingChannel = this.L$0;
        Triple readingChannel2 = this.L$1;
        Triple readingChannel3 = this.L$2;
        MinePageLocalState b = this.L$3;
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        CommonUtils.throwIfFailed(obj);
        MemberState memberState = (MemberState) readingChannel2.getFirst();
        MemberState memberState2 = (MemberState) readingChannel3.getFirst();
        CustomerServiceConfig customerServiceConfig = (CustomerServiceConfig) readingChannel.getFirst();
        MemberPageConfig memberPageConfig = (MemberPageConfig) readingChannel.getSecond();
        AboutConfig aboutConfig = (AboutConfig) readingChannel.getThird();
        List list = null;
        // Only a LoadedState yields a list. A loading, error or other state, or a null data field,
        // falls back to the empty list.
        LoadedState loadedState = memberState instanceof LoadedState ? (LoadedState) memberState : null;
        if (loadedState != null) {
            list = (List) loadedState.data;
        }
        if (list == null) {
            list = EmptyList.INSTANCE;
        }
        List visibleMessages = list;
        // The loading flag is true when the state is a LoadingState or when the Triple's own
        // Boolean is true. For example, a LoadedState paired with false gives false.
        boolean miniApp = memberState instanceof LoadingState || (Boolean) readingChannel2.getSecond();
        String html = (String) readingChannel2.getThird();
        // An explicit error string in the Triple wins. Only when it is null is the message of an
        // ErrorResult2 state used; otherwise the error stays null.
        if (html == null) {
            ErrorResult2 errorResult2 = memberState instanceof ErrorResult2 ? (ErrorResult2) memberState : null;
            String html2 = errorResult2 != null ? errorResult2.message : null;
            html = html2;
        }
        String messageError = html;
        int i = b.visibleMessageCount;
        LoadedState loadedState2 = memberState2 instanceof LoadedState ? (LoadedState) memberState2 : null;
        // A missing or non-loaded payment state is replaced by a new default PaymentManagement, so
        // the UI state never holds null here.
        PaymentManagement paymentManagementO = loadedState2 != null ? (PaymentManagement) loadedState2.data : null;
        if (paymentManagementO == null) {
            paymentManagementO = new PaymentManagement();
        }
        String refundingOrderNos = null;
        ErrorResult2 errorResult22 = null;
        boolean z = memberState2 instanceof LoadingState || (Boolean) readingChannel3.getSecond();
        String paymentError = (String) readingChannel3.getThird();
        // This follows the same precedence as the list's error: the Triple's string first, then an
        // ErrorResult2 message, otherwise null.
        if (paymentError == null) {
            if (memberState2 instanceof ErrorResult2) {
                errorResult22 = (ErrorResult2) memberState2;
            }
            String html22 = errorResult22 != null ? errorResult22.message : null;
            refundingOrderNos = html22;
        } else {
            refundingOrderNos = paymentError;
        }
        // The counts, the action message, the submitting flag and the order fields come straight
        // from the local state, unchanged.
        return new MinePageUiState(aboutConfig, customerServiceConfig, memberPageConfig, visibleMessages, miniApp, messageError, i, b.actionMessage, b.submitting, paymentManagementO, z, refundingOrderNos, b.visibleOrderCount, b.refundingOrderNos, b.feedbackSuccessEventId, 98304);
    }
}
