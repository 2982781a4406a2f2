/*
 * Marks the dialog as not visible when its effect is disposed, by setting the shared visibility
 * state to false. Any composable reading that state recomposes.
 */
package com.valmetia.newime.core.ui;

import androidx.compose.runtime.DisposableEffectResult;
import androidx.compose.runtime.MutableState;

public final class WeeklyActivityAgreementDialogKt$WeeklyActivityAgreementDialog$lambda$11$0$$inlined$onDispose$1 implements DisposableEffectResult {
    public final MutableState visibleState;

    public WeeklyActivityAgreementDialogKt$WeeklyActivityAgreementDialog$lambda$11$0$$inlined$onDispose$1(MutableState mutableState) {
        this.visibleState = mutableState;
    }

    @Override
    public final void dispose() {
        this.visibleState.setValue(Boolean.FALSE);
    }
}
