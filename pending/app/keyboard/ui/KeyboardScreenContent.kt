/*
 * Builds the keyboard screen for the Compose runtime, which calls this object with a composer and
 * a set of change flags. A call either skips its group or runs the body. The body combines the
 * caller's modifier with a full-size request and attaches a measure block that is stored in the
 * composition. It then places a bottom-centred BoxWithConstraints whose content is
 * KeyboardScreenLayout, fed with the remaining constructor fields in declaration order. The
 * MutableState fields are the same objects the caller holds, so the caller and the layout read and
 * write shared state.
 */
package app.keyboard.ui

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.layout
import androidx.compose.ui.unit.Constraints
import app.dispatch.ImeUiState
import app.remote.ClientSession
import app.settings.backup.InputMode2
import app.skin.ImageSource
import app.skin.ResolvedKeyboardSkin
import app.ui.KeyboardSkin
import app.ui2.AppMessageDialogRequest
import app.ui2.ComposeLambda2
import app.ui3.ImeServiceDispatcher
import app.ui3.ReferenceAdapter

/**
 * Composable body kept as a function object: it fills the caller's modifier to full size and hosts
 * KeyboardScreenLayout inside a BoxWithConstraints. Every field is passed straight through.
 */
internal class KeyboardScreenContent(
    private val companionModifier: Modifier.Companion,
    private val modifier: Modifier,
    private val keyboardState: KeyboardRuntimeConfig,
    private val settings: ImeUiState,
    private val layoutConfig: KeyVisuals,
    private val primaryIndex: Int,
    private val secondaryIndex: Int,
    private val title: String,
    private val scrollState: OneShotCallback,
    private val isVisible: Boolean,
    private val isEnabled: Boolean,
    private val themeHolder: KeyboardSkin,
    private val paddingStart: Int,
    private val paddingEnd: Int,
    private val onDismiss: (Any?) -> Unit,
    private val appState: ImeServiceDispatcher,
    private val keyEvents: ReferenceAdapter,
    private val repository: DragListeners,
    private val onSelect: (Any?) -> Unit,
    private val selectedKey: MutableState<Any?>,
    private val pressedKey: MutableState<Any?>,
    private val hoverState: MutableState<Any?>,
    private val isCompact: Boolean,
    private val isExpanded: Boolean,
    private val gestureHandler: ImageSource,
    private val animationState: LoadedSkinVisualAssets,
    private val wrapperState: KeyboardVoiceInputState,
    private val onClose: () -> Unit,
    private val popupController: KeyboardRuntimeCallbacks,
    private val showHints: Boolean,
    private val showCandidates: Boolean,
    private val isPaletteVisible: Boolean,
    private val emojiProvider: ClientSession,
    private val onPress: () -> Unit,
    private val onCommit: (Any?) -> Unit,
    private val onRelease: () -> Unit,
    private val retryCount: Int,
    private val timeoutMillis: Long,
    private val onLongPress: (Any?, Any?) -> Unit,
    private val onSwipe: (Any?) -> Unit,
    private val isLandscape: Boolean,
    private val onLayout: (Any?) -> Unit,
    private val onReset: () -> Unit,
    private val content: ComposableLambda,
    private val actionSheet: AppMessageDialogRequest,
    private val focusState: MutableState<Any?>,
    private val clipboard: InputMode2,
    private val isPinned: Boolean,
    private val keyboardPanel: ResolvedKeyboardSkin,
    private val isLocked: Boolean,
    private val isFloating: Boolean,
    private val languageTag: String,
    private val keyHeight: Int,
    private val onOpen: () -> Unit,
    private val onCancel: () -> Unit,
    private val onConfirm: () -> Unit,
    private val onTextChange: (Any?) -> Unit,
    private val isTyping: Boolean,
    private val cursorState: MutableState<Any?>,
    private val delayMillis: Long,
    private val candidates: List<Any?>,
    private val isSticky: Boolean,
    private val suggestions: List<Any?>,
    private val history: List<Any?>,
    private val errorState: MutableState<Any?>,
    private val loadingState: MutableState<Any?>,
    private val ownerKey: String,
    private val plans: List<Any?>,
    private val onItemClick: (Any?) -> Unit,
    private val visibleState: MutableState<Any?>,
) : Function2<Composer, Int, Unit> {
    // Returns Unit and works only through the composer. On a run, the remembered-value read
    // happens once the skip check has passed and before the box is built. Each executing run
    // therefore reads the same slot. The stored measure block comes back from that slot instead of
    // being rebuilt. For example, with changed = 2 and no forced run, the low bits give 2, so the
    // body is skipped. With changed = 0 the low bits give 0, so the body runs.
    override fun invoke(composer: Composer, changed: Int) {
        // The body runs unless the low two bits of changed equal 2, which means nothing changed,
        // or a forced run is flagged. A skipped run must still close its group with
        // skipToGroupEnd.
        if (!composer.shouldExecute((changed and 3) != 2, changed and 1)) {
            // Skipping leaves the slot table as the last run wrote it, so the remembered measure
            // block and the content built by that run stay in place unchanged.
            composer.skipToGroupEnd()
            // Returning here means no remembered value is read or written on a skipped run. The
            // next executing run finds the earlier block in the same slot.
            return
        }
        // fillMaxSize comes after the caller's modifier, so the full-size request is applied on
        // top of whatever the caller set.
        val sizedModifier = companionModifier.then(modifier).fillMaxSize()
        // The measure block is created once and kept across recompositions.
        var measureBlock = composer.rememberedValue()
        // Composer.Empty appears only on the first composition in this slot. Later runs reuse the
        // stored block, so the layout modifier keeps the same instance.
        if (measureBlock === Composer.Empty) {
            // The constructor argument 8 is passed as it stands. The object is later cast to a
            // MeasureScope measure function at the layout call, so whatever is stored here must be
            // usable in that form. The cast happens at that call and not here.
            measureBlock = ComposeLambda2(8)
            // The block is written into the slot that rememberedValue just read. The next
            // composition then gets this object back instead of Composer.Empty and skips the
            // creation branch. Without this write, a new block would be made on every run, and the
            // layout modifier would compare unequal each time.
            composer.updateRememberedValue(measureBlock)
        }
        // BottomCenter keeps the content at the bottom edge when the box is taller than its
        // content.
        @Suppress("UNCHECKED_CAST")
        val box: @Composable () -> Unit = {
            BoxWithConstraints(
                sizedModifier.layout(measureBlock as MeasureScope.(Measurable, Constraints) -> MeasureResult),
                androidx.compose.ui.Alignment.BottomCenter,
                false,
            ) {
                // The arguments follow the constructor order, leaving out companionModifier and
                // modifier, which were only used to build the box modifier. Adding or reordering a
                // constructor field therefore means matching this call's parameter order as well.
                // The order matters because many neighbouring fields share a type: several
                // Booleans, Ints, List<Any?> values and (Any?) -> Unit callbacks could be swapped
                // without a compile error. The MutableState fields are passed as references, not
                // copies, so writes made inside the layout reach the caller's state objects.
                // Compose then schedules recomposition wherever those values are read. The
                // remaining values are whatever the caller supplied when this object was built.
                // They change only when a new instance is created.
                KeyboardScreenLayout(
                    keyboardState,
                    settings,
                    layoutConfig,
                    primaryIndex,
                    secondaryIndex,
                    title,
                    scrollState,
                    isVisible,
                    isEnabled,
                    themeHolder,
                    paddingStart,
                    paddingEnd,
                    onDismiss,
                    appState,
                    keyEvents,
                    repository,
                    onSelect,
                    selectedKey,
                    pressedKey,
                    hoverState,
                    isCompact,
                    isExpanded,
                    gestureHandler,
                    animationState,
                    wrapperState,
                    onClose,
                    popupController,
                    showHints,
                    showCandidates,
                    isPaletteVisible,
                    emojiProvider,
                    onPress,
                    onCommit,
                    onRelease,
                    retryCount,
                    timeoutMillis,
                    onLongPress,
                    onSwipe,
                    isLandscape,
                    onLayout,
                    onReset,
                    content,
                    actionSheet,
                    focusState,
                    clipboard,
                    isPinned,
                    keyboardPanel,
                    isLocked,
                    isFloating,
                    languageTag,
                    keyHeight,
                    onOpen,
                    onCancel,
                    onConfirm,
                    onTextChange,
                    isTyping,
                    cursorState,
                    delayMillis,
                    candidates,
                    isSticky,
                    suggestions,
                    history,
                    errorState,
                    loadingState,
                    ownerKey,
                    plans,
                    onItemClick,
                    visibleState,
                )
            }
        }
        // At runtime a composable lambda takes the composer and the change flags.
        @Suppress("UNCHECKED_CAST")
        (box as (Composer, Int) -> Any?)(composer, 0)
    }
}
