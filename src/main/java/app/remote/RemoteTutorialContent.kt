package app.remote

import app.config2.TutorialConfig

/**
 * TutorialResponseMapper's result: the tutorial page config and its video groups.
 */
data class RemoteTutorialContent(val tutorialConfig: TutorialConfig, val groups: List<TutorialVideoGroup>)
