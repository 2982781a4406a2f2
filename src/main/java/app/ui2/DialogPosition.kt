package app.ui2

/** Where an AppDialog sits: centred, or sliding up from the bottom edge. */
enum class DialogPosition { CENTER, BOTTOM }

/** How AppMessageHost shows a message. */
enum class DialogStyle { DIALOG, TOAST }
