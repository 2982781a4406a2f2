/*
 * Key-press animation strength among the backed-up settings: light or heavy.
 */
package app.settings.backup

enum class KeyboardPressAnimationLevel { LIGHT, HEAVY }
