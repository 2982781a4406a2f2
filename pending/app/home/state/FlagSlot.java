/*
 * Restart lambda that, given a Composer, calls VoiceTutorialCard again with the stored text, two
 * booleans and change callback, sets bit 0 of the saved changed flags, and ignores its second
 * argument.
 */
package app.home.state;

public final class FlagSlot implements kotlin.jvm.functions.Function2 {
    @Override public final Object invoke(Object composer, Object flags) {
        VoiceReadingComposables.VoiceTutorialCard(text, enabled, selected, onValueChange, (androidx.compose.runtime.Composer) composer, androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(changedFlags | 1));
        return kotlin.Unit.INSTANCE;
    }
    public final String text;
    public final boolean enabled;
    public final boolean selected;
    public final kotlin.jvm.functions.Function1 onValueChange;
    /**
     * Changed flags captured from the original call.
     */
    public final int changedFlags;
    public FlagSlot(String text, boolean enabled, boolean selected, kotlin.jvm.functions.Function1 onValueChange, int changedFlags) {
        this.text = text;
        this.enabled = enabled;
        this.selected = selected;
        this.onValueChange = onValueChange;
        this.changedFlags = changedFlags;
    }
}
