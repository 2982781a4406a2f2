package app.ui2

/** How strongly a button press is felt (haptic feedback level). */
enum class ButtonEmphasis { LIGHT, MEDIUM, STRONG }

/** The look of a dialog or page button. */
enum class ButtonVariant { FILLED, OUTLINED, TEXT }

/** How a dialog lays out its actions. */
enum class ActionLayout { HORIZONTAL, VERTICAL, VERTICAL_STACKED }
