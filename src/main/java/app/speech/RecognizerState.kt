/*
 * Names the eight states a recognizer can be in.
 */
package app.speech

enum class RecognizerState { NEW, STARTING, ACTIVE, STOPPING, TERMINAL, CANCELLED, CLOSED, FAILED }
