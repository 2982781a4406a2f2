package content

import app.config2.ConfigDefaults

/** Remote config keys that the content repository (AppConfigRepository) reads: every key its refresh requests. */
object AppContentKeys {
    val supported = ConfigDefaults.dialectCodes
}
