package voice

/** The last voice credential fetched; dropped when the privacy agreement is withdrawn. */
object VoiceCredentialCache {
    @Volatile
    var current: VoiceCredential? = null

    fun clear() {
        current = null
    }
}
