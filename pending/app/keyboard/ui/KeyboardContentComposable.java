/*
 * Composable body for the keyboard panel area, stored as a Function2 of Composer and flags. It
 * reads the toolbar panel from ImeUiState and shows one of three panels, each inside its own
 * replace group. The two special panels take their state from KeyboardRuntimeConfig and their
 * handlers from KeyboardRuntimeCallbacks. The default toolbar panel receives most captured fields
 * plus two remembered callback adapters. All inputs are captured at construction and only read
 * here.
 */
package app.keyboard.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.MutableState;

import app.config2.CustomerServiceConfig;
import app.dispatch.ImeUiState;
import app.home.state.StateSetterAction;
import app.remote.ClientSession;
import app.skin.ResolvedKeyboardSkin;
import app.ui.KeyboardSkin;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class KeyboardContentComposable implements Function2 {
    public final ImeUiState $uiState;
    public final KeyboardRuntimeConfig $runtimeConfig;
    public final KeyboardRuntimeCallbacks $actions;
    public final Function1 $dispatchKeyEvent;
    public final KeyboardSkin $skin;
    public final ResolvedKeyboardSkin $resolvedSkin;
    public final CandidateLayout $candidateLayout;
    public final KeyVisuals $keyVisuals;
    public final String $composingText;
    public final List $candidates;
    public final KeyboardToolbarMode $toolbarMode;
    public final Function0 $onToolbarClick;
    public final BottomMenuConfig $bottomMenu;
    public final boolean $menuVisible;
    public final int $history;
    public final List $menuItems;
    public final MutableState $entriesExpanded;
    public final Function0 $onOpenMenu;
    public final Function0 $onCloseMenu;
    public final Function0 $onOpenSettings;
    public final Function1 $onItemSelected;
    public final boolean $hintVisible;
    public final String $hintText;
    public final Function0 $onHintClick;
    public final Function1 $onCommand;
    public final ArrayList $commands;
    public final boolean $quickActionsEnabled;
    public final boolean $memberEnabled;
    public final ClientSession $clientSession;
    public final CustomerServiceConfig $customerService;
    public final List $entries;
    /**
     * Not passed on directly: it reaches the toolbar panel wrapped in a remembered
     * CallbackAdapter.
     */
    public final Function1 $callback;

    public KeyboardContentComposable(ImeUiState uiState, KeyboardRuntimeConfig runtimeConfig, KeyboardRuntimeCallbacks actions, Function1 dispatchKeyEvent, KeyboardSkin skin, ResolvedKeyboardSkin resolvedSkin, CandidateLayout candidateLayout, KeyVisuals keyVisuals, String composingText, List candidates, KeyboardToolbarMode toolbarMode, Function0 onToolbarClick, BottomMenuConfig bottomMenu, boolean menuVisible, int history, List menuItems, MutableState entriesExpanded, Function0 onOpenMenu, Function0 onCloseMenu, Function0 onOpenSettings, Function1 onItemSelected, boolean hintVisible, String hintText, Function0 onHintClick, Function1 onCommand, ArrayList commands, boolean quickActionsEnabled, boolean memberEnabled, ClientSession clientSession, CustomerServiceConfig customerService, List entries, Function1 callback) {
        this.$uiState = uiState;
        this.$runtimeConfig = runtimeConfig;
        this.$actions = actions;
        this.$dispatchKeyEvent = dispatchKeyEvent;
        this.$skin = skin;
        this.$resolvedSkin = resolvedSkin;
        this.$candidateLayout = candidateLayout;
        this.$keyVisuals = keyVisuals;
        this.$composingText = composingText;
        this.$candidates = candidates;
        this.$toolbarMode = toolbarMode;
        this.$onToolbarClick = onToolbarClick;
        this.$bottomMenu = bottomMenu;
        this.$menuVisible = menuVisible;
        this.$history = history;
        this.$menuItems = menuItems;
        this.$entriesExpanded = entriesExpanded;
        this.$onOpenMenu = onOpenMenu;
        this.$onCloseMenu = onCloseMenu;
        this.$onOpenSettings = onOpenSettings;
        this.$onItemSelected = onItemSelected;
        this.$hintVisible = hintVisible;
        this.$hintText = hintText;
        this.$onHintClick = onHintClick;
        this.$onCommand = onCommand;
        this.$commands = commands;
        this.$quickActionsEnabled = quickActionsEnabled;
        this.$memberEnabled = memberEnabled;
        this.$clientSession = clientSession;
        this.$customerService = customerService;
        this.$entries = entries;
        this.$callback = callback;
    }

    // Ordinal 5 shows the AI reply panel, 6 the member panel, any other the toolbar panel.
    @Override
    public final Object invoke(Object p1, Object p2) {
        Composer composer = (Composer) p1;
        int intValue = (Integer) p2;
        // Runs the body unless the low two flag bits equal 2, which marks the inputs as unchanged.
        // The low bit is handed on so shouldExecute can still force a pass.
        if (composer.shouldExecute((intValue & 3) != 2, intValue & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-1920288918, intValue, -1, "com.example.inputapp.feature.keyboard.KeyboardScreen.<anonymous> (KeyboardScreen.kt:295)");
            }
            ImeUiState uiState = this.$uiState;
            // The branch depends on the enum's declaration order. Reordering the panel enum would
            // change which panel each ordinal shows.
            int ordinal = uiState.toolbarPanel.ordinal();
            KeyboardRuntimeConfig originalEvents = this.$runtimeConfig;
            KeyboardRuntimeCallbacks commands = this.$actions;
            if (ordinal == 5) {
                // Each branch uses its own group key. Switching panels therefore replaces the
                // group's contents instead of reusing the previous panel's slots.
                composer.startReplaceGroup(1438289604);
                // The AI reply panel receives the whole callbacks object rather than single
                // handlers.
                KeyboardSettingsPages.AiReplyPanel(originalEvents.aiReplyState, commands, composer, 0);
                composer.endReplaceGroup();
            } else if (ordinal == 6) {
                composer.startReplaceGroup(1438292830);
                Function1 string = commands.onMemberAgreementReturnHandled;
                // The member panel gets the retry handler, the dispatch function and the
                // agreement-return handler, in that order.
                KeyboardSettingsPages.KeyboardMemberPanel(originalEvents.memberState, commands.onMemberRetry, this.$dispatchKeyEvent, string, composer, 0);
                composer.endReplaceGroup();
            } else {
                composer.startReplaceGroup(1438301245);
                // True only when normalizing the composing text with the candidates leaves at
                // least two entries. For example, one entry gives false.
                boolean z = ImeStateUtils.normalizeCandidates(this.$composingText, this.$candidates).size() > 1;
                MutableState entriesExpanded = this.$entriesExpanded;
                // The StateSetterAction is rebuilt only when the entriesExpanded state object
                // changes or nothing is stored yet. This gives the panel a stable callback across
                // recompositions.
                boolean changed = composer.changed(entriesExpanded);
                Object rememberedValue = composer.rememberedValue();
                if (changed || rememberedValue == Composer.Companion.getEmpty()) {
                    rememberedValue = new StateSetterAction(entriesExpanded, 7);
                    composer.updateRememberedValue(rememberedValue);
                }
                Function0 function0 = (Function0) rememberedValue;
                Function1 dispatchKey = this.$callback;
                boolean changed2 = composer.changed(dispatchKey);
                Object rememberedValue2 = composer.rememberedValue();
                // Same remember pattern: a new CallbackAdapter is built only when the $callback
                // object changes or nothing is stored.
                if (changed2 || rememberedValue2 == Composer.Companion.getEmpty()) {
                    rememberedValue2 = new CallbackAdapter(dispatchKey, 4);
                    composer.updateRememberedValue(rememberedValue2);
                }
                Function2 function2 = (Function2) rememberedValue2;
                // Long positional call. quickMemberEnabled and defaultKeyboard come from the
                // runtime config and onDefaultKeyboardChange from the callbacks; the remaining
                // values are captured fields or the two adapters. The trailing zeros are flag
                // arguments.
                KeyboardToolbarPanels.toolbarPanel(uiState.toolbarPanel, this.$skin, this.$resolvedSkin, this.$candidateLayout, this.$keyVisuals, this.$composingText, z, this.$toolbarMode, this.$onToolbarClick, this.$bottomMenu, this.$menuVisible, this.$history, this.$menuItems, function0, this.$onOpenMenu, this.$onCloseMenu, this.$onOpenSettings, this.$onItemSelected, this.$hintVisible, this.$hintText, this.$onHintClick, this.$onCommand, this.$commands, originalEvents.quickMemberEnabled, this.$quickActionsEnabled, this.$memberEnabled, commands.onDefaultKeyboardChange, this.$clientSession, originalEvents.defaultKeyboard, this.$customerService, this.$entries, function2, this.$dispatchKeyEvent, composer, 0, 0, 0, 0);
                composer.endReplaceGroup();
            }
            // Closes the trace opened above, under the same check.
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            // Inputs are unchanged and skipping is allowed, so the group's previous output is
            // kept.
            composer.skipToGroupEnd();
        }
        return f3.z_2.a;
    }
}
