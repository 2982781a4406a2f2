/*
 * Hides the weekly activity panel when its effect is disposed, by clearing the panel's visible
 * flag.
 */
package com.valmetia.newime.feature.keyboard;

import app.keyboard.ui.KeyboardWeeklyPanel;

import androidx.compose.runtime.DisposableEffectResult;

public final class KeyboardReplyMemberPanelsKt$KeyboardWeeklyActivityPanel$lambda$15$0$$inlined$onDispose$1 implements DisposableEffectResult {
    public final KeyboardWeeklyPanel panel;

    public KeyboardReplyMemberPanelsKt$KeyboardWeeklyActivityPanel$lambda$15$0$$inlined$onDispose$1(KeyboardWeeklyPanel keyboardWeeklyPanel) {
        this.panel = keyboardWeeklyPanel;
    }

    @Override
    public final void dispose() {
        KeyboardWeeklyPanel keyboardWeeklyPanel = this.panel;
        // A null panel is accepted, and then dispose does nothing.
        if (keyboardWeeklyPanel != null) {
            keyboardWeeklyPanel.visible = false;
        }
    }
}
