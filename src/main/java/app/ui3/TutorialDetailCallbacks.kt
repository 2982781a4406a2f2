package app.ui3

/** Closes a detail page (the tutorial video, a settings sub-page): the back action it is handed. */
typealias TutorialDetailCallbacks = () -> Unit
