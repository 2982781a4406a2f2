/*
 * Restart lambda with a single captured argument. Selector 0 redraws the default user avatar from
 * a Modifier, 1 redraws a message notification card, and any other value hands a DialogNavigator
 * to a navigation-compose helper.
 */
package app.ui2;

import app.config2.MessageNotification;
import feature.mine.ui.MineSupportScreens;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;
import androidx.navigation.compose.DialogHostKt;
import androidx.navigation.compose.DialogNavigator;

import kotlin.jvm.functions.Function2;

public final class DialogNavLambda implements Function2 {
    /**
     * Set only through the constructor. Every value other than 0 and 1 takes the DialogNavigator
     * path.
     */
    public final int switching_field;
    public final Object argument;
    public final int changed;

    public DialogNavLambda(Object argument, int changed, int switchingField) {
        this.switching_field = switchingField;
        this.argument = argument;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object rawComposer, Object rawChanged) {
        int i = this.switching_field;
        Composer composer = (Composer) rawComposer;
        // Unboxed before the switch because the default branch forwards it, so a null or
        // non-Integer argument throws in every branch.
        int intValue = ((Integer) rawChanged).intValue();
        switch (i) {
            case 0:
                UserInfoComponentsKt.DefaultUserAvatar((Modifier) this.argument, composer, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1));
                return f3.z_2.a;
            case 1:
                MineSupportScreens.MessageNotificationCard((MessageNotification) this.argument, composer, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1));
                return f3.z_2.a;
            // Unlike the first two branches, this one passes the captured changed value and the
            // incoming int unmodified, and it returns the helper's result instead of the shared
            // constant.
            default:
                DialogNavigator dialogNavigator = (DialogNavigator) this.argument;
                return DialogHostKt.b(dialogNavigator, this.changed, composer, intValue);
        }
    }
}
