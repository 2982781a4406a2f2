/*
 * Composable bodies for the install-permission screen of InstallUpdatePermissionActivity, chosen
 * by classId. Case 0 is the outer content: it wraps a second instance of this class (classId 1) in
 * AppTextColors.ProvideContent, and that instance draws the alert dialog. The dialog's confirm
 * action opens the install-permission settings through the activity, while dismissing or
 * cancelling finishes the activity. Both bodies skip their work when the composer reports nothing
 * to execute.
 */
package com.valmetia.newime.app.update;

import app.ui2.ActionLayout;
import app.ui2.AppDialog;
import app.ui2.AppDialogAction;
import app.ui2.ButtonEmphasis;
import app.ui2.ButtonVariant;

import feature.mine.ui.ActionReference;

import theme.AppTextColors;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import f3.Unit;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class InstallPermissionComposables implements Function2 {
    /**
     * Selects the body in invoke: 0 runs the outer content, and any other value runs the dialog.
     */
    public final /* synthetic */ int classId;
    public final /* synthetic */ InstallUpdatePermissionActivity activity;

    public /* synthetic */ InstallPermissionComposables(InstallUpdatePermissionActivity installUpdatePermissionActivity, int i) {
        this.classId = i;
        this.activity = installUpdatePermissionActivity;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Passed as the classId of the nested instance built below, so the nested lambda runs the
        // dialog branch.
        int i = 1;
        Unit unit = Unit.INSTANCE;
        int i2 = 0;
        switch (this.classId) {
            case 0:
                Composer composer = (Composer) obj;
                int intValue2 = ((Number) obj2).intValue();
                int stability = InstallUpdatePermissionActivity.$stable;
                // The low bits of the changed flags decide whether this group must run; when it
                // need not, skipToGroupEnd reuses the previous output.
                if (composer.shouldExecute((intValue2 & 3) != 2, intValue2 & 1)) {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(385836382, intValue2, -1, "com.valmetia.newime.app.update.InstallUpdatePermissionActivity.onCreate.<anonymous> (InstallUpdatePermissionActivity.kt:31)");
                    }
                    // The key given to rememberComposableLambda equals the trace key of the dialog
                    // branch, which ties this call to that body; the nested lambda holds the same
                    // activity.
                    AppTextColors.ProvideContent(null, ComposableLambdaKt.rememberComposableLambda(-1096685097, true, new InstallPermissionComposables(this.activity, i), composer, 54), composer, 48, 1);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                } else {
                    composer.skipToGroupEnd();
                }
                return unit;
            default:
                Composer composer2 = (Composer) obj;
                int intValue3 = ((Number) obj2).intValue();
                int stability2 = InstallUpdatePermissionActivity.$stable;
                if (composer2.shouldExecute((intValue3 & 3) != 2, intValue3 & 1)) {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(-1096685097, intValue3, -1, "com.valmetia.newime.app.update.InstallUpdatePermissionActivity.onCreate.<anonymous>.<anonymous> (InstallUpdatePermissionActivity.kt:32)");
                    }
                    InstallUpdatePermissionActivity installUpdatePermissionActivity = this.activity;
                    // Each of the three remembered callbacks reads its own slot in turn, so these
                    // reads must stay in this order across recompositions; a callback is rebuilt
                    // only when the activity instance changes or its slot is still empty.
                    boolean changedInstance = composer2.changedInstance(installUpdatePermissionActivity);
                    Object rememberedValue = composer2.rememberedValue();
                    if (changedInstance || rememberedValue == Composer.Companion.getEmpty()) {
                        // First callback: a reference to finish, later passed as the dialog's
                        // dismiss handler.
                        rememberedValue = new ActionReference(i2, installUpdatePermissionActivity, InstallUpdatePermissionActivity.class, "finish", "finish()V", i2, 18);
                        composer2.updateRememberedValue(rememberedValue);
                    }
                    B3.e_2 functionDescriptor = (B3.e_2) rememberedValue;
                    boolean changedInstance2 = composer2.changedInstance(installUpdatePermissionActivity);
                    Object rememberedValue2 = composer2.rememberedValue();
                    if (changedInstance2 || rememberedValue2 == Composer.Companion.getEmpty()) {
                        // Backs the confirm button, which has strong emphasis and calls
                        // openInstallPermissionSettings on the activity.
                        rememberedValue2 = new ActionReference(i2, installUpdatePermissionActivity, InstallUpdatePermissionActivity.class, "openInstallPermissionSettings", "openInstallPermissionSettings()V", i2, 19);
                        composer2.updateRememberedValue(rememberedValue2);
                    }
                    AppDialogAction appDialogAction = new AppDialogAction("同意并前往", (Function0) ((B3.e_2) rememberedValue2), null, false, ButtonEmphasis.STRONG, 0L, 0L, null, 492);
                    boolean changedInstance3 = composer2.changedInstance(installUpdatePermissionActivity);
                    Object rememberedValue3 = composer2.rememberedValue();
                    if (changedInstance3 || rememberedValue3 == Composer.Companion.getEmpty()) {
                        // A separate finish reference backs the outlined cancel button, so
                        // cancelling and dismissing both close the activity.
                        rememberedValue3 = new ActionReference(i2, installUpdatePermissionActivity, InstallUpdatePermissionActivity.class, "finish", "finish()V", i2, 20);
                        composer2.updateRememberedValue(rememberedValue3);
                    }
                    // The two actions are laid out vertically, and the dialog carries the tag
                    // string dialog.update.installPermission.
                    AppDialog.showAlertDialog((Function0) functionDescriptor, "允许安装更新？", "为安装已完成安全校验的官方更新包，需要打开系统设置并允许本应用安装更新。此权限仅在你主动更新时使用，不会在后台安装应用。", appDialogAction, new AppDialogAction("取消", (Function0) ((B3.e_2) rememberedValue3), ButtonVariant.OUTLINED, false, ButtonEmphasis.LIGHT, 0L, 0L, null, 488), ActionLayout.VERTICAL, null, "dialog.update.installPermission", null, null, null, 0.0f, composer2, 12779568, 0, 16192);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                } else {
                    composer2.skipToGroupEnd();
                }
                return unit;
        }
    }
}
