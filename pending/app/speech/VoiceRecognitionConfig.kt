package app.speech

data class VoiceRecognitionConfig(
    val activeProvider: InputMode2? = null,
    val spark: ComparatorWrapper = ComparatorWrapper("", "", ""),
    val tencent: Codec = Codec(0, "", "", ""),
    val xunfeiIat: ContentState = ContentState(),
    val aliyunAoq: BackupFormatException = BackupFormatException("", "", "", emptyList(), "", "", 0L),
    val aliyunNui: ConsentDecision = ConsentDecision("", 0L),
    val expiresAtEpochMillis: Long = 0L,
) {
    /**
     * Replacing the credential resets the expiry to 0, so no provider counts as active until a new
     * expiry is set.
     */
    fun withXunfeiIat(credential: ContentState): VoiceRecognitionConfig =
        copy(xunfeiIat = credential, expiresAtEpochMillis = 0L)
}
