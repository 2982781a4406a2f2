/*
 * Restart lambda that replays one LongPressSelectionKey call from LetterKeyGestureKt on a
 * Composer, using arguments captured once in final fields.
 */
package app.keyboard.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.ui.Modifier;

import app.ui.KeyboardSkin;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class TextFieldWrapper implements Function2 {
    public final LongPressOptions options;
    public final LongPressStyle style;
    public final String text;
    /**
     * textColor and backgroundColor are raw long colour values, forwarded unchanged.
     */
    public final long textColor;
    public final long backgroundColor;
    public final KeyboardSkin skin;
    public final Modifier modifier;
    public final Function0 onClick;
    public final Function1 onSelect;
    public final ComposableLambda content;
    public final int changed;

    /**
     * Arguments are stored as given, in the order that LongPressSelectionKey takes them, with no
     * checks.
     */
    public TextFieldWrapper(LongPressOptions options, LongPressStyle style, String text, long textColor, long backgroundColor, KeyboardSkin keyboardSkin, Modifier modifier, Function0 onClick, Function1 onSelect, ComposableLambda content, int changed) {
        this.options = options;
        this.style = style;
        this.text = text;
        this.textColor = textColor;
        this.backgroundColor = backgroundColor;
        this.skin = keyboardSkin;
        this.modifier = modifier;
        this.onClick = onClick;
        this.onSelect = onSelect;
        this.content = content;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // The second argument is only checked: a non-Integer fails the cast and null fails
        // getClass, and its value is not read.
        Composer composer = (Composer) obj;
        ((Integer) obj2).getClass();
        // The low bit is set before updateChangedFlags; there is a single changed mask and no
        // separate defaults mask.
        int updatedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
        LongPressOptions longPressOptions = this.options;
        LongPressStyle longPressStyle = this.style;
        Function1 function1 = this.onSelect;
        ComposableLambda composableLambda = this.content;
        // The Composer and the updated mask go last, after the ten captured arguments.
        LetterKeyGestureKt.LongPressSelectionKey(longPressOptions, longPressStyle, this.text, this.textColor, this.backgroundColor, this.skin, this.modifier, this.onClick, function1, composableLambda, composer, updatedFlags);
        return Unit.INSTANCE;
    }
}
