/*
 * Immutable voice configuration holding the active provider, one credential per provider and an
 * expiry time. Defaults are empty credentials and expiry 0, which ConfigSupplier treats as
 * expired, so a default config yields no provider. Updates go through copy, so a config already
 * read under the session lock never changes afterwards.
 */
package app.speech

internal data class VoiceRecognitionConfig(
    val activeProvider: InputMode2? = null,
    val spark: SparkChainCredentials = SparkChainCredentials("", "", ""),
    val tencent: TencentCredentials = TencentCredentials(0, "", "", ""),
    val xunfeiIat: IatAuthorization = IatAuthorization(),
    val aliyunAoq: AoqCredentials = AoqCredentials("", "", "", emptyList(), "", "", 0L),
    val aliyunNui: AliyunNuiCredentials = AliyunNuiCredentials("", 0L),
    val expiresAtEpochMillis: Long = 0L,
) {
    /** The parser's form: a null credential stands for the default one; the mask is not read. */
    constructor(
        provider: InputMode2?, spark: SparkChainCredentials?, tencent: TencentCredentials?, xunfeiIat: IatAuthorization?,
        aliyunAoq: AoqCredentials?, aliyunNui: AliyunNuiCredentials?, expiresAt: Long, @Suppress("UNUSED_PARAMETER") mask: Int,
    ) : this(provider, spark ?: SparkChainCredentials("", "", ""), tencent ?: TencentCredentials(0, "", "", ""),
        xunfeiIat ?: IatAuthorization(), aliyunAoq ?: AoqCredentials("", "", "", emptyList(), "", "", 0L), aliyunNui ?: AliyunNuiCredentials("", 0L), expiresAt)

    /**
     * The copy also resets expiry to 0, so ConfigSupplier mode 0 yields no provider from it until
     * a later copy sets the expiry again. Other credentials are kept.
     */
    fun withXunfeiIat(credential: IatAuthorization): VoiceRecognitionConfig =
        copy(xunfeiIat = credential, expiresAtEpochMillis = 0L)
}
