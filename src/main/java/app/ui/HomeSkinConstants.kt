package app.ui

/** Ids the home skin grid gives special treatment: the default skin's artwork. */
object HomeSkinConstants {
    const val DEFAULT_SKIN_ID = "light-default"
}
