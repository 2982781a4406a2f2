/*
 * Error variant of TutorialVideoContentState, which findVideoContent builds from a remote error
 * message.
 */
package app.tutorial

data class Error(val message: String) : TutorialVideoContentState
