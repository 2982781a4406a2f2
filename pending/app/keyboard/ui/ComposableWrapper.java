/*
 * Restart lambda that re-runs either KeyboardTextPanels.KeyButton (classId 0) or
 * MineSupportScreens.MessageNotificationPage (classId 1) on a Composer, using arguments stored
 * when the lambda was built. The two constructors put different types into the shared Object
 * fields and give the two int fields different roles. invoke must therefore cast them back in the
 * same layout that its constructor used.
 */
package app.keyboard.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import java.util.List;

import app.skin.AssetKind;
import app.ui.KeyboardSkin;
import feature.mine.ui.MineSupportScreens;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class ComposableWrapper implements Function2 {
    public final int classId;
    public final String title;
    public final Object content;
    public final Object extra;
    public final Object action;
    public final boolean enabled;
    public final Object extra2;
    public final Function0 onClick;
    public final int primaryFlags;
    public final int secondaryFlags;

    /**
     * KeyButton form: primaryFlags and secondaryFlags are its first and second changed masks.
     */
    public ComposableWrapper(String str, Modifier modifier, KeyboardSkin keyboardSkin, KeyVisuals keyVisuals, boolean z, AssetKind assetKind, Function0 function0, int i, int i2) {
        this.classId = 0;
        this.title = str;
        this.content = modifier;
        this.extra = keyboardSkin;
        this.action = keyVisuals;
        this.enabled = z;
        this.extra2 = assetKind;
        this.onClick = function0;
        this.primaryFlags = i;
        this.secondaryFlags = i2;
    }

    /**
     * MessageNotificationPage form: primaryFlags is an ordinary int argument of the page and
     * secondaryFlags is its only changed mask. content holds the List, extra a Function1 and
     * action a Function0.
     */
    public ComposableWrapper(List list, boolean z, String str, int i, Function0 function0, Function1 function1, Function0 function02, Modifier.Companion companion, int i2) {
        this.classId = 1;
        this.content = list;
        this.enabled = z;
        this.title = str;
        this.primaryFlags = i;
        this.onClick = function0;
        this.extra = function1;
        this.action = function02;
        this.extra2 = companion;
        this.secondaryFlags = i2;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.classId) {
            case 0: {
                Composer composer = (Composer) obj;
                ((Integer) obj2).getClass();
                // Only the first mask gets its low bit set; the second goes through
                // updateChangedFlags without it.
                int updatedFlags = RecomposeScopeImplKt.updateChangedFlags(this.primaryFlags | 1);
                int updatedFlags2 = RecomposeScopeImplKt.updateChangedFlags(this.secondaryFlags);
                AssetKind assetKind = (AssetKind) this.extra2;
                Function0 function0 = this.onClick;
                KeyboardTextPanels.KeyButton(this.title, (Modifier) this.content, (KeyboardSkin) this.extra, (KeyVisuals) this.action, this.enabled, assetKind, function0, composer, updatedFlags, updatedFlags2);
                return Unit.INSTANCE;
            }
            default: {
                Composer composer2 = (Composer) obj;
                ((Integer) obj2).getClass();
                // Here the low bit goes onto secondaryFlags, because primaryFlags is page data and
                // is passed through as it is.
                int updatedFlags3 = RecomposeScopeImplKt.updateChangedFlags(this.secondaryFlags | 1);
                Function0 function02 = (Function0) this.action;
                Modifier.Companion companion = (Modifier.Companion) this.extra2;
                MineSupportScreens.MessageNotificationPage((List) this.content, this.enabled, this.title, this.primaryFlags, this.onClick, (Function1) this.extra, function02, companion, composer2, updatedFlags3);
                return Unit.INSTANCE;
            }
        }
    }
}
