/*
 * Plain holder for one catalog URL string; not marked serializable.
 */
package app.config2

data class DictionaryConfig(
    val catalogUrl: String
)
