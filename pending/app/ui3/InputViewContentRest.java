/*
 * Two levels of composable content for the input view, chosen by index. Level 1 wraps a new
 * level-2 InputViewContent in AppFeedbackHost, and every other index composes KeyboardScreen from
 * the service's current state. Instances are built from an existing InputViewContent and carry its
 * eight fields unchanged, so both levels share the same service, callbacks, runtime config, token
 * and skin. Each invoke receives the Composer and the changed flags and skips when Compose reports
 * nothing to redo. Otherwise it emits its content inside an optional trace section.
 */
package app.ui3;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.CompositionLocalKt;
import androidx.compose.runtime.ProvidableCompositionLocal;
import androidx.compose.runtime.ProvidedValue;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import app.dispatch.ImeUiState;
import app.keyboard.ui.KeyboardRuntimeCallbacks;
import app.keyboard.ui.KeyboardRuntimeConfig;
import app.keyboard.ui.KeyboardScreenKt;
import app.skin.ResolvedKeyboardSkin;
import app.ui2.AppCopyKt;
import app.ui2.AppFeedbackKt;
import app.ui2.AppMessageDialogRequest;

import com.valmetia.newime.app.ComposeImeService;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * InputViewContent's levels 1 and 2 as the first commit wrote them: 1 wraps the keyboard in the
 * feedback host, which fills the whole window (the full-height input view whose keyboard surface
 * height and dialog mask go through KeyboardSurfaceController, which exists nowhere); 2 builds
 * KeyboardScreen (pending) with callbacks on service members that exist nowhere (BoundMethodReference,
 * ResolvedSkinCallback, ActionLabel, contentVersion, keyboardState, panelState, overlayState). Split
 * from src/main/java/app/ui3/InputViewContent.java, whose next level draws the built keyboard.
 */
public final class InputViewContentRest implements Function2 {
    /**
     * 1 selects the feedback-host wrapper; any other value selects the keyboard screen.
     */
    public final int index;
    public final ComposeImeService service;
    /**
     * Passed to the inner level and as KeyboardScreen's second argument.
     */
    public final Function1 callback;
    public final KeyboardRuntimeConfig state;
    public final KeyboardRuntimeCallbacks secondaryState;
    /**
     * Passed to ResolvedSkinCallback as the user scheme id. A change in it recreates the skin
     * callback on the next recomposition.
     */
    public final long token;
    public final ResolvedKeyboardSkin params;
    /**
     * Handed on to the inner InputViewContent and, at the keyboard level, as KeyboardScreen's
     * final content argument.
     */
    public final Function1 onClose;

    /**
     * Copying index too means invoke dispatches on the source's index. The callbacks and skin are
     * shared references, not copies.
     */
    public InputViewContentRest(InputViewContent content) {
        this.index = content.index;
        this.service = content.service;
        this.callback = content.callback;
        this.state = content.state;
        this.secondaryState = content.secondaryState;
        this.token = content.token;
        this.params = content.params;
        this.onClose = content.onClose;
    }

    @Override
    public final Object invoke(Object arg1, Object arg2) {
        switch (index) {
            case 1:
                {
                    // arg1 and arg2 are the Composer and the changed flags that Compose passes to
                    // a two-argument composable lambda.
                    Composer composer = (Composer) arg1;
                    int i = (Integer) arg2;
                    // shouldExecute uses the low bits of the changed flags to decide whether this
                    // group must run. When it returns false, skipToGroupEnd keeps the output from
                    // the previous composition.
                    if (composer.shouldExecute((3 & i) != 2, i & 1)) {
                        if (ComposerKt.isTraceInProgress()) {
                            // Trace calls run only while a trace is being recorded, and
                            // traceEventEnd below closes the event opened here.
                            ComposerKt.traceEventStart(1818732203, i, -1, "com.valmetia.newime.app.ComposeImeService.onCreateInputView.<anonymous>.<anonymous>.<anonymous>.<anonymous> (ComposeImeService.kt:709)");
                        }
                        ComposeImeService service = this.service;
                        ResolvedKeyboardSkin resolvedKeyboardSkin = params;
                        Function1 function1 = onClose;
                        // The inner lambda is remembered under key 955787113, the same key the
                        // default branch traces with. It is an InputViewContent at index 2, built
                        // from this instance's fields.
                        AppFeedbackKt.AppFeedbackHost(null,
                                ComposableLambdaKt.rememberComposableLambda(955787113, true,
                                new InputViewContent(service, callback, this.state, secondaryState, this.token, resolvedKeyboardSkin, function1, 2), composer, 54), composer, 48);
                        if (ComposerKt.isTraceInProgress()) {
                            ComposerKt.traceEventEnd();
                        }
                    } else {
                        composer.skipToGroupEnd();
                    }
                    return Unit.INSTANCE;
                }
            default:
                {
                    Composer composer = (Composer) arg1;
                    int i = (Integer) arg2;
                    if (composer.shouldExecute((i & 3) != 2, i & 1)) {
                        if (ComposerKt.isTraceInProgress()) {
                            ComposerKt.traceEventStart(955787113, i, -1, "com.valmetia.newime.app.ComposeImeService.onCreateInputView.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (ComposeImeService.kt:710)");
                        }
                        ComposeImeService service = this.service;
                        // uiState is read on every pass that is not skipped, so KeyboardScreen
                        // receives the state current at that recomposition.
                        ImeUiState uiState = service.getUiState();
                        // Reading contentVersion during composition subscribes this scope, so each
                        // change of the value recomposes the keyboard.
                        long contentVersion = service.contentVersion.getLongValue();
                        // Each callback is rebuilt only on first composition or when the instance
                        // it binds changes. KeyboardScreen therefore receives the same lambda
                        // objects between recompositions. The rememberedValue calls read
                        // consecutive slots, so their number and order must stay fixed.
                        boolean loginChanged = composer.changedInstance(service);
                        // Each rememberedValue call reads the next slot of this group.
                        // Composer.Companion.getEmpty() marks a slot never written, which is the
                        // first-composition case.
                        Object loginRemembered = composer.rememberedValue();
                        if (loginChanged || loginRemembered == Composer.Companion.getEmpty()) {
                            // The login callback is bound to this service's requestMemberLogin, so
                            // a new service instance produces a new bound reference.
                            BoundMethodReference loginReference = new BoundMethodReference(1, service, ComposeImeService.class, "requestMemberLogin",
                                    "requestMemberLogin(Lkotlin/jvm/functions/Function0;)V", 0, 11);
                            composer.updateRememberedValue(loginReference);
                            loginRemembered = loginReference;
                        }
                        B3.e_2 loginFunction = (B3.e_2) loginRemembered;
                        // While a composition is active, the action key shows a fixed label
                        // instead of the current action label.
                        String actionLabel = service.getCompositionState().active ? "\u786e\u8ba4" : ((ActionLabel) service.actionLabelState.getValue()).text;
                        AppMessageDialogRequest dialogRequest = (AppMessageDialogRequest) service.messageDialogState.getValue();
                        // The height and mask callbacks both bind to service.surfaceController,
                        // but to different methods, each in its own remembered slot. Replacing the
                        // controller instance therefore recreates both.
                        KeyboardSurfaceController surfaceController = service.surfaceController;
                        boolean heightChanged = composer.changedInstance(surfaceController);
                        Object heightRemembered = composer.rememberedValue();
                        if (heightChanged || heightRemembered == Composer.Companion.getEmpty()) {
                            heightRemembered = new BoundMethodReference(1, surfaceController, KeyboardSurfaceController.class, "updateKeyboardSurfaceHeight",
                                    "updateKeyboardSurfaceHeight(I)V", 0, 12);
                            composer.updateRememberedValue(heightRemembered);
                        }
                        B3.e_2 heightFunction = (B3.e_2) heightRemembered;
                        KeyboardSurfaceController maskController = service.surfaceController;
                        boolean maskChanged = composer.changedInstance(maskController);
                        Object maskRemembered = composer.rememberedValue();
                        if (maskChanged || maskRemembered == Composer.Companion.getEmpty()) {
                            maskRemembered = new BoundMethodReference(1, maskController, KeyboardSurfaceController.class, "updateFullScreenDialogMaskAlpha",
                                    "updateFullScreenDialogMaskAlpha(F)V", 0, 13);
                            composer.updateRememberedValue(maskRemembered);
                        }
                        B3.e_2 maskFunction = (B3.e_2) maskRemembered;
                        Function1 onMemberLogin = (Function1) loginFunction;
                        // Both actions are ImeServiceAction objects on the same service, told
                        // apart by 2 and 3. They go to KeyboardScreen as its fifth and ninth
                        // arguments.
                        boolean firstActionChanged = composer.changedInstance(service);
                        Object firstActionRemembered = composer.rememberedValue();
                        if (firstActionChanged || firstActionRemembered == Composer.Companion.getEmpty()) {
                            firstActionRemembered = new ImeServiceAction(service, 2);
                            composer.updateRememberedValue(firstActionRemembered);
                        }
                        Function0 firstAction = (Function0) firstActionRemembered;
                        boolean secondActionChanged = composer.changedInstance(service);
                        Object secondActionRemembered = composer.rememberedValue();
                        if (secondActionChanged || secondActionRemembered == Composer.Companion.getEmpty()) {
                            secondActionRemembered = new ImeServiceAction(service, 3);
                            composer.updateRememberedValue(secondActionRemembered);
                        }
                        Function0 secondAction = (Function0) secondActionRemembered;
                        Function1 onSurfaceHeight = (Function1) heightFunction;
                        Function1 onMaskAlpha = (Function1) maskFunction;
                        boolean skinServiceChanged = composer.changedInstance(service);
                        // The token is read into a local, so the same value is both compared by
                        // changed() and captured by ResolvedSkinCallback.
                        long userSchemeId = this.token;
                        // Uses `|`, not `||`, so every changed() check runs on every pass.
                        // Skipping one would shift the composer's change tracking. The callback is
                        // recreated when the service, the token or the skin changes.
                        boolean skinTokenChanged = skinServiceChanged | composer.changed(userSchemeId);
                        ResolvedKeyboardSkin resolvedKeyboardSkin = params;
                        // changedInstance compares the skin by identity, so an equal but newly
                        // built ResolvedKeyboardSkin still recreates the callback.
                        boolean skinChanged = skinTokenChanged | composer.changedInstance(resolvedKeyboardSkin);
                        Object skinRemembered = composer.rememberedValue();
                        if (skinChanged || skinRemembered == Composer.Companion.getEmpty()) {
                            // For example, the same service and skin with a new token makes
                            // changed() true, so a fresh callback replaces the remembered one.
                            skinRemembered = new ResolvedSkinCallback(service, userSchemeId, resolvedKeyboardSkin);
                            composer.updateRememberedValue(skinRemembered);
                        }
                        Function1 onSkin = (Function1) skinRemembered;
                        Function1 function1 = onClose;
                        // The arguments are positional. Keep the order of the callback and state
                        // arguments exactly as KeyboardScreen declares them.
                        KeyboardScreenKt.KeyboardScreen(uiState, callback, onMemberLogin, actionLabel, firstAction, null, dialogRequest,
                                this.state, secondAction, secondaryState, onSurfaceHeight, onMaskAlpha, service.keyboardState,
                                service.panelState, service.overlayState, onSkin, contentVersion, function1, composer, 16777216, 0);
                        // Closes the trace event opened at the top of this branch.
                        if (ComposerKt.isTraceInProgress()) {
                            ComposerKt.traceEventEnd();
                        }
                    } else {
                        // Skipping leaves the remembered callbacks and the KeyboardScreen output
                        // as they were.
                        composer.skipToGroupEnd();
                    }
                    return Unit.INSTANCE;
                }
        }
    }
}
