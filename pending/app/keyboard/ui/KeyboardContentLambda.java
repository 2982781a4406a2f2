/*
 * Composable body that places the keyboard screen inside a skin host. It keeps every value the
 * caller captured, from state holders and callbacks to sizes and visibility flags. Each run reads
 * the skin's id, version code, colourful key image directory and haptic strength, and copes with a
 * missing skin. It then wraps all captured values and the skin into a remembered
 * KeyboardScreenContent lambda. That lambda becomes the content of ClickableKt3.KeyboardSkinHost,
 * which also receives the UI state's surface and panel. When Compose allows skipping, nothing runs
 * and the previous output stays.
 */
package app.keyboard.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.compose.ui.Modifier;

import app.keyboard.ui.KeyboardRuntimeConfig;
import app.remote.ClientSession;
import app.settings.backup.InputMode2;
import app.skin.ImageSource;
import app.skin.ResolvedKeyboardSkin;
import app.skin.SkinDocument;
import app.skin.SkinFeedback;
import app.ui.KeyboardSkin;
import app.ui2.AppMessageDialogRequest;
import app.ui3.ImeServiceDispatcher;
import app.ui3.ReferenceAdapter;

import java.io.File;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * Function2 whose first argument is the Composer and second the change bitmask as an Integer;
 * every field is final, so an instance keeps the values it was built with.
 */
public final class KeyboardContentLambda implements Function2 {
    /**
     * Supplies surface and panel to the skin host, and the whole object is also handed to the
     * screen content.
     */
    public final KeyboardUiState keyboardState;
    /**
     * title and keyCount are used only as skin host arguments, right after surface and panel; they
     * are not passed to the content.
     */
    public final int title;
    public final int keyCount;
    /**
     * May be null; invoke still forwards the null skin to the content.
     */
    public final ResolvedKeyboardSkin skin;
    public final Modifier.Companion modifierCompanion;
    public final Modifier modifier;
    public final KeyboardRuntimeConfig runtimeConfig;
    public final CandidateVisuals candidateVisuals;
    public final int keyboardHeight;
    public final int candidateBarHeight;
    public final String composingText;
    public final PointerCoordinator pointerCoordinator;
    public final boolean isLandscape;
    public final boolean isFloating;
    /**
     * A separate object from skin: only skin is inspected here, while keyboardSkin is forwarded
     * unchanged.
     */
    public final KeyboardSkin keyboardSkin;
    public final int selectedPage;
    public final int pageCount;
    public final Function1 onKeyClick;
    public final ImeServiceDispatcher serviceDispatcher;
    public final ReferenceAdapter referenceAdapter;
    public final DragListeners dragListeners;
    public final Function1 onSelect;
    /**
     * textState, hintState, previewState and the other MutableState fields are forwarded by
     * reference, so anything the content writes into them is seen by whoever created them.
     */
    public final MutableState textState;
    public final MutableState hintState;
    public final MutableState previewState;
    public final boolean showCandidates;
    public final boolean showToolbar;
    public final ImageSource imageSource;
    public final ActionHandler actionHandler;
    public final VoiceInputState voiceInputState;
    public final Function0 onDismiss;
    public final ActionHandler2 secondaryActionHandler;
    public final boolean isDarkMode;
    public final boolean enabled;
    public final boolean isCompact;
    public final ClientSession clientSession;
    public final Function0 onVoiceClick;
    public final Function1 onVoiceToggle;
    public final Function0 onSettingsClick;
    public final int repeatCount;
    public final long repeatDelayMillis;
    public final Function2 toolbarContent;
    public final Function1 onPageChange;
    public final boolean isRecording;
    public final Function1 onCommitText;
    public final Function0 onCancel;
    /**
     * An already built composable lambda handed through to the content; it is not invoked here.
     */
    public final ComposableLambda panelContent;
    public final AppMessageDialogRequest messageDialogRequest;
    public final MutableState inputModeState;
    public final InputMode2 inputMode;
    public final boolean showSymbols;
    public final boolean showEmoji;
    public final boolean showClipboard;
    public final String hintText;
    public final int hintCount;
    public final Function0 onDelete;
    public final Function0 onSpace;
    public final Function0 onEnter;
    public final Function1 onCandidateSelect;
    public final boolean clipboardEnabled;
    public final MutableState clipboardVisible;
    public final long timestamp;
    public final List candidates;
    public final boolean hasSuggestions;
    public final List suggestions;
    public final List history;
    public final MutableState historyVisible;
    public final MutableState searchQuery;
    public final String language;
    public final List languages;
    public final Function1 onLanguageSelect;
    public final MutableState languageVisible;

    /**
     * Stores each argument unchanged, with no checks; this parameter order differs from
     * KeyboardScreenContent's, so the two lists cannot be matched by position.
     */
    public KeyboardContentLambda(KeyboardUiState keyboardState, int title, int keyCount, ResolvedKeyboardSkin skin,
            Modifier.Companion modifierCompanion, Modifier modifier, KeyboardRuntimeConfig runtimeConfig,
            CandidateVisuals candidateVisuals, int keyboardHeight, int candidateBarHeight, String composingText,
            PointerCoordinator pointerCoordinator, boolean isLandscape, boolean isFloating, KeyboardSkin keyboardSkin,
            int selectedPage, int pageCount, Function1 onKeyClick, ImeServiceDispatcher serviceDispatcher,
            ReferenceAdapter referenceAdapter, DragListeners dragListeners, Function1 onSelect, MutableState textState,
            MutableState hintState, MutableState previewState, boolean showCandidates, boolean showToolbar,
            ImageSource imageSource, ActionHandler actionHandler, VoiceInputState voiceInputState, Function0 onDismiss,
            ActionHandler2 secondaryActionHandler, boolean isDarkMode, boolean enabled, boolean isCompact,
            ClientSession clientSession, Function0 onVoiceClick, Function1 onVoiceToggle, Function0 onSettingsClick,
            int repeatCount, long repeatDelayMillis, Function2 toolbarContent, Function1 onPageChange,
            boolean isRecording, Function1 onCommitText, Function0 onCancel, ComposableLambda panelContent,
            AppMessageDialogRequest messageDialogRequest, MutableState inputModeState, InputMode2 inputMode,
            boolean showSymbols, boolean showEmoji, boolean showClipboard, String hintText, int hintCount,
            Function0 onDelete, Function0 onSpace, Function0 onEnter, Function1 onCandidateSelect,
            boolean clipboardEnabled, MutableState clipboardVisible, long timestamp, List candidates,
            boolean hasSuggestions, List suggestions, List history, MutableState historyVisible,
            MutableState searchQuery, String language, List languages, Function1 onLanguageSelect,
            MutableState languageVisible) {
        this.keyboardState = keyboardState;
        this.title = title;
        this.keyCount = keyCount;
        this.skin = skin;
        this.modifierCompanion = modifierCompanion;
        this.modifier = modifier;
        this.runtimeConfig = runtimeConfig;
        this.candidateVisuals = candidateVisuals;
        this.keyboardHeight = keyboardHeight;
        this.candidateBarHeight = candidateBarHeight;
        this.composingText = composingText;
        this.pointerCoordinator = pointerCoordinator;
        this.isLandscape = isLandscape;
        this.isFloating = isFloating;
        this.keyboardSkin = keyboardSkin;
        this.selectedPage = selectedPage;
        this.pageCount = pageCount;
        this.onKeyClick = onKeyClick;
        this.serviceDispatcher = serviceDispatcher;
        this.referenceAdapter = referenceAdapter;
        this.dragListeners = dragListeners;
        this.onSelect = onSelect;
        this.textState = textState;
        this.hintState = hintState;
        this.previewState = previewState;
        this.showCandidates = showCandidates;
        this.showToolbar = showToolbar;
        this.imageSource = imageSource;
        this.actionHandler = actionHandler;
        this.voiceInputState = voiceInputState;
        this.onDismiss = onDismiss;
        this.secondaryActionHandler = secondaryActionHandler;
        this.isDarkMode = isDarkMode;
        this.enabled = enabled;
        this.isCompact = isCompact;
        this.clientSession = clientSession;
        this.onVoiceClick = onVoiceClick;
        this.onVoiceToggle = onVoiceToggle;
        this.onSettingsClick = onSettingsClick;
        this.repeatCount = repeatCount;
        this.repeatDelayMillis = repeatDelayMillis;
        this.toolbarContent = toolbarContent;
        this.onPageChange = onPageChange;
        this.isRecording = isRecording;
        this.onCommitText = onCommitText;
        this.onCancel = onCancel;
        this.panelContent = panelContent;
        this.messageDialogRequest = messageDialogRequest;
        this.inputModeState = inputModeState;
        this.inputMode = inputMode;
        this.showSymbols = showSymbols;
        this.showEmoji = showEmoji;
        this.showClipboard = showClipboard;
        this.hintText = hintText;
        this.hintCount = hintCount;
        this.onDelete = onDelete;
        this.onSpace = onSpace;
        this.onEnter = onEnter;
        this.onCandidateSelect = onCandidateSelect;
        this.clipboardEnabled = clipboardEnabled;
        this.clipboardVisible = clipboardVisible;
        this.timestamp = timestamp;
        this.candidates = candidates;
        this.hasSuggestions = hasSuggestions;
        this.suggestions = suggestions;
        this.history = history;
        this.historyVisible = historyVisible;
        this.searchQuery = searchQuery;
        this.language = language;
        this.languages = languages;
        this.onLanguageSelect = onLanguageSelect;
        this.languageVisible = languageVisible;
    }

    @Override
    public final Object invoke(Object o1, Object o2) {
        // Compose passes the Composer first and the change bits second, boxed as an Integer.
        Composer composer = (Composer) o1;
        int i = (Integer) o2;
        // The low two bits hold the call's change state, and 2 means nothing changed and skipping
        // is allowed. So i = 2 gives false and the composer may skip, while i = 3 or i = 0 forces
        // execution; bit 0 is passed along for the composer's decision.
        if (composer.shouldExecute((i & 3) != 2, i & 1)) {
            // A trace section opens only while a composition trace is recording, and the matching
            // check at the end closes it, so the two checks must stay paired.
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(1137627072, i, -1, "com.valmetia.newime.feature.keyboard.KeyboardScreen.<anonymous> (KeyboardScreen.kt:352)");
            }
            ResolvedKeyboardSkin skin = this.skin;
            // Each skin-derived value tests skin on its own; a null skin gives id null, version 0
            // and no image directory.
            String skinId = skin != null ? skin.id : null;
            int skinVersionCode = skin != null ? skin.versionCode : 0;
            File skinColorfulKeyImageDirOrNull = skin != null ? skin.assets.colorfulKeyImageDir : null;
            SkinDocument document;
            SkinFeedback feedback;
            int hapticStrengthPercent;
            // The assignments inside the condition walk skin, then document, then feedback,
            // stopping at the first null. For example, a skin whose document has no feedback falls
            // to the else branch, while a feedback with hapticStrengthPercent 40 yields 40.
            if (skin != null && (document = skin.document) != null && (feedback = document.feedback) != null) {
                hapticStrengthPercent = feedback.hapticStrengthPercent;
            } else {
                // Haptic strength defaults to full when the skin sets none
                hapticStrengthPercent = 100;
            }
            // rememberComposableLambda keeps one lambda object at this call site across
            // recompositions and swaps in the newly captured block each time. Arguments must
            // follow KeyboardScreenContent's constructor order exactly: skin sits between
            // showSymbols and showEmoji, and title and keyCount are not passed.
            ComposableLambda content = ComposableLambdaKt.rememberComposableLambda(768400658, true, new KeyboardScreenContent(this.modifierCompanion, this.modifier, this.keyboardState, this.runtimeConfig, this.candidateVisuals, this.keyboardHeight, this.candidateBarHeight, this.composingText, this.pointerCoordinator, this.isLandscape, this.isFloating, this.keyboardSkin, this.selectedPage, this.pageCount, this.onKeyClick, this.serviceDispatcher, this.referenceAdapter, this.dragListeners, this.onSelect, this.textState, this.hintState, this.previewState, this.showCandidates, this.showToolbar, this.imageSource, this.actionHandler, this.voiceInputState, this.onDismiss, this.secondaryActionHandler, this.isDarkMode, this.enabled, this.isCompact, this.clientSession, this.onVoiceClick, this.onVoiceToggle, this.onSettingsClick, this.repeatCount, this.repeatDelayMillis, this.toolbarContent, this.onPageChange, this.isRecording, this.onCommitText, this.onCancel, this.panelContent, this.messageDialogRequest, this.inputModeState, this.inputMode, this.showSymbols, skin, this.showEmoji, this.showClipboard, this.hintText, this.hintCount, this.onDelete, this.onSpace, this.onEnter, this.onCandidateSelect, this.clipboardEnabled, this.clipboardVisible, this.timestamp, this.candidates, this.hasSuggestions, this.suggestions, this.history, this.historyVisible, this.searchQuery, this.language, this.languages, this.onLanguageSelect, this.languageVisible), composer, 54);
            // The host receives surface and panel from keyboardState, then title, keyCount and the
            // four skin-derived values, with the remembered lambda as its content just before the
            // composer.
            ClickableKt3.KeyboardSkinHost(this.keyboardState.surface, this.keyboardState.panel, this.title, this.keyCount, skinId, skinVersionCode, skinColorfulKeyImageDirOrNull, hapticStrengthPercent, content, composer, 100663296);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            // When skipped, the host and content emitted earlier stay in place and no field is
            // reread.
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }
}
