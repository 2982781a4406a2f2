/*
 * Holds the metadata for downloading and checking a dictionary archive: the pack identity, the
 * archive location, its SHA-256 digest and its byte size, all serializable.
 */
package app.ui3

import kotlinx.serialization.Serializable

/** 词库发布信息；无参构造使用内置词库版本。 */
@Serializable
data class JalviVelDictionaryRelease(
    val packType: String,
    val packId: String,
    val packVersion: String,
    val resourceApiVersion: Int,
    val archiveUrl: String,
    val archiveSha256: String,
    val downloadSize: Long,
) {
    /**
     * Every field gets a fixed value, so two no-argument instances are equal.
     */
    constructor() : this(
        packType = "full",
        packId = "zh-cn-full",
        packVersion = "2026.07.1",
        resourceApiVersion = 1,
        archiveUrl = "https://downloads.example/dictionaries/jalvivel-zh-cn-full-2026.07.1.zip",
        archiveSha256 = "8f507100d4efac9d25651b48a512ef8229bde13f36e7d1c769e19034090779a3",
        downloadSize = 27305334L,
    )

    companion object
}
