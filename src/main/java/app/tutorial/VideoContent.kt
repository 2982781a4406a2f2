/*
 * Found-video variant of TutorialVideoContentState, returned by findVideoContent when an id
 * matches.
 */
package app.tutorial

import app.config2.TutorialVideo

data class Content(val video: TutorialVideo) : TutorialVideoContentState
