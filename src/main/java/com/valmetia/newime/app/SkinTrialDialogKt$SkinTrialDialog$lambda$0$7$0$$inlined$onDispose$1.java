/*
 * Hides the software keyboard when the trial dialog's effect is disposed, so it does not stay open
 * after the dialog leaves composition.
 */
package com.valmetia.newime.app;

import androidx.compose.runtime.DisposableEffectResult;
import androidx.compose.ui.platform.SoftwareKeyboardController;

/** Trial dialog effect: hides the software keyboard on dispose. */
public final class SkinTrialDialogKt$SkinTrialDialog$lambda$0$7$0$$inlined$onDispose$1 implements DisposableEffectResult {
    /**
     * May be null, since the Compose keyboard controller can be absent; dispose then does nothing.
     */
    public final  SoftwareKeyboardController kb;

    public SkinTrialDialogKt$SkinTrialDialog$lambda$0$7$0$$inlined$onDispose$1( SoftwareKeyboardController softwareKeyboardController){
        this.kb = softwareKeyboardController;
    }

    @Override // androidx.compose.runtime.DisposableEffectResult
    public void dispose() {
        if (kb != null) {
            kb.hide();
        }
    }
}
