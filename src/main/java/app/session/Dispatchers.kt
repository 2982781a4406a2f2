package app.session

/**
 * The access token of the stored session, trimmed ("" when there is none). ClientSessionStorage
 * keeps it current; ValmetiaNetwork reads it to tell which token a 401 answered.
 */
object Dispatchers {
    @Volatile
    @JvmField
    var placeholder: String = ""
}
