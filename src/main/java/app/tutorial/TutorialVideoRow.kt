/*
 * Immutable pairing of a string key with one TutorialVideo.
 */
package app.tutorial

import app.config2.TutorialVideo

data class TutorialVideoRow(val key: String, val video: TutorialVideo)
