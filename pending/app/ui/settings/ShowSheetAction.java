/*
 * Click action that starts a SheetDismissCoroutine in the given CoroutineScope for the sheet
 * state, dismiss callback, result callback and tag, then returns at once without waiting for it.
 */
package app.ui.settings;

import androidx.compose.material3.SheetState;

import app.coroutines.scope.CoroutineBuilders;
import app.coroutines.scope.CoroutineScope;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Each field is captured at construction and passed unchanged to the coroutine.
 */
public final class ShowSheetAction implements Function0 {
    public final CoroutineScope scope;
    public final SheetState sheetState;
    public final Function0 onDismiss;
    public final Function1 onResult;
    public final String tag;

    public ShowSheetAction(
            CoroutineScope scope, SheetState sheetState, Function0 onDismiss, Function1 onResult, String tag) {
        this.scope = scope;
        this.sheetState = sheetState;
        this.onDismiss = onDismiss;
        this.onResult = onResult;
        this.tag = tag;
    }

    @Override
    public final Object invoke() {
        SheetDismissCoroutine sheetDismissCoroutine =
                new SheetDismissCoroutine(
                        this.sheetState, this.onDismiss, this.onResult, this.tag, null);
        // A new coroutine is launched on every invocation, so two quick clicks start two
        // independent runs.
        CoroutineBuilders.launch(this.scope, null, null, sheetDismissCoroutine, 3);
        return Unit.INSTANCE;
    }
}
