/*
 * Immutable state for AI reply input in which each transition returns a copy. Pending actions are
 * counted per sessionId, so actions left over from an earlier session cannot change the current
 * count.
 */
package app.ui3

internal data class AiReplyInputState(
    val active: Boolean = false,
    val query: String = "",
    val isGenerated: Boolean = false,
    val scriptType: String = "",
    val tags: List<String> = emptyList(),
    val sessionId: Long = 0L,
    val pendingActions: Int = 0,
    val handwritingPending: Boolean = false,
    val confirmPending: Boolean = false,
    val confirmInFlight: Boolean = false,
    val confirmationId: Long = 0L,
    val clipboardEvent: ImeClipboardSuggestion? = null,
) {
    /**
     * Bumping sessionId makes consumePendingAction ignore any action still tagged with the old id.
     * Query, tags and clipboardEvent carry over unchanged.
     */
    fun nextSession(): AiReplyInputState = copy(
        active = false,
        sessionId = sessionId + 1L,
        pendingActions = 0,
        handwritingPending = false,
        confirmPending = false,
        confirmInFlight = false,
    )

    fun incrementPendingActions(): AiReplyInputState {
        // No action is counted while the state is inactive or a confirm is pending or in flight.
        return if (!active || confirmPending || confirmInFlight) {
            this
        } else {
            copy(pendingActions = pendingActions + 1)
        }
    }

    fun consumePendingAction(actionSessionId: Long): AiReplyInputState {
        // The count never goes below zero.
        return if (active && sessionId == actionSessionId && pendingActions > 0) {
            copy(pendingActions = pendingActions - 1)
        } else {
            this
        }
    }

    fun removeLastCharacter(): AiReplyInputState {
        if (query.isEmpty()) return this
        // Steps back one code point, so a surrogate pair is removed whole. For "a😀" (length 3),
        // the offset is 1 and the query becomes "a".
        val nextLength = query.offsetByCodePoints(query.length, -1)
        val nextQuery = query.substring(0, nextLength)
        // Generated mode ends once the query is empty.
        val keepGeneratedMode = isGenerated && nextQuery.isNotEmpty()
        return copy(
            query = nextQuery,
            isGenerated = keepGeneratedMode,
        )
    }

    fun clearHandwritingPending(): AiReplyInputState = copy(handwritingPending = false)
}
