package app.ui3

import speech.SessionHolder

/** A handwriting session's settings, held by SessionHolder. */
class SessionSettings

/** One slot of a handwriting session (its socket, player and connections), held by SessionHolder. */
class StateSlot

/** Whether a handwriting session may retry after an action (SessionHolder.shouldRetry). */
class OffsetLambda2(val holder: SessionHolder, val retry: Boolean)
