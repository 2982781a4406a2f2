/*
 * Identifies whose profile is shown; equality compares userUid, which is what makes owner checks
 * meaningful.
 */
package feature.mine.ui

data class PersonalProfileOwner(val userUid: String)
