/*
 * Holds the 33 arguments of a KeyboardToolbarPanelsKt.toolbarPanel call plus four int change
 * masks, and replays that call with the Composer passed to invoke. The constructor stores each
 * parameter unchanged. invoke then passes the fields back in exactly the constructor's parameter
 * order, followed by the Composer and the four masks. Every field is final, so each instance is a
 * fixed snapshot of one call.
 */
package app.keyboard.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import java.util.ArrayList;
import java.util.List;

import app.config2.CustomerServiceConfig;
import app.dispatch.PanelType;
import app.remote.ImeServiceRef;
import app.settings.backup.InputPreferences;
import app.skin.PopupState;
import app.ui.KeyboardLayoutSpec;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class LargeComposeLambda implements Function2 {
    /**
     * Fields are declared in alphabetical order, not call order. Many names do not describe their
     * types: height is the int, expanded the ArrayList and model the PanelType. The constructor
     * assignments are the reliable map from position to field.
     */
    public final boolean active;
    public final KeyboardLayoutSpec animationSpec;
    public final ImeServiceRef background;
    public final InputPreferences boxWidth;
    public final String chevron;
    public final CandidateLayout colors;
    public final LoadedSkinVisualAssets content;
    public final List db;
    public final KeyVisuals duration;
    public final ArrayList expanded;
    public final Function0 handle;
    public final int height;
    public final PopupState indication;
    public final CustomerServiceConfig insets;
    public final boolean items;
    public final KeyboardVoiceInputState label;
    public final PanelType model;
    public final Function1 onActionFired;
    public final boolean onAudioCapture;
    public final Function1 onAudioStop;
    public final Function1 onChange;
    public final Function1 onDraw;
    public final Function0 onError;
    public final Function0 onHover;
    public final boolean onSelect;
    public final Function0 onShow;
    public final Function0 onTextInput;
    public final Function0 onTextInputDone;
    public final boolean onToolInput;
    public final Function2 scope;
    public final boolean statusBarHeight;
    public final String text;
    public final List title;
    /**
     * All four ints are change masks, and there is no defaults mask as some sibling lambdas have.
     * Every one goes through updateChangedFlags in invoke.
     */
    public final int changed;
    public final int changed1;
    public final int changed2;
    public final int changed3;

    /**
     * The parameter order here is the order toolbarPanel expects. Inserting a parameter in the
     * middle shifts every later argument. Swapping neighbours of the same type, such as the
     * several Function0 or boolean parameters, would still compile, so each position must be
     * checked against toolbarPanel.
     */
    public LargeComposeLambda(PanelType panelType, KeyboardLayoutSpec keyboardLayoutSpec, PopupState popupState, LoadedSkinVisualAssets loadedSkinVisualAssets, KeyVisuals keyVisuals, String str, boolean z, KeyboardVoiceInputState keyboardVoiceInputState, Function0 function0, CandidateLayout candidateLayout, boolean z2, int i, List list, Function0 function02, Function0 function03, Function0 function04, Function0 function05, Function1 function1, boolean z3, String str2, Function0 function06, Function1 function12, ArrayList arrayList, InputPreferences inputPreferences, boolean z4, boolean z5, Function1 function13, ImeServiceRef imeServiceRef, boolean z6, CustomerServiceConfig customerServiceConfig, List list2, Function2 function2, Function1 function14, int i2, int i3, int i4, int i5) {
        this.model = panelType;
        this.animationSpec = keyboardLayoutSpec;
        this.indication = popupState;
        this.content = loadedSkinVisualAssets;
        this.duration = keyVisuals;
        this.text = str;
        this.items = z;
        this.label = keyboardVoiceInputState;
        this.onShow = function0;
        this.colors = candidateLayout;
        this.onSelect = z2;
        this.height = i;
        this.db = list;
        this.handle = function02;
        this.onHover = function03;
        this.onError = function04;
        this.onTextInputDone = function05;
        this.onActionFired = function1;
        this.onToolInput = z3;
        this.chevron = str2;
        this.onTextInput = function06;
        this.onChange = function12;
        this.expanded = arrayList;
        this.boxWidth = inputPreferences;
        this.onAudioCapture = z4;
        this.active = z5;
        this.onDraw = function13;
        this.background = imeServiceRef;
        this.statusBarHeight = z6;
        this.insets = customerServiceConfig;
        this.title = list2;
        this.scope = function2;
        this.onAudioStop = function14;
        this.changed = i2;
        this.changed1 = i3;
        this.changed2 = i4;
        this.changed3 = i5;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Integer) obj2).getClass();
        // Only changed receives the forced lowest bit, while changed1 to changed3 are converted as
        // they are. For example, a stored changed of 0 becomes 1 before conversion.
        int i = this.changed | 1;
        int i2 = this.changed1;
        int i3 = this.changed2;
        int i4 = this.changed3;
        KeyboardToolbarPanelsKt.toolbarPanel(this.model, this.animationSpec, this.indication, this.content, this.duration, this.text, this.items, this.label, this.onShow, this.colors, this.onSelect, this.height, this.db, this.handle, this.onHover, this.onError, this.onTextInputDone, this.onActionFired, this.onToolInput, this.chevron, this.onTextInput, this.onChange, this.expanded, this.boxWidth, this.onAudioCapture, this.active, this.onDraw, this.background, this.statusBarHeight, this.insets, this.title, this.scope, this.onAudioStop, composer, RecomposeScopeImplKt.updateChangedFlags(i), RecomposeScopeImplKt.updateChangedFlags(i2), RecomposeScopeImplKt.updateChangedFlags(i3), RecomposeScopeImplKt.updateChangedFlags(i4));
        return Unit.INSTANCE;
    }
}
