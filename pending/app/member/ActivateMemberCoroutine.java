/*
 * Runs once against the member screen's current UI state and never suspends, so it returns Unit on
 * its first step. If the screen is not purchasable, a product id is present, nothing is loading
 * and there is no error, it calls onSuccess and then starts the purchase on the view model. With a
 * coupon code it confirms a word-pack purchase with the subscription; without one it only selects
 * the product.
 */
package app.member;

import androidx.compose.runtime.State;

import app.coroutines.scope.CoroutineScope;
import app.ui3.CommonUtils;

import com.valmetia.newime.feature.member.MemberViewModel;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class ActivateMemberCoroutine extends SuspendLambda implements Function2 {
    public final String $productId;
    public final Function0 $onSuccess;
    public final String $couponCode;
    public final MemberViewModel $currentViewModel;
    public final State $uiState;

    public ActivateMemberCoroutine(State uiState, MemberViewModel currentViewModel, String productId, String couponCode,
                                   Function0 onSuccess, Continuation continuation) {
        super(2, continuation);
        this.$productId = productId;
        this.$onSuccess = onSuccess;
        this.$couponCode = couponCode;
        this.$currentViewModel = currentViewModel;
        this.$uiState = uiState;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        // Copies every captured value into a fresh instance bound to the new continuation; the
        // scope argument is not used.
        return new ActivateMemberCoroutine(this.$uiState, this.$currentViewModel, this.$productId,
                this.$couponCode, this.$onSuccess, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((ActivateMemberCoroutine) create((CoroutineScope) scope, (Continuation) continuation))
                .invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows a failed result before any state is read.
        CommonUtils.throwIfFailed(result);
        // For example, purchasable false, productId "p1", loading false and errorMessage null runs
        // the purchase. Any other mix, such as purchasable true, does nothing. Each condition
        // reads uiState again.
        if (!((MemberUiState) this.$uiState.getValue()).isPurchasable()
                && this.$productId != null
                && !((MemberUiState) this.$uiState.getValue()).loading
                && ((MemberUiState) this.$uiState.getValue()).errorMessage == null) {
            // onSuccess runs before the view model call, so it has already fired even if that call
            // throws.
            this.$onSuccess.invoke();
            if (this.$couponCode != null) {
                this.$currentViewModel.confirmWordPackPurchaseWithSubscription(this.$productId, this.$couponCode);
            } else {
                this.$currentViewModel.selectProduct(this.$productId);
            }
        }
        return Unit.INSTANCE;
    }
}
