/*
 * Stops the key feedback player's sound work when the press animation provider leaves composition,
 * and releases any sound player its runner still holds.
 */
package com.valmetia.newime.feature.keyboard;

import nordevex.runtime.SuspendingRunner;

import app.keyboard.ui.FeedbackPlayer;
import app.keyboard.ui.KeySoundPlayer;

import androidx.compose.runtime.DisposableEffectResult;

public final class KeyboardPressAnimationKt$KeyboardPressAnimationProvider$lambda$1$0$$inlined$onDispose$1 implements DisposableEffectResult {
    public final FeedbackPlayer feedbackPlayer;

    public KeyboardPressAnimationKt$KeyboardPressAnimationProvider$lambda$1$0$$inlined$onDispose$1(FeedbackPlayer feedbackPlayer) {
        this.feedbackPlayer = feedbackPlayer;
    }

    @Override
    public final void dispose() {
        FeedbackPlayer feedbackPlayer = this.feedbackPlayer;
        // Here the enabled field acts as a one-shot guard: the first dispose sets it to true, so
        // any later dispose skips the teardown.
        if (!feedbackPlayer.enabled) {
            feedbackPlayer.enabled = true;
            SuspendingRunner suspendingRunner = feedbackPlayer.soundFileCache;
            KeySoundPlayer keySoundPlayer;
            // The job is marked cancelled and detached in one block under the runner's lock, so
            // code that synchronizes on the same lock sees both changes together.
            synchronized (suspendingRunner.lock) {
                suspendingRunner.cancelled = true;
                keySoundPlayer = (KeySoundPlayer) suspendingRunner.job;
                suspendingRunner.job = null;
            }
            // release is called outside the lock, and only when a job was actually held.
            if (keySoundPlayer != null) {
                keySoundPlayer.release();
            }
        }
    }
}
