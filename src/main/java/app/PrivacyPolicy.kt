package app

import app.settings.backup.UserSettings
import app.ui3.PrivacyStartupPolicy
import app.ui3.createStartState

/** Decides whether the privacy-gated runtime may run: only once the current agreement is accepted. */
object PrivacyPolicy {
    fun evaluate(settings: UserSettings): PrivacyStartupPolicy = createStartState(settings)
}
