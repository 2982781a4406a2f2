package routing

/** Which foreground apps the touch exploration route serves. */
object TouchRouting {
    /** Any app but this one (whose own screens keep normal touch) and the system bars. */
    fun supportsPackage(foregroundPackage: String?, ownPackage: String): Boolean =
        !foregroundPackage.isNullOrBlank() && foregroundPackage != ownPackage && foregroundPackage != "com.android.systemui"
}
