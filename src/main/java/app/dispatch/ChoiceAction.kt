package app.dispatch

import app.keyboard.input.KeyAction

/**
 * An action sent from the keyboard to InputController and the UI reducer (reduce, beside ImeUiState). The
 * files use it under three names: ChoiceAction, InputAction and ImeAction.
 */
interface ChoiceAction : KeyAction

typealias InputAction = ChoiceAction
typealias ImeAction = ChoiceAction

/** The delete key. */
object Navigation : ChoiceAction

object EnterAction : ChoiceAction

/** The space key; the number keyboard sends it as Settings2. */
object SpaceKey : ChoiceAction
typealias Settings2 = SpaceKey

/** The split key: an apostrophe in pinyin, a digit where keys are committed directly. */
object NumberKey : ChoiceAction

/** Loads the next page of candidates. */
object ExpandCandidates : ChoiceAction
typealias ShowKeyboard = ExpandCandidates

/** Toggles the expanded candidate view. */
object FullScreenOverlay : ChoiceAction
typealias UndoAction = FullScreenOverlay

object DismissPanel : ChoiceAction
typealias DoneAction = DismissPanel

/** Closes the open toolbar panel (back to voice when it was opened from there). */
object Chat : ChoiceAction
typealias DismissAction = Chat

object ResetInput : ChoiceAction
typealias ResetAction = ResetInput

object DragState : ChoiceAction
object CancelAction : ChoiceAction

/** Leaves voice input and resets the input state. */
object Voice2 : ChoiceAction

class VoiceInput : ChoiceAction
typealias SpeechAction = VoiceInput

typealias BeforeCursorRefresh = RefreshPredictionsAfterDelete

/**
 * Order matters: InputController tells Pinyin26 (0) and PinyinT9 (1) apart by ordinal, and the
 * symbol keyboard returns to the language keyboards at 0, 1 and 4 (English).
 */
enum class InputMethod {
    // Emoji: the first commit's emoji keyboard (its onOpenEmoji mode), whose key area is the emoji panel.
    Pinyin26, PinyinT9, Handwriting, Stroke, English, EnglishWords, Number, Symbols, Clipboard, Emoji;

    /** Modes whose composition is a typed spelling (Enter commits the letters). */
    fun isSpellingMode(): Boolean = this == Pinyin26 || this == PinyinT9
}

typealias KeyboardMode = InputMethod

enum class PanelType { None, Voice, Settings, Phrases, Member, Clipboard, AiReply }

/** Where a committed text or key came from. */
enum class KeyType { SYMBOL, OTHER, NUMBER, PHRASE, EMOJI, STROKE, HANDWRITING, ENGLISH, CLIPBOARD }

/** What the service does to the editor besides committing text. */
enum class ImeRequest { None, NewLine, DeleteBeforeCursor, DeleteBeforeCursorAndRefreshPredictions }

typealias ImeCommand = ImeRequest

enum class NineKeyKind { EXACT_SYLLABLE, LETTER_BRANCH, BOUNDARY }

typealias ImeInkPoint = InkPoint2

/** The app page an OpenAppEvent opens (also called OpenDestination). */
enum class SidebarKind {
    Home, Login, Member, FreeMember, MemberRenewalAgreement, MemberServiceAgreement, UserAgreement, Privacy,
    Notice, Skin, Tutorial, Settings, SettingsCenter, SidebarSettings, KeyboardFeedback, VoiceSettings,
    VoiceReadingSettings, ReadingSettings, GenderSettings, ChangeGender, PhotoRead, CustomerService,
    DeleteAccount, Update, Unknown,
}

typealias OpenDestination = SidebarKind
