package app.tutorial

/**
 * What the video detail page finds for its video id: Loading, Error, Content or NotFound.
 */
sealed interface TutorialVideoContentState

/** Lookup result while the tutorial content is still loading. */
data object Loading : TutorialVideoContentState

/** Lookup result when the loaded content holds no video with the requested id. */
data object NotFound : TutorialVideoContentState
