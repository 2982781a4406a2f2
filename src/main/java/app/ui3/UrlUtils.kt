package app.ui3

object UrlUtils {
    /**
     * The spelling shown or committed for nine-key input typed as rawInput. Shown (keepSeparators)
     * it keeps its split marks, with the engine's spaces written as apostrophes; committed it is the
     * plain letters. A spelling that does not cover the raw input's keys is returned as it is.
     */
    fun alignSpelling(spelling: String, rawInput: String, keepSeparators: Boolean): String {
        val letters = spelling.filter { it != '\'' && !it.isWhitespace() }
        if (letters.length != rawInput.count { it != '\'' }) return spelling
        return if (keepSeparators) spelling.trim().replace(' ', '\'') else letters
    }

    /** An http or https address with a host. */
    fun isValidUrl(url: String): Boolean = url.trim().let { (it.startsWith("https://") || it.startsWith("http://")) && !android.net.Uri.parse(it).host.isNullOrBlank() }

    fun <T> createLazy(initializer: () -> T): Lazy<T> = lazy(initializer)
}
