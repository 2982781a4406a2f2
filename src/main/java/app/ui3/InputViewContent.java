/*
 * Composable bodies for the keyboard's input view, written as Compose lambdas that take a Composer
 * and an int of change flags. Level 0 binds the app copy from the service's editor settings to
 * LocalAppCopy and hosts a remembered level-1 instance that carries the same captured values. Any
 * other index calls the service's KeyboardView with the runtime config. Both bodies return Unit
 * and skip their work when Compose reports that nothing changed.
 */
package app.ui3;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.CompositionLocalKt;
import androidx.compose.runtime.ProvidableCompositionLocal;
import androidx.compose.runtime.ProvidedValue;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import app.keyboard.ui.KeyboardRuntimeCallbacks;
import app.keyboard.ui.KeyboardRuntimeConfig;
import app.skin.ResolvedKeyboardSkin;
import app.ui2.AppCopyKt;

import com.valmetia.newime.app.ComposeImeService;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * One composable body per nesting level, chosen by `index`: 0 provides the editor strings (the app
 * config's copy), the next draws the service's keyboard. Each level creates the next with the same
 * captured values. The first commit's levels 1 (the feedback host over the whole window) and 2
 * (KeyboardScreen) are split to InputViewContentRest, in pending/.
 */
public final class InputViewContent implements Function2 {
    /**
     * 0 selects the provider body; every other value selects the default keyboard body.
     */
    public final int index;
    public final ComposeImeService service;
    public final Function1 callback;
    public final KeyboardRuntimeConfig state;
    public final KeyboardRuntimeCallbacks secondaryState;
    /**
     * callback, secondaryState, token, params and onClose are read by neither body here; level 0
     * only passes them on to the next level.
     */
    public final long token;
    public final ResolvedKeyboardSkin params;
    public final Function1 onClose;

    public InputViewContent(ComposeImeService service, Function1 callback, KeyboardRuntimeConfig state,
            KeyboardRuntimeCallbacks secondaryState, long token, ResolvedKeyboardSkin params, Function1 onClose,
            int index) {
        this.index = index;
        this.service = service;
        this.callback = callback;
        this.state = state;
        this.secondaryState = secondaryState;
        this.token = token;
        this.params = params;
        this.onClose = onClose;
    }

    @Override
    public final Object invoke(Object arg1, Object arg2) {
        switch (index) {
            case 0:
                {
                    Composer composer = (Composer) arg1;
                    int i = (Integer) arg2;
                    // The low two bits of the change mask are 2 when the caller reports no change.
                    // With bit 0, this lets the composer either run the body or skip it and keep
                    // the earlier output.
                    if (composer.shouldExecute((i & 3) != 2, i & 1)) {
                        // The trace start and end are paired and are only emitted while a
                        // composition trace is running.
                        if (ComposerKt.isTraceInProgress()) {
                            ComposerKt.traceEventStart(958567275, i, -1, "com.valmetia.newime.app.ComposeImeService.onCreateInputView.<anonymous>.<anonymous>.<anonymous> (ComposeImeService.kt:706)");
                        }

                        ProvidableCompositionLocal key2 = AppCopyKt.LocalAppCopy;
                        ComposeImeService service = this.service;
                        // The app copy is read again each time this body runs, so a recomposition
                        // picks up a changed value.
                        ProvidedValue provided = key2.provides(service.getEditorSettings().getAppCopy());
                        ResolvedKeyboardSkin resolvedKeyboardSkin = params;

                        Function1 function1 = onClose;
                        // With a fixed key, rememberComposableLambda keeps the same lambda across
                        // recompositions and updates what it captures, so the nested content is
                        // not rebuilt. The new instance has index 1, so it runs the default
                        // branch.
                        CompositionLocalKt.CompositionLocalProvider(provided, (Function2) ComposableLambdaKt.rememberComposableLambda(1818732203, true, new InputViewContent(service, callback, this.state, secondaryState, this.token, resolvedKeyboardSkin, function1, 1), composer, 54), composer, ProvidedValue.$stable | 48);

                        if (ComposerKt.isTraceInProgress()) {
                            ComposerKt.traceEventEnd();
                        }
                    } else {
                        // Skipping keeps the provider and keyboard emitted earlier.
                        composer.skipToGroupEnd();
                    }
                    return Unit.INSTANCE;
                }
            default:
                {
                    Composer composer = (Composer) arg1;
                    int i = (Integer) arg2;
                    if (composer.shouldExecute((i & 3) != 2, i & 1)) {
                        // The keyboard the service draws: its keys, bars, panels and dialogs, as the
                        // runtime config (the user's settings) says.
                        service.KeyboardView(this.state, composer, 0);
                    } else {
                        composer.skipToGroupEnd();
                    }
                    return Unit.INSTANCE;
                }
        }
    }

}
