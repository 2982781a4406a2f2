/*
 * Stores the arguments of a KeyboardGestures.spacedKey call so it can be replayed as a composable
 * lambda. invoke forwards the float, skin, key visuals, asset key, boolean and modifier in that
 * order, with the saved flags.
 */
package app.keyboard.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import app.skin.AssetKey;
import app.ui.KeyboardSkin;

import kotlin.jvm.functions.Function2;

public final class SpacedComposable implements Function2 {
    public final Modifier $style;
    public final int $revision;
    public final KeyVisuals $state;
    public final KeyboardSkin $text;
    public final float $x;
    public final boolean $zOrder;
    public final AssetKey $token;

    public SpacedComposable(float f, KeyboardSkin keyboardSkin, KeyVisuals keyVisuals, AssetKey assetKey, boolean z, Modifier modifier, int i) {
        this.$x = f;
        this.$text = keyboardSkin;
        this.$state = keyVisuals;
        this.$token = assetKey;
        this.$zOrder = z;
        this.$style = modifier;
        this.$revision = i;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        Composer composer = (Composer) p1;
        ((Number) p2).intValue();
        // The lowest bit is forced on before updateChangedFlags adjusts the saved flags, the same
        // as in the other replay wrappers here.
        int changed$iv = RecomposeScopeImplKt.updateChangedFlags(this.$revision | 1);
        float f = this.$x;
        KeyboardSkin keyboardSkin = this.$text;
        KeyVisuals keyVisuals = this.$state;
        AssetKey assetKey = this.$token;
        boolean z = this.$zOrder;
        Modifier modifier = this.$style;
        KeyboardGestures.spacedKey(f, keyboardSkin, keyVisuals, assetKey, z, modifier, composer, changed$iv);
        return f3.z_2.a;
    }
}
