/*
 * Restart callback for CommonUtils.FirstLoginGate. The constructor stores one call's arguments,
 * and invoke replays that call with the Composer it is given, so Compose can redraw the gate on
 * its own.
 */
package feature.mine.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.internal.ComposableLambda;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function4;

import app.ui3.CommonUtils;
import app.ui3.MainThreadHelper;

public final class FullScreenContent implements Function2 {
    public final MainThreadHelper $mainThread;
    public final boolean $isCompleted;
    public final Function1 $onCheckStatus;
    public final Function4 $onAccountSelected;
    public final Function0 $onLoginSuccess;
    public final Function0 $onSkip;
    public final Function0 $onPermissionMissing;
    public final ComposableLambda $header;
    public final ComposableLambda $accountList;
    public final int $$changed;
    /**
     * Mask of the optional parameters that the original call left at their defaults. It is passed
     * on unchanged, so FirstLoginGate picks the same defaults again.
     */
    public final int $$default;
    public final Long $completedStatusCode;
    public final Long $timeoutMillis;

    /**
     * The parameter order differs from the field order. The Long timeout comes second and the
     * completed status code fourth, which matches FirstLoginGate's signature.
     */
    public FullScreenContent(MainThreadHelper mainThreadHelper, Long l, boolean z, Long l2, Function1 function1, Function4 function4, Function0 function0, Function0 function02, Function0 function03, ComposableLambda composableLambda, ComposableLambda composableLambda2, int i, int i2) {
        this.$mainThread = mainThreadHelper;
        this.$timeoutMillis = l;
        this.$isCompleted = z;
        this.$completedStatusCode = l2;
        this.$onCheckStatus = function1;
        this.$onAccountSelected = function4;
        this.$onLoginSuccess = function0;
        this.$onSkip = function02;
        this.$onPermissionMissing = function03;
        this.$header = composableLambda;
        this.$accountList = composableLambda2;
        this.$$changed = i;
        this.$$default = i2;
        DisplayMode screen = DisplayMode.FULL_SCREEN;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Number) obj2).intValue();
        // Setting the lowest bit before updateChangedFlags makes the replayed call recompose
        // rather than skip, even though none of the captured arguments changed.
        int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.$$changed | 1);
        int i = this.$$default;
        DisplayMode screen = DisplayMode.FULL_SCREEN;
        ComposableLambda composableLambda = this.$header;
        ComposableLambda composableLambda2 = this.$accountList;
        // The argument order here mirrors the constructor's, with the composer, the changed mask
        // and the defaults mask appended last.
        CommonUtils.FirstLoginGate(this.$mainThread, this.$timeoutMillis, this.$isCompleted, this.$completedStatusCode, this.$onCheckStatus, this.$onAccountSelected, this.$onLoginSuccess, this.$onSkip, this.$onPermissionMissing, composableLambda, composableLambda2, composer, updateChangedFlags, i);
        return Unit.INSTANCE;
    }
}
