/*
 * A no-argument callback that drops a pending dialog request from a shared Compose state slot. An
 * int fixed at construction then picks which of the request's callbacks runs, if any. The identity
 * check keeps a stale callback from clearing or answering a request that has since been replaced.
 */
package app.keyboard.ui;

import androidx.compose.runtime.MutableState;

import app.ui2.AppMessageDialogRequest;

import kotlin.jvm.functions.Function0;

public final class ClearOnMatch implements Function0 {
    public final int variant;
    public final AppMessageDialogRequest $request;
    public final MutableState $selectedRequest$delegate;

    public ClearOnMatch(AppMessageDialogRequest request, MutableState selectedRequestDelegate, int variant) {
        this.variant = variant;
        this.$request = request;
        this.$selectedRequest$delegate = selectedRequestDelegate;
    }

    // Clears the selection if it still holds this request; variant 0 then confirms it, variant 1 dismisses it.
    @Override
    public final Object invoke() {
        switch (this.variant) {
            case 0: {
                MutableState selected = $selectedRequest$delegate;
                AppMessageDialogRequest request = $request;
                // Compares by reference, not equals, so only this exact request object counts as
                // still selected.
                if (selected.getValue() == request) {
                    // The slot is cleared before the callback runs. The callback therefore sees no
                    // selection, and a second call does nothing.
                    selected.setValue(null);
                    request.onConsumed.invoke();
                }
                return f3.z_2.a;
            }
            case 1: {
                MutableState selected = $selectedRequest$delegate;
                AppMessageDialogRequest request = $request;
                if (selected.getValue() == request) {
                    selected.setValue(null);
                    request.onDismiss.invoke();
                }
                return f3.z_2.a;
            }
            // Any variant other than 0 or 1 only clears the slot and runs no callback.
            default: {
                MutableState selected = $selectedRequest$delegate;
                if (selected.getValue() == $request) {
                    selected.setValue(null);
                }
                return f3.z_2.a;
            }
        }
    }
}
