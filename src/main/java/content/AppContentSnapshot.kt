package content

import app.config2.DictionaryConfig
import app.config2.NetworkConfig
import app.config2.SetupCopy

/** The app's content: setup copy, network and dictionary config, and the remote new-user defaults. */
data class AppContentSnapshot(
    val setupCopy: SetupCopy,
    val networkConfig: NetworkConfig,
    val dictionaryConfig: DictionaryConfig,
    val newUserDefaults: String? = null,
)
