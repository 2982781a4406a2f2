/*
 * Pairs a dictionary version with its archive SHA-256 string. Two instances count as equal only
 * when both strings match, and the hash is built from the same two fields.
 */
package app.dispatch

class FullDictionaryInfo(
    val version: String,
    val archiveSha256: String,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FullDictionaryInfo) return false
        if (version != other.version) return false
        if (archiveSha256 != other.archiveSha256) return false
        return true
    }

    /**
     * The hash is version's hash times 31 plus the checksum's hash, consistent with equals.
     */
    override fun hashCode(): Int {
        var result = version.hashCode()
        result = 31 * result + archiveSha256.hashCode()
        return result
    }

    override fun toString(): String = "JalviVelFullDictionary(version=$version, archiveSha256=$archiveSha256)"
}
