/*
 * Replays one of two composables that share the same leading arguments: a boolean, a float
 * fraction, a click callback and a ComposableLambda content. Kind 0 calls
 * WeeklyActivityComponentsKt.Canvas with a Modifier, and kind 1 calls
 * KeyboardDialogsKt.FullScreenDialogOverlay with a second Function0. The differing argument lives
 * in the untyped extra field, and the constructor chosen fixes both kind and what extra holds.
 */
package app.ui2;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.ui.Modifier;

import app.keyboard.ui.KeyboardDialogsKt;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class DeferredContent implements Function2 {
    public final int kind;
    public final boolean flag;
    public final float fraction;
    /**
     * Holds a Modifier for kind 0 or a Function0 for kind 1; invoke casts it back accordingly, so
     * swapping kinds would fail the cast.
     */
    public final Object extra;
    public final Function0 onClick;
    public final ComposableLambda content;
    public final int changedFlags;

    public DeferredContent(boolean flag, float fraction, Modifier modifier, Function0 onClick, ComposableLambda content, int changedFlags) {
        this.kind = 0;
        this.flag = flag;
        this.fraction = fraction;
        this.extra = modifier;
        this.onClick = onClick;
        this.content = content;
        this.changedFlags = changedFlags;
    }

    /**
     * Kind 1 stores onClick and extra in this parameter order and passes them to the overlay in
     * the same order, with onClick first.
     */
    public DeferredContent(boolean flag, float fraction, Function0 onClick, Function0 extra, ComposableLambda content, int changedFlags) {
        this.kind = 1;
        this.flag = flag;
        this.fraction = fraction;
        this.onClick = onClick;
        this.extra = extra;
        this.content = content;
        this.changedFlags = changedFlags;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        switch (kind) {
            case 0: {
                int intValue = ((Number) changedArg).intValue();
                Composer composer = (Composer) composerArg;
                // Sets the lowest bit so the replayed composable recomposes instead of skipping;
                // only one flag int is kept because neither target takes a second mask.
                int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1);
                WeeklyActivityComponentsKt.Canvas(this.flag, this.fraction, (Modifier) this.extra, this.onClick, this.content, composer, updateChangedFlags);
                return f3.z_2.a;
            }
            default: {
                int intValue = ((Number) changedArg).intValue();
                Composer composer = (Composer) composerArg;
                int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1);
                Function0 onClick = this.onClick;
                Function0 extra = (Function0) this.extra;
                ComposableLambda content = this.content;
                // Unlike Canvas, the overlay takes no Modifier, so extra fills its second callback
                // slot instead.
                KeyboardDialogsKt.FullScreenDialogOverlay(this.flag, this.fraction, onClick, extra, content, composer, updateChangedFlags);
                return f3.z_2.a;
            }
        }
    }
}
