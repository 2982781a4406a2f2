/*
 * Packs the arguments of one of seven composables into a single Function2 that, when invoked with
 * a Composer, calls that composable again with the same arguments. Each constructor fixes kind to
 * one value from 0 to 6 and spreads its parameters over five Object slots plus enabled. invoke
 * switches on kind, casts the slots back to the parameter types and forwards them in the same
 * order the constructor received them. For most kinds the slot names do not describe what they
 * hold, so a constructor and its case must be edited together.
 */
package app.home.state;

import app.keyboard.ui.KeyVisuals;
import app.keyboard.ui.KeyboardChromeKt;
import app.keyboard.ui.KeyboardEnterKey;
import app.keyboard.ui.KeyboardInputModes;
import app.keyboard.ui.KeyboardOperationBar;
import app.keyboard.ui.CandidateAction;

import app.dispatch.InputMethod;

import app.ui.KeyboardSkin;

import app.ui2.ButtonEmphasis;

import app.remote.ClientSession;

import app.ui3.PhotoReadScreenKt;

import feature.mine.ui.MineAccountScreensKt;
import feature.mine.ui.MineSupportScreens;

import androidx.compose.foundation.layout.RowScopeInstance;
import androidx.compose.ui.Modifier;

import kotlin.jvm.functions.Function2;

// Restart lambda that calls a composable again with updated changed flags.
public final class ComposeRowSlot implements kotlin.jvm.functions.Function2 {
    /**
     * The first argument must be the Composer to recompose with, and the second is ignored. Each
     * case sets the lowest bit of changedFlags, passes the result through updateChangedFlags, and
     * returns Unit.
     */
    @Override public final Object invoke(Object composer, Object flags) {
        switch (kind) {
            // Kind 0 comes from the String/AccessibilityReadingState constructor, and the
            // arguments go out in that constructor's parameter order.
            case 0: VoiceReadingComposables.VoiceReadingTab((String) text, enabled, (AccessibilityReadingState) content, (kotlin.jvm.functions.Function0) onClick, (kotlin.jvm.functions.Function0) modifier, (kotlin.jvm.functions.Function1) onAction, (androidx.compose.runtime.Composer) composer, androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(changedFlags | 1)); return kotlin.Unit.INSTANCE;
            // For kind 1, enabled receives the constructor parameter named content, and onClick
            // receives the Function0 passed as modifier.
            case 1: KeyboardChromeKt.candidateEndButton((CandidateAction) text, enabled, (KeyboardSkin) content, (KeyVisuals) modifier, (ButtonEmphasis) onAction, (kotlin.jvm.functions.Function0) onClick, (androidx.compose.runtime.Composer) composer, androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(changedFlags | 1)); return kotlin.Unit.INSTANCE;
            case 2: KeyboardInputModes.numberBottomKeyRow((InputMethod) text, (KeyboardEnterKey) content, (KeyboardSkin) onClick, (KeyVisuals) modifier, enabled, (kotlin.jvm.functions.Function1) onAction, (androidx.compose.runtime.Composer) composer, androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(changedFlags | 1)); return kotlin.Unit.INSTANCE;
            // Kind 3 keeps the RowScopeInstance in content and passes it first, ahead of the two
            // strings.
            case 3: KeyboardOperationBar.OperationControl((RowScopeInstance) content, (String) text, (String) onClick, enabled, (KeyVisuals) modifier, (kotlin.jvm.functions.Function1) onAction, (androidx.compose.runtime.Composer) composer, androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(changedFlags | 1)); return kotlin.Unit.INSTANCE;
            // Kind 4 passes the Function1 from onAction third and the Modifier.Companion held in
            // content last.
            case 4: MineAccountScreensKt.personalInfoPage((ClientSession) text, enabled, (kotlin.jvm.functions.Function1) onAction, (kotlin.jvm.functions.Function0) onClick, (kotlin.jvm.functions.Function0) modifier, (Modifier.Companion) content, (androidx.compose.runtime.Composer) composer, androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(changedFlags | 1)); return kotlin.Unit.INSTANCE;
            case 5: MineSupportScreens.ReportPage(enabled, (Long) text, (Function2) content, (kotlin.jvm.functions.Function1) onAction, (kotlin.jvm.functions.Function0) onClick, (Modifier.Companion) modifier, (androidx.compose.runtime.Composer) composer, androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(changedFlags | 1)); return kotlin.Unit.INSTANCE;
            // Kind 6 is the only kind with no named case, and its four Function0 values go out in
            // the order onClick, modifier, content, onAction.
            default: PhotoReadScreenKt.photoReadResult((String) text, enabled, (kotlin.jvm.functions.Function0) onClick, (kotlin.jvm.functions.Function0) modifier, (kotlin.jvm.functions.Function0) content, (kotlin.jvm.functions.Function0) onAction, (androidx.compose.runtime.Composer) composer, androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(changedFlags | 1)); return kotlin.Unit.INSTANCE;
        }
    }
    /**
     * Selects the case in invoke. It is written once by each constructor and never changes.
     */
    public final int kind;
    /**
     * The slots are typed Object so that one class can carry every kind's arguments. A wrong type
     * here only shows up as a ClassCastException when invoke runs.
     */
    public final Object text;
    public final Object content;
    public final Object onClick;
    public final Object modifier;
    public final Object onAction;
    /**
     * This is the only boolean argument of each target composable, and for kind 5 it is passed
     * first.
     */
    public final boolean enabled;
    /**
     * Changed flags of the original call, reused on every restart.
     */
    public final int changedFlags;
    /**
     * Kind 2 stores the skin in onClick and the Function1 in onAction, which is where case 2 reads
     * them back.
     */
    public ComposeRowSlot(InputMethod inputMethod, KeyboardEnterKey content, KeyboardSkin onKey, KeyVisuals fontScale, boolean enabled, kotlin.jvm.functions.Function1 columnWidth, int changedFlags) {
        this.kind = 2;
        this.text = inputMethod;
        this.content = content;
        this.onClick = onKey;
        this.modifier = fontScale;
        this.enabled = enabled;
        this.onAction = columnWidth;
        this.changedFlags = changedFlags;
    }
    public ComposeRowSlot(CandidateAction text, boolean content, KeyboardSkin onClick, KeyVisuals emphasis, ButtonEmphasis value, kotlin.jvm.functions.Function0 modifier, int changedFlags) {
        this.kind = 1;
        this.text = text;
        this.enabled = content;
        this.content = onClick;
        this.modifier = emphasis;
        this.onAction = value;
        this.onClick = modifier;
        this.changedFlags = changedFlags;
    }
    public ComposeRowSlot(RowScopeInstance rowScopeInstance, String text, String serviceType, boolean enabled, KeyVisuals shape, kotlin.jvm.functions.Function1 padding, int changedFlags) {
        this.kind = 3;
        this.content = rowScopeInstance;
        this.text = text;
        this.onClick = serviceType;
        this.enabled = enabled;
        this.modifier = shape;
        this.onAction = padding;
        this.changedFlags = changedFlags;
    }
    public ComposeRowSlot(String text, boolean enabled, AccessibilityReadingState state, kotlin.jvm.functions.Function0 onSelectReading, kotlin.jvm.functions.Function0 getSpeed, kotlin.jvm.functions.Function1 setSpeed, int changedFlags) {
        this.kind = 0;
        this.text = text;
        this.enabled = enabled;
        this.content = state;
        this.onClick = onSelectReading;
        this.modifier = getSpeed;
        this.onAction = setSpeed;
        this.changedFlags = changedFlags;
    }
    /**
     * Kind 6 stores the String in text even though the parameter is named content, and stores the
     * third Function0 in the content slot.
     */
    public ComposeRowSlot(String content, boolean supported, kotlin.jvm.functions.Function0 requestPermissions, kotlin.jvm.functions.Function0 isExternal, kotlin.jvm.functions.Function0 isManage, kotlin.jvm.functions.Function0 mainThreadHelper, int changedFlags) {
        this.kind = 6;
        this.text = content;
        this.enabled = supported;
        this.onClick = requestPermissions;
        this.modifier = isExternal;
        this.content = isManage;
        this.onAction = mainThreadHelper;
        this.changedFlags = changedFlags;
    }
    /**
     * Kind 4 receives its boolean through onUpdatePersonalInfo and stores the Modifier.Companion
     * in content.
     */
    public ComposeRowSlot(ClientSession sessionState, boolean onUpdatePersonalInfo, kotlin.jvm.functions.Function1 onBack, kotlin.jvm.functions.Function0 navigateBackAction, kotlin.jvm.functions.Function0 type, Modifier.Companion availableWidthPx, int changedFlags) {
        this.kind = 4;
        this.text = sessionState;
        this.enabled = onUpdatePersonalInfo;
        this.onAction = onBack;
        this.onClick = navigateBackAction;
        this.modifier = type;
        this.content = availableWidthPx;
        this.changedFlags = changedFlags;
    }
    public ComposeRowSlot(boolean enabled, Long action, Function2 scope, kotlin.jvm.functions.Function1 type, kotlin.jvm.functions.Function0 layoutCoordinates, Modifier.Companion lastTop, int changedFlags) {
        this.kind = 5;
        this.enabled = enabled;
        this.text = action;
        this.content = scope;
        this.onAction = type;
        this.onClick = layoutCoordinates;
        this.modifier = lastTop;
        this.changedFlags = changedFlags;
    }
}
