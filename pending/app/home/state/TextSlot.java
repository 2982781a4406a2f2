/*
 * Restart lambda for three composables that each take a String and a Function0. Kind 0 calls
 * PhraseRetryButton, kind 1 calls confirmationButton, and any other kind calls MineLegalLink. The
 * four-argument constructor lets the caller choose kind, and the three-argument one fixes kind 1.
 */
package app.home.state;

import app.ui2.ButtonEmphasis;

import app.member.PurchaseConfirmationDialogsKt;

import feature.mine.ui.MineScreenComposables;

public final class TextSlot implements kotlin.jvm.functions.Function2 {
    /**
     * The first argument, named content, is the Composer. The second is ignored, and Unit is
     * returned for every kind.
     */
    @Override public final Object invoke(Object content, Object flags) {
        java.lang.Object result = kotlin.Unit.INSTANCE;
        java.lang.Object text = this.text;
        int kind = this.kind;
        switch (kind) {
            case 0:
            HomePhrasesContent.PhraseRetryButton((String) text, (kotlin.jvm.functions.Function0) onClick, (androidx.compose.runtime.Composer) content, androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(changedFlags | 1));
            break;
            case 1:
            ButtonEmphasis emphasis = ButtonEmphasis.LIGHT;
            PurchaseConfirmationDialogsKt.confirmationButton((String) text, (kotlin.jvm.functions.Function0) onClick, (androidx.compose.runtime.Composer) content, androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(changedFlags | 1));
            break;
            default:
            MineScreenComposables.MineLegalLink((String) text, (kotlin.jvm.functions.Function0) onClick, (androidx.compose.runtime.Composer) content, androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(changedFlags | 1));
            break;
        }
        return result;
    }
    public final int kind;
    public final String text;
    public final kotlin.jvm.functions.Function0 onClick;
    public final int changedFlags;
    /**
     * changedFlags and kind come before text and onClick in this constructor.
     */
    public TextSlot(int changedFlags, int kind, String text, kotlin.jvm.functions.Function0 onClick) {
        this.kind = kind;
        this.text = text;
        this.onClick = onClick;
        this.changedFlags = changedFlags;
    }
    public TextSlot(String text, kotlin.jvm.functions.Function0 onClick, int changedFlags) {
        this.kind = 1;
        ButtonEmphasis emphasis = ButtonEmphasis.LIGHT;
        this.text = text;
        this.onClick = onClick;
        this.changedFlags = changedFlags;
    }
}
