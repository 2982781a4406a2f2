package app.remote

/** The tutorial page's content as the tutorial loader hands it on: TutorialResponseMapper's result. */
typealias TutorialPayload = RemoteTutorialContent
