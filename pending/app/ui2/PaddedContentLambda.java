/*
 * Restart lambda for KeyboardUserInfoHeader: it holds seven inputs and replays them in constructor
 * order with the given Composer and the captured changed flags with bit 0 set.
 */
package app.ui2;

import app.remote.ClientSession;

import androidx.compose.foundation.layout.PaddingValues;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class PaddedContentLambda implements Function2 {
    public final int $changed;
    public final boolean $enabled;
    public final float $elevation;
    public final Function0 $onAction;
    public final Function0 $onDismiss;
    /**
     * Typed as Modifier.Companion, so only the companion object can be captured, not a built
     * modifier chain.
     */
    public final Modifier.Companion $modifier;
    public final PaddingValues $contentPadding;
    /**
     * Despite its name this is a ClientSession, and it becomes the header's first argument.
     */
    public final ClientSession $title;

    public PaddedContentLambda(ClientSession title, Function0 onDismiss, Function0 onAction, Modifier.Companion modifier, boolean enabled, PaddingValues contentPadding, float elevation, int changed) {
        this.$title = title;
        this.$onDismiss = onDismiss;
        this.$onAction = onAction;
        this.$modifier = modifier;
        this.$enabled = enabled;
        this.$contentPadding = contentPadding;
        this.$elevation = elevation;
        this.$changed = changed;
    }

    @Override
    public final Object invoke(Object rawComposer, Object rawChanged) {
        Composer composer = (Composer) rawComposer;
        ((Integer) rawChanged).intValue();
        // The argument order matches the constructor, not the field declarations. Reordering the
        // constructor parameters without updating this call would silently swap values of the same
        // type, such as the two Function0 callbacks.
        UserInfoComponentsKt.KeyboardUserInfoHeader(this.$title, this.$onDismiss, this.$onAction, this.$modifier, this.$enabled, this.$contentPadding, this.$elevation, composer, RecomposeScopeImplKt.updateChangedFlags(this.$changed | 1));
        return f3.z_2.a;
    }
}
