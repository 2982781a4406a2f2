/*
 * Action that selects a candidate by index; source, version and the automatic flag have defaults.
 */
package app.dispatch

data class SelectCandidate(
    val index: Int,
    val source: KeyType = KeyType.OTHER,
    val displayedText: String?,
    val handwritingCandidateVersion: Long? = null,
    val automatic: Boolean = false,
) : ChoiceAction
