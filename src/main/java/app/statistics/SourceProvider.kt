package app.statistics

/** Gives the statistics source (the bucket owner) that local counts are written for. */
fun interface SourceProvider {
    fun currentSourceId(): String
}
