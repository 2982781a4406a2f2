/*
 * Restart callback for MinePageRouteKt.MinePageRoute. It stores all fifteen values of one call,
 * including the view model and both mask ints, and replays the call when Compose asks for this
 * scope to be redrawn.
 */
package feature.mine.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import com.valmetia.newime.feature.mine.MinePageViewModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import app.ui3.MainThreadHelper;

public final class MinePageContent implements Function2 {
    public final String $title;
    public final Function0 $onBackClick;
    public final Function0 $onLoginClick;
    /**
     * These composable slots are passed straight through; this class never invokes them itself.
     */
    public final Function2 $topContent;
    public final Function2 $bottomContent;
    /**
     * There are two separate flags, one per login state. Both are forwarded unchanged, and this
     * class does not read either of them.
     */
    public final boolean $showTopContentWhenLoggedIn;
    public final boolean $showTopContentWhenLoggedOut;
    public final Function1 $onMenuClick;
    public final Function1 $onSuspendingCall;
    public final String $subtitle;
    public final MainThreadHelper $miniApp;
    public final Modifier.Companion $modifier;
    /**
     * The view model instance from the original call is reused on every replay, so the redrawn
     * route sees the same state holder.
     */
    public final MinePageViewModel $viewModel;
    public final int $$changed;
    /**
     * Defaults mask of the original call. It is passed back so that parameters omitted the first
     * time stay omitted on replay.
     */
    public final int $$default;

    public MinePageContent(String str, Function0 function0, Function0 function02, Function2 function2, Function2 function22, boolean z, boolean z2, Function1 function1, Function1 function12, String str2, MainThreadHelper mainThreadHelper, Modifier.Companion companion, MinePageViewModel minePageViewModel, int i, int i2) {
        this.$title = str;
        this.$onBackClick = function0;
        this.$onLoginClick = function02;
        this.$topContent = function2;
        this.$bottomContent = function22;
        this.$showTopContentWhenLoggedIn = z;
        this.$showTopContentWhenLoggedOut = z2;
        this.$onMenuClick = function1;
        this.$onSuspendingCall = function12;
        this.$subtitle = str2;
        this.$miniApp = mainThreadHelper;
        this.$modifier = companion;
        this.$viewModel = minePageViewModel;
        this.$$changed = i;
        this.$$default = i2;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Number) obj2).intValue();
        // The changed mask gets its lowest bit set and is normalised by updateChangedFlags, so
        // MinePageRoute runs its body on this replay instead of skipping it.
        int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.$$changed | 1);
        int i = this.$$default;
        String str = this.$title;
        String str2 = this.$subtitle;
        Modifier.Companion companion = this.$modifier;
        MinePageViewModel minePageViewModel = this.$viewModel;
        // The arguments go in the constructor's order, with the composer and both masks last.
        MinePageRouteKt.MinePageRoute(str, this.$onBackClick, this.$onLoginClick, this.$topContent, this.$bottomContent, this.$showTopContentWhenLoggedIn, this.$showTopContentWhenLoggedOut, this.$onMenuClick, this.$onSuspendingCall, str2, this.$miniApp, companion, minePageViewModel, composer, updateChangedFlags, i);
        return Unit.INSTANCE;
    }
}
