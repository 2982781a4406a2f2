/*
 * Stores the full argument list of KeyboardInputModes.bottomKeyRow and replays that call with the
 * Composer it is invoked with. The list holds three input methods, the enter key, skin, visuals,
 * an enabled flag, a count, an alpha and seven callbacks. Every kind ends in the same bottomKeyRow
 * call with the same arguments. The call takes two changed-bit words, and each goes through
 * updateChangedFlags on its own.
 */
package app.keyboard.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import app.dispatch.InputMethod;
import app.ui.KeyboardSkin;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class ComposableWrapper2 implements Function2 {
    public final InputMethod first;

    /**
     * First changed-bits word; it is ORed with 1 before updateChangedFlags.
     */
    public final int changedFlags;

    /**
     * Second changed-bits word; unlike changedFlags it goes to updateChangedFlags without ORing in
     * 1.
     */
    public final int changedFlags2;

    /**
     * Holds the KeyboardEnterKey argument, passed fourth to bottomKeyRow.
     */
    public final KeyboardEnterKey repository;

    /**
     * Holds the KeyboardSkin argument, passed fifth to bottomKeyRow.
     */
    public final KeyboardSkin modifier;

    public final InputMethod second;

    public final InputMethod third;

    public final int kind;

    /**
     * Holds the KeyVisuals argument, passed sixth to bottomKeyRow.
     */
    public final KeyVisuals scope;

    public final boolean enabled;

    public final int count;

    public final float alpha;

    public final Function0 onClickA;

    public final Function0 onClickB;

    public final Function0 onClickC;

    public final Function1 onValueChange;

    public final Function0 onLongClick;

    public final Function1 onSelect;

    public final Function1 onDismiss;

    /**
     * Values are stored in the order bottomKeyRow takes them, and kind serves only to pick a
     * switch branch. The three InputMethod parameters share one type, so swapping them at a call
     * site compiles and silently reorders the keys passed on.
     */
    public ComposableWrapper2(InputMethod first, InputMethod second, InputMethod third, KeyboardEnterKey keyboardEnterKey, KeyboardSkin skin, KeyVisuals visuals, boolean enabled, int count, float alpha, Function0 onClickA, Function0 onClickB, Function0 onClickC, Function1 onValueChange, Function0 onLongClick, Function1 onSelect, Function1 onDismiss, int changedFlags, int changedFlags2, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.repository = keyboardEnterKey;
        this.modifier = skin;
        this.scope = visuals;
        this.enabled = enabled;
        this.count = count;
        this.alpha = alpha;
        this.onClickA = onClickA;
        this.onClickB = onClickB;
        this.onClickC = onClickC;
        this.onValueChange = onValueChange;
        this.onLongClick = onLongClick;
        this.onSelect = onSelect;
        this.onDismiss = onDismiss;
        this.changedFlags = changedFlags;
        this.changedFlags2 = changedFlags2;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        int intValue = this.changedFlags;
        // Computed once before the switch because every branch passes the same adjusted first
        // word.
        int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(intValue | 1);
        switch (this.kind) {
            case 0: {
                // The second word is adjusted here, at replay time, from the value stored at
                // construction.
                int updateChangedFlags2 = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags2);
                InputMethod firstMethod = this.first;
                InputMethod secondMethod = this.second;
                InputMethod thirdMethod = this.third;
                KeyboardEnterKey keyboardEnterKey = this.repository;
                KeyboardInputModes.bottomKeyRow(firstMethod, secondMethod, thirdMethod, keyboardEnterKey, this.modifier, this.scope, this.enabled, this.count, this.alpha, this.onClickA, this.onClickB, this.onClickC, this.onValueChange, this.onLongClick, this.onSelect, this.onDismiss, (Composer) composer, updateChangedFlags, updateChangedFlags2);
                break;
            }
            default: {
                int updateChangedFlags3 = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags2);
                InputMethod firstMethod = this.first;
                InputMethod secondMethod = this.second;
                InputMethod thirdMethod = this.third;
                KeyboardEnterKey keyboardEnterKey2 = this.repository;
                KeyboardInputModes.bottomKeyRow(firstMethod, secondMethod, thirdMethod, keyboardEnterKey2, this.modifier, this.scope, this.enabled, this.count, this.alpha, this.onClickA, this.onClickB, this.onClickC, this.onValueChange, this.onLongClick, this.onSelect, this.onDismiss, (Composer) composer, updateChangedFlags, updateChangedFlags3);
                break;
            }
        }
        // The shared value is returned after the call whichever branch ran.
        return f3.z_2.a;
    }
}
