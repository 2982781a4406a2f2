/*
 * Calls the dismiss callback on every dispose of the effect. That happens both when the dialog
 * leaves composition and when the effect's keys change.
 */
package com.valmetia.newime.core.ui;

import androidx.compose.runtime.DisposableEffectResult;

import kotlin.jvm.functions.Function0;

public final class WeeklyActivityAgreementDialogKt$WeeklyActivityAgreementDialog$lambda$13$0$$inlined$onDispose$1 implements DisposableEffectResult {
    public final Function0 onDismiss;

    public WeeklyActivityAgreementDialogKt$WeeklyActivityAgreementDialog$lambda$13$0$$inlined$onDispose$1(Function0 function0) {
        this.onDismiss = function0;
    }

    @Override
    public final void dispose() {
        this.onDismiss.invoke();
    }
}
