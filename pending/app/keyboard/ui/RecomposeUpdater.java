/*
 * Holds every argument of KeyboardVoicePanel.VoiceRecordingVisualizer, including three long
 * values, and replays that call with the Composer passed to invoke.
 */
package app.keyboard.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class RecomposeUpdater implements Function2 {

    public final Function0 content;

    public final int index;

    public final String label;

    /**
     * contentColor, backgroundColor and borderColor are passed in this order right after label, so
     * their order here must match the visualizer's parameters.
     */
    public final long contentColor;

    public final long backgroundColor;

    public final long borderColor;

    public final int changedFlags;

    public RecomposeUpdater(Function0 content, int index, String label, long contentColor, long backgroundColor, long borderColor, int changedFlags) {
        this.content = content;
        this.index = index;
        this.label = label;
        this.contentColor = contentColor;
        this.backgroundColor = backgroundColor;
        this.borderColor = borderColor;
        this.changedFlags = changedFlags;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        // The stored bits get their lowest bit set by ORing with 1 before updateChangedFlags; the
        // second invoke argument is ignored.
        int intValue = changedFlags;
        KeyboardVoicePanel.VoiceRecordingVisualizer(content, index, label, contentColor, backgroundColor, borderColor, (Composer) composer, RecomposeScopeImplKt.updateChangedFlags(intValue | 1));
        return f3.z_2.a;
    }
}
