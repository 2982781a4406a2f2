/*
 * Applies the same restart pattern to nine composables: a constructor records kind and five
 * arguments, and invoke, given a Composer, calls the composable that kind selects. Each call gets
 * those arguments and the saved changedFlags with its lowest bit set. Five constructors fix kind
 * to 0, 1, 2, 3 or 7, and the two that take kind as a parameter are the only way to reach cases 4,
 * 5, 6 and the default branch. Slots named viewModel or modifier often hold unrelated values, and
 * each case reads the slots in the order its constructor received them.
 */
package app.home.state;

import app.keyboard.ui.KeyVisuals;
import app.keyboard.ui.KeyboardMemberState;
import app.keyboard.ui.KeyboardReplyMemberPanels;
import app.keyboard.ui.KeyboardVoiceGesture;
import app.keyboard.ui.KeyboardVoiceInputState;
import app.keyboard.ui.SpaceVoiceGestureState;

import app.config2.MemberPlan;
import app.config2.SetupCopy;

import app.ui.KeyboardSkin;
import app.ui.settings.ClipboardSettingsContent;
import app.ui.settings.KeyboardFeedbackContent;

import app.settings.backup.UserSettings;

import app.ui3.ImeSetupStatus;
import app.ui3.MainThreadHelper;
import app.ui3.PageCloseAction;
import app.ui3.SetupScreens;

import app.tutorial.TutorialRoutes;

import feature.mine.ui.LoginBottomDialogKt;
import feature.mine.ui.NicknameEditContent;
import feature.mine.ui.PersonalProfileSectionKt;

import androidx.compose.ui.Modifier;

import com.valmetia.newime.feature.mine.MinePageViewModel;
import com.valmetia.newime.feature.tutorial.TutorialViewModel;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function4;

// Restart lambda that calls a composable again with updated changed flags.
public final class ComposeSlot implements kotlin.jvm.functions.Function2 {
    /**
     * The first argument must be the active Composer and the second is ignored. Unit is returned
     * after the call.
     */
    @Override public final Object invoke(Object composer, Object flags) {
        switch (kind) {
            // For kind 0, the phrase String sits in modifier and the edit callback sits in
            // viewModel.
            case 0: HomePhrasesContent.PhrasesTab((HomeUiState) value, (kotlin.jvm.functions.Function1) callback, (kotlin.jvm.functions.Function0) onClick, (String) modifier, (kotlin.jvm.functions.Function0) viewModel, (androidx.compose.runtime.Composer) composer, androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(changedFlags | 1)); return kotlin.Unit.INSTANCE;
            case 1: KeyboardReplyMemberPanels.KeyboardWeeklyActivityPanel((KeyboardMemberState) value, (MemberPlan) viewModel, (kotlin.jvm.functions.Function0) onClick, (kotlin.jvm.functions.Function1) callback, (kotlin.jvm.functions.Function1) modifier, (androidx.compose.runtime.Composer) composer, androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(changedFlags | 1)); return kotlin.Unit.INSTANCE;
            // Kind 2 passes the KeyVisuals stored in callback second and the dismiss Function0
            // from onClick last.
            case 2: KeyboardVoiceGesture.spaceVoiceGestureOverlay((KeyboardSkin) value, (KeyVisuals) callback, (SpaceVoiceGestureState) viewModel, (KeyboardVoiceInputState) modifier, (kotlin.jvm.functions.Function0) onClick, (androidx.compose.runtime.Composer) composer, androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(changedFlags | 1)); return kotlin.Unit.INSTANCE;
            // Kind 3 passes onClick first and the Function2 held in value third.
            case 3: LoginBottomDialogKt.loginFullScreen((kotlin.jvm.functions.Function0) onClick, (kotlin.jvm.functions.Function1) callback, (kotlin.jvm.functions.Function2) value, (MainThreadHelper) viewModel, (MinePageViewModel) modifier, (androidx.compose.runtime.Composer) composer, androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(changedFlags | 1)); return kotlin.Unit.INSTANCE;
            case 4: PersonalProfileSectionKt.PersonalProfileContent((NicknameEditContent) value, (kotlin.jvm.functions.Function0) onClick, (kotlin.jvm.functions.Function0) viewModel, (kotlin.jvm.functions.Function1) callback, (kotlin.jvm.functions.Function0) modifier, (androidx.compose.runtime.Composer) composer, androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(changedFlags | 1)); return kotlin.Unit.INSTANCE;
            // Kinds 5 and 6 read the PageCloseAction from different slots: onClick here and
            // callback in the next case. Callers must fill the slots to match.
            case 5: ClipboardSettingsContent.ClipboardSettingsScreen((UserSettings) value, (PageCloseAction) onClick, (Function4) viewModel, (kotlin.jvm.functions.Function1) callback, (Modifier.Companion) modifier, (androidx.compose.runtime.Composer) composer, androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(changedFlags | 1)); return kotlin.Unit.INSTANCE;
            case 6: KeyboardFeedbackContent.keyboardFeedbackScreen((UserSettings) value, (PageCloseAction) callback, (Function2) onClick, (Function2) viewModel, (Modifier.Companion) modifier, (androidx.compose.runtime.Composer) composer, androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(changedFlags | 1)); return kotlin.Unit.INSTANCE;
            case 7: TutorialRoutes.showTutorial((kotlin.jvm.functions.Function1) callback, (kotlin.jvm.functions.Function0) onClick, (Function2) value, (Modifier.Companion) viewModel, (TutorialViewModel) modifier, (androidx.compose.runtime.Composer) composer, androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(changedFlags | 1)); return kotlin.Unit.INSTANCE;
            // Covers kind 8 and any other kind value given to a kind-taking constructor. Slots
            // holding other types fail on these casts.
            default: SetupScreens.setupScreen((ImeSetupStatus) value, (SetupCopy) callback, (kotlin.jvm.functions.Function0) onClick, (kotlin.jvm.functions.Function0) viewModel, (Modifier.Companion) modifier, (androidx.compose.runtime.Composer) composer, androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(changedFlags | 1)); return kotlin.Unit.INSTANCE;
        }
    }
    /**
     * Set by every constructor, but only the two that take a kind parameter can store values
     * outside 0 to 3 and 7.
     */
    public final int kind;
    public final Object value;
    public final Object callback;
    /**
     * Typed kotlin.Function, which is narrower than the other slots. Case 5's cast to
     * PageCloseAction only succeeds if the stored function object also is one.
     */
    public final kotlin.Function onClick;
    public final Object modifier;
    public final Object viewModel;
    /**
     * Saved changed flags of the original call. invoke sets bit 0 before calling
     * updateChangedFlags on each restart.
     */
    public final int changedFlags;
    /**
     * Kind 2 stores gestureState in viewModel and voiceState in modifier, matching the order case
     * 2 reads them.
     */
    public ComposeSlot(KeyboardSkin skin, KeyVisuals visuals, SpaceVoiceGestureState gestureState, KeyboardVoiceInputState voiceState, kotlin.jvm.functions.Function0 dismiss, int changedFlags) {
        this.kind = 2;
        this.value = skin;
        this.callback = visuals;
        this.viewModel = gestureState;
        this.modifier = voiceState;
        this.onClick = dismiss;
        this.changedFlags = changedFlags;
    }
    public ComposeSlot(HomeUiState state, kotlin.jvm.functions.Function1 onPurchaseClick, kotlin.jvm.functions.Function0 onUseClick, String phrase, kotlin.jvm.functions.Function0 onEditClick, int changedFlags) {
        this.kind = 0;
        this.value = state;
        this.callback = onPurchaseClick;
        this.onClick = onUseClick;
        this.modifier = phrase;
        this.viewModel = onEditClick;
        this.changedFlags = changedFlags;
    }
    /**
     * Kind 1 stores the selected plan in viewModel and the buy callback in onClick.
     */
    public ComposeSlot(KeyboardMemberState memberState, MemberPlan selectedReplyPlan, kotlin.jvm.functions.Function0 onBuyPlan, kotlin.jvm.functions.Function1 onSelectReplyPlan, kotlin.jvm.functions.Function1 onSelectAnswerCount, int changedFlags) {
        this.kind = 1;
        this.value = memberState;
        this.viewModel = selectedReplyPlan;
        this.onClick = onBuyPlan;
        this.callback = onSelectReplyPlan;
        this.modifier = onSelectAnswerCount;
        this.changedFlags = changedFlags;
    }
    /**
     * For kind 3, the Function2 parameter named onClick lands in value while onDismiss fills the
     * onClick slot. The MinePageViewModel goes to modifier.
     */
    public ComposeSlot(kotlin.jvm.functions.Function0 onDismiss, kotlin.jvm.functions.Function1 onSuccess, Function2 onClick, MainThreadHelper mainThreadHelper, MinePageViewModel viewModel, int changedFlags) {
        this.kind = 3;
        this.onClick = onDismiss;
        this.callback = onSuccess;
        this.value = onClick;
        this.viewModel = mainThreadHelper;
        this.modifier = viewModel;
        this.changedFlags = changedFlags;
    }
    /**
     * A generic constructor with kind last. Its types fit cases whose onClick and viewModel are
     * function objects and whose modifier is a Modifier.Companion, such as kinds 5, 6 and the
     * default, but only the kind passed decides the case.
     */
    public ComposeSlot(Object value, Object callback, kotlin.Function onClick, kotlin.Function viewModel, Modifier.Companion modifier, int changedFlags, int kind) {
        this.kind = kind;
        this.value = value;
        this.callback = callback;
        this.onClick = onClick;
        this.modifier = modifier;
        this.viewModel = viewModel;
        this.changedFlags = changedFlags;
    }
    /**
     * Kind 7 stores the Modifier.Companion in viewModel and the TutorialViewModel in modifier, the
     * reverse of their slot names.
     */
    public ComposeSlot(kotlin.jvm.functions.Function1 onDismissRequest, kotlin.jvm.functions.Function0 onPremium, Function2 viewModel, Modifier.Companion mutableStateOf, TutorialViewModel dismiss, int changedFlags) {
        this.kind = 7;
        this.callback = onDismissRequest;
        this.onClick = onPremium;
        this.value = viewModel;
        this.viewModel = mutableStateOf;
        this.modifier = dismiss;
        this.changedFlags = changedFlags;
    }
    /**
     * The second generic constructor requires onClick to be a Function0 and callback a Function1,
     * while modifier stays Object. That suits shapes like kind 4, whose modifier is a Function0.
     */
    public ComposeSlot(Object value, kotlin.jvm.functions.Function0 onClick, kotlin.Function viewModel, kotlin.jvm.functions.Function1 callback, Object modifier, int changedFlags, int kind) {
        this.kind = kind;
        this.value = value;
        this.onClick = onClick;
        this.viewModel = viewModel;
        this.callback = callback;
        this.modifier = modifier;
        this.changedFlags = changedFlags;
    }
}
