/*
 * Restart lambda that replays one call of KeyboardKeyContent's key composable on a Composer. All
 * twenty-eight key arguments, covering content, size, visual state, long-press behaviour,
 * callbacks and asset references, are captured once in final fields. Each invoke therefore repeats
 * the same call with a fresh Composer and the masks updated for reuse.
 */
package app.keyboard.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.vector.ImageVector;

import app.skin.AssetKey;
import app.skin.AssetKey2;
import app.skin.AssetKind;
import app.ui.KeyboardSkin;
import app.ui2.ButtonEmphasis;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class KeyboardKeyComposable implements Function2 {
    public final String text;
    public final float keyWidth;
    public final KeyboardSkin skin;
    public final KeyVisuals visuals;
    public final String hintText;
    public final boolean showHint;
    public final float keyHeight;
    public final boolean pressed;
    public final boolean enabled;
    public final boolean highlighted;
    public final String subText;
    public final LongPressOptions longPressOptions;
    public final LongPressStyle longPressStyle;
    /**
     * textColor and backgroundColor are raw long colour values, forwarded without conversion.
     */
    public final long textColor;
    public final long backgroundColor;
    public final Function1 onLongPressSelect;
    public final boolean hapticFeedback;
    public final Function0 onClick;
    public final Modifier modifier;
    public final Modifier contentModifier;
    public final ButtonEmphasis emphasis;
    public final boolean functional;
    public final boolean selected;
    public final AssetKind assetKind;
    public final AssetKey assetKey;
    public final AssetKey2 assetKey2;
    public final ImageVector icon;
    public final Function0 onLongPress;
    /**
     * The three changed masks span the twenty-eight arguments and are forwarded in order;
     * defaultFlags is a separate mask passed after them.
     */
    public final int changed;
    public final int changed1;
    public final int changed2;
    public final int defaultFlags;

    /**
     * Stores each argument exactly as given, with no checks or defaults applied.
     */
    public KeyboardKeyComposable(String text, float keyWidth, KeyboardSkin skin, KeyVisuals visuals, String hintText, boolean showHint, float keyHeight, boolean pressed, boolean enabled, boolean highlighted, String subText, LongPressOptions longPressOptions, LongPressStyle longPressStyle, long textColor, long backgroundColor, Function1 onLongPressSelect, boolean hapticFeedback, Function0 onClick, Modifier modifier, Modifier contentModifier, ButtonEmphasis emphasis, boolean functional, boolean selected, AssetKind assetKind, AssetKey assetKey, AssetKey2 assetKey2, ImageVector icon, Function0 onLongPress, int changed, int changed1, int changed2, int defaultFlags) {
        this.text = text;
        this.keyWidth = keyWidth;
        this.skin = skin;
        this.visuals = visuals;
        this.hintText = hintText;
        this.showHint = showHint;
        this.keyHeight = keyHeight;
        this.pressed = pressed;
        this.enabled = enabled;
        this.highlighted = highlighted;
        this.subText = subText;
        this.longPressOptions = longPressOptions;
        this.longPressStyle = longPressStyle;
        this.textColor = textColor;
        this.backgroundColor = backgroundColor;
        this.onLongPressSelect = onLongPressSelect;
        this.hapticFeedback = hapticFeedback;
        this.onClick = onClick;
        this.modifier = modifier;
        this.contentModifier = contentModifier;
        this.emphasis = emphasis;
        this.functional = functional;
        this.selected = selected;
        this.assetKind = assetKind;
        this.assetKey = assetKey;
        this.assetKey2 = assetKey2;
        this.icon = icon;
        this.onLongPress = onLongPress;
        this.changed = changed;
        this.changed1 = changed1;
        this.changed2 = changed2;
        this.defaultFlags = defaultFlags;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // The second argument is only checked: a non-Integer fails the cast and null fails
        // getClass, and its value is not read.
        Composer composer = (Composer) obj;
        ((Integer) obj2).getClass();
        // Only the first mask gets its low bit set before updateChangedFlags.
        int updatedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
        // changed1 and changed2 go through updateChangedFlags without the extra bit.
        int updatedFlags2 = RecomposeScopeImplKt.updateChangedFlags(this.changed1);
        int updatedFlags3 = RecomposeScopeImplKt.updateChangedFlags(this.changed2);
        Function0 function0 = this.onLongPress;
        // defaultFlags is passed through untouched as the last argument, after the three updated
        // masks.
        int defaultFlags = this.defaultFlags;
        // The argument order must match the composable's parameter list exactly. Adding a key
        // parameter means adding a field, a constructor argument and a position in this call,
        // while keeping the three masks aligned with the arguments they cover.
        KeyboardKeyContent.FigmaKey(this.text, this.keyWidth, this.skin, this.visuals, this.hintText, this.showHint, this.keyHeight, this.pressed, this.enabled, this.highlighted, this.subText, this.longPressOptions, this.longPressStyle, this.textColor, this.backgroundColor, this.onLongPressSelect, this.hapticFeedback, this.onClick, this.modifier, this.contentModifier, this.emphasis, this.functional, this.selected, this.assetKind, this.assetKey, this.assetKey2, this.icon, function0, composer, updatedFlags, updatedFlags2, updatedFlags3, defaultFlags);
        return Unit.INSTANCE;
    }
}
