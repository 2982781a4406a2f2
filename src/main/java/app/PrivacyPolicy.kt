package app

import app.settings.backup.UserSettings

/** Decides whether the privacy-gated runtime may run: only once the current agreement is accepted. */
object PrivacyPolicy {
    class Decision(val allowed: Boolean)

    fun evaluate(settings: UserSettings): Decision = Decision(settings.isPrivacyAgreementAcceptedCurrent)
}
