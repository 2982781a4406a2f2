/*
 * Draws the keyboard screen as a reusable composable object: every input arrives as a constructor
 * property, and invoke lays them out in a fixed order. First comes an optional expanded
 * handwriting canvas. Next is a full-width Surface that reports its size changes and forwards
 * nearly all properties to KeyboardSurfaceContent. Last come two full-screen dialog overlays, one
 * shown while showVoiceTip is true and one while popupInfo holds a request. heightState, showExtra
 * and showVoiceTip are shared mutable state: invoke reads them during composition, so writing any
 * of them recomposes the screen.
 */
package app.keyboard.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.layout
import androidx.compose.ui.layout.onSizeChanged
import app.ui2.AppMessageDialogRequest
import app.dialog.MeasureLambda
import app.dialog.OverlayListContent
import app.dispatch.ImeUiState
import app.keyboard.KeyboardLayoutSpec
import app.keyboard.StateOverlayContent
import app.preferences.InputPreferences
import app.runtime.ImeServiceRef
import app.ui3.ImeServiceDispatcher
import app.ui3.ReferenceAdapter
import app.skin.CandidateBarState
import app.skin.PopupState
import app.state.StateAction

/**
 * Implements the no-argument composable function type, so an instance can be passed anywhere a
 * composable lambda is expected. The values are fixed per instance, and only the MutableState
 * properties can change between recompositions of the same object.
 */
class KeyboardScreenContent2(
    val showCandidates: Boolean,
    val candidateState: ImeUiState,
    val compactMode: Boolean,
    val keyboardLayout: KeyboardLayoutSpec,
    val keyboardHeight: Int,
    val keyCount: Int,
    val onKeyClick: (app.keyboard.KeyboardLayoutSpec.KeySpec) -> Unit,
    val inputHandler: ImeServiceDispatcher,
    val keyListener: ReferenceAdapter,
    val inputState: HandwritingLearningCallbacks,
    val onSizeChange: (app.keyboard.KeyboardLayoutSpec.KeySpec) -> Unit,
    val showVoiceTip: MutableState<Boolean>,
    val heightState: MutableState<Int>,
    val showExtra: MutableState<Boolean>,
    val isCandidateVisible: Boolean,
    val isExpanded: Boolean,
    val theme: KeyboardRuntimeConfig,
    val colors: KeyboardDimens,
    val cornerRadius: Float,
    val isDark: Boolean,
    val keyStyle: CandidateBarState,
    val actionHandler: LoadedSkinVisualAssets,
    val searchState: OneShotCallback,
    val candidateHandler: KeyboardVoiceInputState,
    val themeConfig: KeyVisuals,
    val onDismiss: () -> Unit,
    val scrollState: KeyboardRuntimeCallbacks,
    val showPreview: Boolean,
    val enableHaptics: Boolean,
    val enableSound: Boolean,
    val emojiData: ImeServiceRef,
    val onCancel: () -> Unit,
    val onSelect: (app.keyboard.KeyboardLayoutSpec.KeySpec) -> Unit,
    val onLongPress: () -> Unit,
    val keyLabel: String,
    val maxCount: Int,
    val timeoutMs: Long,
    val onKeyAction: (app.keyboard.KeyboardLayoutSpec.KeySpec, androidx.compose.foundation.interaction.InteractionSource?) -> Unit,
    val onTextChange: (androidx.compose.foundation.interaction.InteractionSource?) -> Unit,
    val isEnabled: Boolean,
    val onItemClick: (Int) -> Unit,
    val onDone: () -> Unit,
    val content: ComposableLambda,
    val keyboardEventHandler: AppMessageDialogRequest,
    val popupInfo: MutableState<AppMessageDialogRequest?>,
    val gestureDetector: InputPreferences,
    val isLocked: Boolean,
    val layoutSpec: PopupState,
    val showFloating: Boolean,
    val isRtl: Boolean,
    val hint: String,
    val repeatCount: Int,
    val alpha: Float,
    val onOpen: () -> Unit,
    val onClose: () -> Unit,
    val onReset: () -> Unit,
    val onNavigate: (String) -> Unit,
    val isAnimating: Boolean,
    val focusState: MutableState<*>,
    val lastTimestamp: Long,
    val items: List<*>,
    val isSelectable: Boolean,
    val options: List<*>,
    val pages: List<String>,
    val selectedIndex: MutableState<Int>,
    val hoverState: MutableState<String?>,
    val query: String,
    val suggestions: List<*>,
    val onSuggestionClick: Function1<*, Unit>,
    val errorState: MutableState<String?>
) : @Composable () -> Unit {
    // Emits the canvas, the Surface, the voice-tip overlay (dim 0.5f) and the dialog-request
    // overlay (dim 0.32f), in that order. The voice-tip overlay's dismiss action is remembered
    // with showVoiceTip as its key, so it is rebuilt if that state object is replaced. The other
    // three actions are remembered with no key and keep whatever state objects they captured
    // first.
    @Composable
    override fun invoke() {
        // The handwriting canvas is composed only when showCandidates is true; the same flag is
        // also forwarded to KeyboardSurfaceContent.
        if (this.showCandidates) {
            var modifier: Modifier = Modifier
            val handwritingRevision = this.candidateState.handwritingRevision
            // Reading heightState.value here subscribes this composition to the measured height,
            // which is also handed to the size-change callback below.
            val intValue = this.heightState.value
            // The extra layout step applies when either flag is set. For example, compactMode
            // false with showExtra.value true still gets it, and only both false leave the plain
            // Modifier.
            if (this.compactMode || this.showExtra.value) {
                modifier = modifier.layout(MeasureLambda(7))
            }
            expandedHandwritingCanvas(handwritingRevision, this.keyboardLayout, intValue, this.keyboardHeight, this.keyCount, this.onKeyClick, modifier, this.inputHandler, this.keyListener, this.inputState)
        }
        val fillMaxWidth = Modifier.fillMaxWidth()
        // The callback is remembered with onSizeChange as its only key, so it is rebuilt only when
        // that lambda changes. A different heightState passed with the same onSizeChange keeps the
        // earlier instance.
        val onSizeChanged = fillMaxWidth.onSizeChanged(remember(this.onSizeChange) { SizeChangedLambda(this.onSizeChange, this.heightState, 0) })
        // The Surface colour comes from the candidate state's toolbarPanel combined with the
        // current keyboard layout.
        val panelBackground = panelBackground(this.candidateState.toolbarPanel, this.keyboardLayout)
        // KeyboardSurfaceContent receives its arguments positionally, so adding or reordering a
        // property here must follow its parameter order exactly. Adjacent Boolean and lambda
        // parameters of the same type would swap silently without a compile error.
        Surface(
            modifier = onSizeChanged,
            color = panelBackground,
            content = KeyboardSurfaceContent(this.candidateState, this.isCandidateVisible, this.isExpanded, this.theme, this.colors, this.cornerRadius, this.isDark, this.keyStyle, this.actionHandler, this.keyboardLayout, this.searchState, this.candidateHandler, this.themeConfig, this.onDismiss, this.scrollState, this.showPreview, this.enableHaptics, this.enableSound, this.emojiData, this.onCancel, this.onSelect, this.onLongPress, this.onKeyClick, this.keyLabel, this.maxCount, this.timeoutMs, this.onKeyAction, this.onTextChange, this.isEnabled, this.showExtra, this.onItemClick, this.onDone, this.inputState, this.content, this.keyboardEventHandler, this.popupInfo, this.compactMode, this.gestureDetector, this.isLocked, this.showCandidates, this.layoutSpec, this.showFloating, this.isRtl, this.hint, this.repeatCount, this.alpha, this.onOpen, this.onClose, this.onReset, this.onNavigate, this.isAnimating, this.focusState, this.lastTimestamp, this.items, this.isSelectable, this.options, this.keyboardHeight, this.keyCount, this.inputHandler, this.keyListener, this.pages, this.selectedIndex, this.hoverState)
        )
        // Overlay driven by the voice tip flag
        fullScreenDialogOverlay(this.showVoiceTip.value, 0.5f, remember { StateAction(this.heightState, 6) }, remember(this.showVoiceTip) { StateAction(this.showVoiceTip, 8) }, OverlayListContent(this.query, this.suggestions, this.onSuggestionClick, this.showVoiceTip, 4, false))
        // Overlay shown while a dialog request is pending
        fullScreenDialogOverlay(this.popupInfo.value != null, 0.32f, remember { StateAction(this.heightState, 9) }, remember { androidx.navigation.internal.a_2(25) }, StateOverlayContent(6, this.popupInfo, this.errorState))
    }
}
