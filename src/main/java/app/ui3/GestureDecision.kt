package app.ui3

/** What TouchGestureDetector makes of a gesture: wait, read the touched node, hand it on, or forget it. */
enum class GestureDecision { WAIT, READ, DELEGATE, RESET }
