/*
 * Gender preference values: UNKNOWN alongside the two explicit choices.
 */
package app.settings.backup

enum class Gender { UNKNOWN, MALE, FEMALE }
