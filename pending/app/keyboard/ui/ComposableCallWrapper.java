/*
 * Packs the arguments of one of two composable calls so the call can be replayed later with a
 * Composer and a flags number. Each constructor fills the same generic Object slots and sets the
 * variant. invoke casts the slots back to the types that constructor stored and forwards them.
 * Slot names do not describe their contents, so a slot's meaning depends on the variant. Adding a
 * parameter means keeping both constructors and both invoke branches in step.
 */
package app.keyboard.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.ImageBitmap;
import androidx.compose.ui.graphics.vector.ImageVector;

import app.member.MemberComposables;
import app.member.MemberUiState;
import app.skin.AssetKey;
import app.skin.SkinKeyStyle;
import app.skin.SkinRoleOverride;
import app.ui.KeyboardSkin;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class ComposableCallWrapper implements Function2 {
    /**
     * Shared slot: it holds an AssetKey for variant 0 and the MemberUiState for variant 1. The
     * other Object slots are reused the same way, with their types fixed by whichever constructor
     * ran.
     */
    public final Object $action;
    public final Object $brush;
    public final boolean $enabled;
    /**
     * Set to 0 by the icon constructor and 1 by the member constructor. invoke's default branch
     * takes every value other than 0.
     */
    public final int variant;
    public final Object $captionThumbnail;
    public final Object $interactionSource;
    /**
     * $revision and $time are the saved flag words from the original call. Both are passed through
     * updateChangedFlags on each replay.
     */
    public final int $revision;
    public final Object $shortcutFallbackText;
    public final Object $shortcutSurfaces;
    public final Object $state;
    public final Object $style;
    public final Object $text;
    public final int $time;
    public final Modifier $token;
    public final Object $x;

    /**
     * Variant 0. The skin goes into $shortcutSurfaces, keyVisuals into $style and keyStyle into
     * $shortcutFallbackText, so invoke must read them back from those slots in
     * SpaceVoiceTargetIcon's order.
     */
    public ComposableCallWrapper(AssetKey action, ImageVector brush, String text, boolean enabled, KeyboardSkin skin, KeyVisuals keyVisuals, ImageBitmap interactionSource, SkinRoleOverride state, SkinKeyStyle keyStyle, String captionThumbnail, Modifier token, Modifier x, int revision, int time) {
        this.variant = 0;
        this.$action = action;
        this.$brush = brush;
        this.$text = text;
        this.$enabled = enabled;
        this.$shortcutSurfaces = skin;
        this.$style = keyVisuals;
        this.$interactionSource = interactionSource;
        this.$state = state;
        this.$shortcutFallbackText = keyStyle;
        this.$captionThumbnail = captionThumbnail;
        this.$token = token;
        this.$x = x;
        this.$revision = revision;
        this.$time = time;
    }

    /**
     * Variant 1. The member state and its callbacks fill the slots in the order MemberScreen takes
     * them, with the boolean in $enabled and the modifier in $token.
     */
    public ComposableCallWrapper(MemberUiState memberUiState, Function1 function1, Function1 function12, Function0 function0, Function2 function2, Function0 function02, Function0 function03, Function0 function04, Function0 function05, Function0 function06, boolean z, Modifier modifier, int i, int i2) {
        this.variant = 1;
        this.$action = memberUiState;
        this.$brush = function1;
        this.$text = function12;
        this.$captionThumbnail = function0;
        this.$shortcutSurfaces = function2;
        this.$style = function02;
        this.$interactionSource = function03;
        this.$state = function04;
        this.$shortcutFallbackText = function05;
        this.$x = function06;
        this.$enabled = z;
        this.$token = modifier;
        this.$revision = i;
        this.$time = i2;
    }

    // Variant 0 draws the space voice key icon, variant 1 the member screen.
    @Override
    public final Object invoke(Object p1, Object p2) {
        Composer composer = (Composer) p1;
        // The incoming flags number is read only to check its type. The stored flag words drive
        // the forwarded call.
        Number javaClass = (Number) p2;
        switch (this.variant) {
            case 0:
                javaClass.intValue();
                // The lowest bit is forced on before updateChangedFlags adjusts the saved flags
                // for this replay.
                int revision = RecomposeScopeImplKt.updateChangedFlags(this.$revision | 1);
                int time0 = RecomposeScopeImplKt.updateChangedFlags(this.$time);
                // Each cast relies on the variant 0 constructor's parameter types. A wrong type
                // surfaces here as a ClassCastException, not at construction.
                KeyboardGestures.SpaceVoiceTargetIcon((AssetKey) this.$action, (ImageVector) this.$brush, (String) this.$text, this.$enabled, (KeyboardSkin) this.$shortcutSurfaces, (KeyVisuals) this.$style, (ImageBitmap) this.$interactionSource, (SkinRoleOverride) this.$state, (SkinKeyStyle) this.$shortcutFallbackText, (String) this.$captionThumbnail, this.$token, (Modifier) this.$x, composer, revision, time0);
                return f3.z_2.a;
            default:
                javaClass.intValue();
                int revision2 = RecomposeScopeImplKt.updateChangedFlags(this.$revision | 1);
                int time = RecomposeScopeImplKt.updateChangedFlags(this.$time);
                // Same flag handling as variant 0. The casts mirror the variant 1 constructor, so
                // a slot moved in one place must be moved in the other.
                MemberComposables.MemberScreen((MemberUiState) this.$action, (Function1) this.$brush, (Function1) this.$text, (Function0) this.$captionThumbnail, (Function2) this.$shortcutSurfaces, (Function0) this.$style, (Function0) this.$interactionSource, (Function0) this.$state, (Function0) this.$shortcutFallbackText, (Function0) this.$x, this.$enabled, this.$token, composer, revision2, time);
                return f3.z_2.a;
        }
    }
}
