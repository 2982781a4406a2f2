/*
 * Contract for a candidate: a display label and its text.
 */
package app.dispatch

interface Candidate {
    val label: String

    val text: String
}
