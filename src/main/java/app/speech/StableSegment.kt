/*
 * Stable text segment with an optional id; it keeps the default data-class toString.
 */
package app.speech

data class StableSegment(val text: String, val segmentId: String?) : MembershipQuery
