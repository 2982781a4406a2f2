/*
 * Restart lambda that re-runs KeyboardKeyContent.SkinRoleIconContent on a Composer with the icon
 * arguments captured at construction. classId comes from the caller, yet both branches of invoke
 * make the same call with the same fields, so its value does not change what is drawn.
 */
package app.keyboard.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.ColorFilter;
import androidx.compose.ui.graphics.ImageBitmap;

import app.skin.SkinRoleOverride;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ComposeContentWrapper implements Function2 {
    public final int classId;
    public final SkinRoleOverride roleOverride;
    public final ImageBitmap image;
    public final String contentDescription;
    public final float alpha;
    public final boolean selected;
    public final Modifier modifier;
    public final Modifier iconModifier;
    public final ColorFilter colorFilter;
    public final ComposableLambda content;
    public final int changed;
    public final int defaultFlags;

    /**
     * classId comes last, after changed and defaultFlags, which are the two int masks forwarded to
     * SkinRoleIconContent.
     */
    public ComposeContentWrapper(SkinRoleOverride roleOverride, ImageBitmap image, String contentDescription, float alpha, boolean selected, Modifier modifier, Modifier iconModifier, ColorFilter colorFilter, ComposableLambda content, int changed, int defaultFlags, int classId) {
        this.classId = classId;
        this.roleOverride = roleOverride;
        this.image = image;
        this.contentDescription = contentDescription;
        this.alpha = alpha;
        this.selected = selected;
        this.modifier = modifier;
        this.iconModifier = iconModifier;
        this.colorFilter = colorFilter;
        this.content = content;
        this.changed = changed;
        this.defaultFlags = defaultFlags;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.classId) {
            case 0: {
                // The Integer argument is cast and null-checked, but the re-run uses the stored
                // masks rather than its value.
                Composer composer = (Composer) obj;
                ((Integer) obj2).getClass();
                // The low bit is set on the saved changed mask before updateChangedFlags; the
                // result becomes the mask for this re-run.
                int updatedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                ComposableLambda composableLambda = this.content;
                // defaultFlags is forwarded without any flag update, unlike changed.
                int defaultFlags = this.defaultFlags;
                KeyboardKeyContent.SkinRoleIconContent(this.roleOverride, this.image, this.contentDescription, this.alpha, this.selected, this.modifier, this.iconModifier, this.colorFilter, composableLambda, composer, updatedFlags, defaultFlags);
                return Unit.INSTANCE;
            }
            default: {
                Composer composer2 = (Composer) obj;
                ((Integer) obj2).getClass();
                int updatedFlags2 = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                ComposableLambda composableLambda2 = this.content;
                int defaultFlags2 = this.defaultFlags;
                KeyboardKeyContent.SkinRoleIconContent(this.roleOverride, this.image, this.contentDescription, this.alpha, this.selected, this.modifier, this.iconModifier, this.colorFilter, composableLambda2, composer2, updatedFlags2, defaultFlags2);
                return Unit.INSTANCE;
            }
        }
    }
}
