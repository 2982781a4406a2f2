/*
 * Replays a KeyboardScreen call from saved arguments so Compose can restart it from its recompose
 * scope. Every callback, state object, the text, the timestamp and two change-flag words are
 * captured at construction. Each invoke passes them back to KeyboardScreenKt.KeyboardScreen in the
 * same order. The Composer comes from the first argument, and the second argument is ignored.
 */
package app.keyboard.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import app.keyboard.ui.KeyboardRuntimeConfig;
import app.ui2.AppMessageDialogRequest;
import app.ui3.ImeServiceDispatcher;
import app.ui3.ReferenceAdapter;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class KeyboardPanelLambda implements Function2 {
    public final KeyboardRuntimeConfig runtimeConfig;
    public final Function1 onSelect;
    public final Function1 onLongPress;
    public final String text;
    public final Function0 onDismiss;
    public final Modifier.Companion modifier;
    public final AppMessageDialogRequest messageDialogRequest;
    public final KeyboardUiState uiState;
    public final Function0 onEnter;
    public final ActionHandler2 secondaryActionHandler;
    public final Function1 onSwipe;
    public final Function1 onDelete;
    public final ImeServiceDispatcher serviceDispatcher;
    public final ReferenceAdapter referenceAdapter;
    /**
     * Despite its name, this field holds a DragListeners and fills that slot of KeyboardScreen.
     */
    public final DragListeners clipboard;
    public final Function1 onLanguageSelect;
    public final long timestamp;
    public final Function1 onDeleted;
    /**
     * changed and changed1 are the two change-flag words of the original call; KeyboardScreen
     * takes both, one per group of its parameters.
     */
    public final int changed;
    public final int changed1;

    /**
     * Stores its arguments without checks; the order matches the KeyboardScreen call in invoke.
     */
    public KeyboardPanelLambda(KeyboardRuntimeConfig runtimeConfig, Function1 onSelect, Function1 onLongPress,
            String text, Function0 onDismiss, Modifier.Companion modifier, AppMessageDialogRequest messageDialogRequest,
            KeyboardUiState uiState, Function0 onEnter, ActionHandler2 secondaryActionHandler, Function1 onSwipe,
            Function1 onDelete, ImeServiceDispatcher serviceDispatcher, ReferenceAdapter referenceAdapter,
            DragListeners clipboard, Function1 onLanguageSelect, long timestamp, Function1 onDeleted, int changed,
            int changed1) {
        this.runtimeConfig = runtimeConfig;
        this.onSelect = onSelect;
        this.onLongPress = onLongPress;
        this.text = text;
        this.onDismiss = onDismiss;
        this.modifier = modifier;
        this.messageDialogRequest = messageDialogRequest;
        this.uiState = uiState;
        this.onEnter = onEnter;
        this.secondaryActionHandler = secondaryActionHandler;
        this.onSwipe = onSwipe;
        this.onDelete = onDelete;
        this.serviceDispatcher = serviceDispatcher;
        this.referenceAdapter = referenceAdapter;
        this.clipboard = clipboard;
        this.onLanguageSelect = onLanguageSelect;
        this.timestamp = timestamp;
        this.onDeleted = onDeleted;
        this.changed = changed;
        this.changed1 = changed1;
    }

    @Override
    public final Object invoke(Object o, Object o1) {
        Composer composer = (Composer) o;
        // Only the first flag word gets bit 0 forced on before normalising, and the second is
        // normalised as stored; swapping them would mark the wrong parameters as changed.
        int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
        int updateChangedFlags1 = RecomposeScopeImplKt.updateChangedFlags(this.changed1);
        long j = this.timestamp;
        Function1 function1 = this.onDeleted;
        // Arguments go through in constructor order, with timestamp and onDeleted read into locals
        // first; both flag words come last.
        KeyboardScreenKt.KeyboardScreen(this.runtimeConfig, this.onSelect, this.onLongPress, this.text, this.onDismiss, this.modifier, this.messageDialogRequest, this.uiState, this.onEnter, this.secondaryActionHandler, this.onSwipe, this.onDelete, this.serviceDispatcher, this.referenceAdapter, this.clipboard, this.onLanguageSelect, j, function1, composer, updateChangedFlags, updateChangedFlags1);
        return Unit.INSTANCE;
    }
}
