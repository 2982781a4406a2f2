package app.speech

/** The input level, from 0 to 1. */
data class VolumeChangedEvent(val level: Float) : MembershipQuery
