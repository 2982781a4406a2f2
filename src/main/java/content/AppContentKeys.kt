package content

/** Remote config keys that override the bundled content. */
object AppContentKeys {
    val supported = setOf("IME_SETUP_COPY", "IME_NETWORK_CONFIG", "IME_DICTIONARY_CONFIG", "IME_NEW_USER_DEFAULTS")
}
