package app.keyboard.ui

/** The button at the end of the candidate bar: hide the keyboard, clear the suggestions, or expand/collapse the candidates. */
enum class CandidateAction { HideKeyboard, ClearSuggestions, ToggleCandidates }
