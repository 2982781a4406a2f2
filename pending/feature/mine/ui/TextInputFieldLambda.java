/*
 * Captures every argument of one MinePageComponents.fidelityTextField call so the Compose runtime
 * can replay that call on recomposition. These run from the text value and change handler through
 * colors, shape, text style, border width and elevation. invoke passes the fifteen stored values
 * in constructor order. After them come the composer, two rebuilt flag words and the stored extra
 * value.
 */
package feature.mine.ui;

import androidx.compose.foundation.shape.RoundedCornerShape;
import androidx.compose.foundation.text.KeyboardOptions;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.text.TextStyle;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class TextInputFieldLambda implements Function2 {
    public final String value;
    public final Function1 onValueChange;
    public final String placeholder;
    /**
     * The field is typed as Modifier.Companion, the empty modifier object, so this replay can only
     * carry the plain modifier and no chain built on it.
     */
    public final Modifier.Companion modifier;
    public final boolean enabled;
    public final KeyboardOptions keyboardOptions;
    public final ComposableLambda trailingIcon;
    /**
     * Colors are kept as the packed long values Compose passes for them, not as Color objects.
     */
    public final long containerColor;
    public final RoundedCornerShape shape;
    public final long borderColor;
    public final long textColor;
    public final TextStyle textStyle;
    public final long cursorColor;
    public final float borderWidth;
    public final float elevation;
    /**
     * Two flag words are needed because one int cannot hold change bits for fifteen parameters.
     * extra is passed through untouched as the last argument.
     */
    public final int changedFlags;
    public final int changedFlags2;
    public final int extra;

    public TextInputFieldLambda(String value, Function1 onValueChange, String placeholder, Modifier.Companion modifier, boolean enabled, KeyboardOptions keyboardOptions, ComposableLambda trailingIcon, long containerColor, RoundedCornerShape shape, long borderColor, long textColor, TextStyle textStyle, long cursorColor, float borderWidth, float elevation, int changedFlags, int changedFlags2, int extra) {
        this.value = value;
        this.onValueChange = onValueChange;
        this.placeholder = placeholder;
        this.modifier = modifier;
        this.enabled = enabled;
        this.keyboardOptions = keyboardOptions;
        this.trailingIcon = trailingIcon;
        this.containerColor = containerColor;
        this.shape = shape;
        this.borderColor = borderColor;
        this.textColor = textColor;
        this.textStyle = textStyle;
        this.cursorColor = cursorColor;
        this.borderWidth = borderWidth;
        this.elevation = elevation;
        this.changedFlags = changedFlags;
        this.changedFlags2 = changedFlags2;
        this.extra = extra;
    }

    public final Object invoke(Object p1, Object p2) {
        Composer $composer = (Composer) p1;
        ((Integer) p2).intValue();
        // Only the first word gets bit 0, which forces the replayed call to run instead of
        // skipping; the second is passed through updateChangedFlags unchanged.
        int $changed = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1);
        int $changed1 = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags2);
        String it = this.placeholder;
        float it2 = this.elevation;
        int it3 = this.extra;
        MinePageComponents.fidelityTextField(this.value, this.onValueChange, it, this.modifier, this.enabled, this.keyboardOptions, this.trailingIcon, this.containerColor, this.shape, this.borderColor, this.textColor, this.textStyle, this.cursorColor, this.borderWidth, it2, $composer, $changed, $changed1, it3);
        return Unit.INSTANCE;
    }
}
