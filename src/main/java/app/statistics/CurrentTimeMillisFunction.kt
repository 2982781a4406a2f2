package app.statistics

/** Function reference to [System.currentTimeMillis]. */
internal object CurrentTimeMillisFunction : () -> Long {
    /**
     * Wall-clock milliseconds since the Unix epoch; can jump when the system clock is changed.
     */
    override fun invoke(): Long = System.currentTimeMillis()
}
