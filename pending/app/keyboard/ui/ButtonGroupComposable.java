/*
 * Holds every argument of one KeyboardKeyLayouts.numberKeys call and replays that call when
 * invoked as a two-argument function that takes a Composer and a change value. The constructor
 * only stores values. invoke passes them back in the order numberKeys expects, adds the supplied
 * Composer and returns Unit.
 */
package app.keyboard.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import java.util.List;

import app.ui.KeyboardLayoutSpec;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class ButtonGroupComposable implements Function2 {
    public final /* synthetic */ boolean $isActive;
    public final /* synthetic */ KeyboardLayoutSpec $state;
    public final /* synthetic */ int $keyboardHeightPx;
    public final /* synthetic */ KeyVisuals $theme;
    public final /* synthetic */ float $widthWeight;
    public final /* synthetic */ List $scope;
    public final /* synthetic */ Function0 $onClick;
    public final /* synthetic */ Function0 $onLongPress;
    public final /* synthetic */ Function1 $onSwipe;
    public final /* synthetic */ Function0 $onLongPressRelease;
    public final /* synthetic */ Function1 $onLongPressPopup;
    /**
     * Change masks recorded at the original call. Both go through updateChangedFlags again before
     * each replay.
     */
    public final /* synthetic */ int $$changed;
    public final /* synthetic */ int $$changed1;

    /**
     * Parameter order differs from the field order, and the list argument lands in $scope.
     */
    public ButtonGroupComposable(KeyboardLayoutSpec keyboardLayoutSpec, KeyVisuals theme, List list, boolean isActive, int keyboardHeightPx, float widthWeight, Function0 onClick, Function0 onLongPress, Function0 onLongPressRelease, Function1 onSwipe, Function1 onLongPressPopup, int changed, int changed1) {
        this.$state = keyboardLayoutSpec;
        this.$theme = theme;
        this.$scope = list;
        this.$isActive = isActive;
        this.$keyboardHeightPx = keyboardHeightPx;
        this.$widthWeight = widthWeight;
        this.$onClick = onClick;
        this.$onLongPress = onLongPress;
        this.$onLongPressRelease = onLongPressRelease;
        this.$onSwipe = onSwipe;
        this.$onLongPressPopup = onLongPressPopup;
        this.$$changed = changed;
        this.$$changed1 = changed1;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        ((Number)changedArg).intValue();
        // ORing 1 into $$changed sets its lowest bit, which Compose reads as a forced run.
        // $$changed1 goes through updateChangedFlags as it is. Because the call is positional,
        // reordering the int or Function arguments would still compile but would send the wrong
        // values.
        KeyboardKeyLayouts.numberKeys(this.$state, this.$theme, this.$scope, this.$isActive, this.$keyboardHeightPx, this.$widthWeight, this.$onClick, this.$onLongPress, this.$onLongPressRelease, this.$onSwipe, this.$onLongPressPopup, (Composer)composerArg, RecomposeScopeImplKt.updateChangedFlags(this.$$changed |1), RecomposeScopeImplKt.updateChangedFlags(this.$$changed1));
        return Unit.INSTANCE;
    }
}
