/*
 * Restart callback for MineRouteKt.MineRoute. It captures the seventeen values of one call (flags,
 * strings, callbacks, a composable slot, the modifier, the view model and two masks), and on
 * invoke it repeats that call with the given Composer.
 */
package feature.mine.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.ui.Modifier;

import com.valmetia.newime.feature.mine.MineViewModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class MineScreenContent implements Function2 {
    public final boolean $isMember;
    public final boolean $isExpired;
    /**
     * Two separate String values are kept, third and tenth in the call. Because both are Strings,
     * swapping them would still compile but would pass them in the wrong slots.
     */
    public final String $profileImageUrl;
    public final boolean $isAppReady;
    public final Function0 $onSignIn;
    public final Function0 $onOpenProfile;
    public final Function1 $onMenuClick;
    public final Function0 $onOpenOrders;
    public final Function1 $onOpenCoupons;
    public final String $avatarUrl;
    public final Function0 $onOpenFeedback;
    public final Function0 $onContactSupport;
    /**
     * This is a ComposableLambda rather than a plain callback, so MineRoute receives it as
     * composable content.
     */
    public final ComposableLambda $onSizeChanged;
    /**
     * The Modifier.Companion value of the original call, handed back as the modifier argument.
     */
    public final Modifier.Companion $mine2021Rect;
    public final MineViewModel $viewModel;
    public final int $$changed;
    public final int $$default;

    public MineScreenContent(boolean z, boolean z2, String str, boolean z3, Function0 function0, Function0 function02, Function1 function1, Function0 function03, Function1 function12, String str2, Function0 function04, Function0 function05, ComposableLambda composableLambda, Modifier.Companion companion, MineViewModel mineViewModel, int i, int i2) {
        this.$isMember = z;
        this.$isExpired = z2;
        this.$profileImageUrl = str;
        this.$isAppReady = z3;
        this.$onSignIn = function0;
        this.$onOpenProfile = function02;
        this.$onMenuClick = function1;
        this.$onOpenOrders = function03;
        this.$onOpenCoupons = function12;
        this.$avatarUrl = str2;
        this.$onOpenFeedback = function04;
        this.$onContactSupport = function05;
        this.$onSizeChanged = composableLambda;
        this.$mine2021Rect = companion;
        this.$viewModel = mineViewModel;
        this.$$changed = i;
        this.$$default = i2;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Number) obj2).intValue();
        // Setting the lowest bit forces the replayed MineRoute to execute instead of skipping, and
        // updateChangedFlags adapts the mask for that restart.
        int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.$$changed | 1);
        int i = this.$$default;
        String str = this.$profileImageUrl;
        Modifier.Companion companion = this.$mine2021Rect;
        MineViewModel mineViewModel = this.$viewModel;
        // The call keeps the constructor's argument order, then appends the composer, the changed
        // mask and the defaults mask.
        MineRouteKt.MineRoute(this.$isMember, this.$isExpired, str, this.$isAppReady, this.$onSignIn, this.$onOpenProfile, this.$onMenuClick, this.$onOpenOrders, this.$onOpenCoupons, this.$avatarUrl, this.$onOpenFeedback, this.$onContactSupport, this.$onSizeChanged, companion, mineViewModel, composer, updateChangedFlags, i);
        return Unit.INSTANCE;
    }
}
