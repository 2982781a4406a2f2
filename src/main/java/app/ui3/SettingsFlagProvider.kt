/*
 * Wraps one settings read or write as a no-argument function chosen by flag. Some flags read a
 * field of the current settings, others call a setter and return its result. Flags 3, 4 and 6 all
 * read the same field.
 */
package app.ui3

import app.settings.backup.SettingsRepository

class SettingsFlagProvider(
    private val settingsRepository: SettingsRepository,
    private val flag: Int
) : () -> Any {
    /**
     * The result is typed Any, so callers cast it. AutomaticAnnouncementSession casts the flag 0
     * result to Boolean.
     */
    override fun invoke(): Any {
        return when (flag) {
            0 -> {
                settingsRepository.settings.value.appAnnouncementsEnabled
            }

            1 -> {
                settingsRepository.setPrivacyAgreementAccepted(false)
            }

            2 -> {
                settingsRepository.setPrivacyAgreementAccepted(true)
            }

            3 -> {
                settingsRepository.settings.value.isPrivacyAgreementAcceptedCurrent
            }

            4 -> {
                settingsRepository.settings.value.isPrivacyAgreementAcceptedCurrent
            }

            5 -> {
                settingsRepository.setPersonalizedAdsEnabled(true)
            }

            6 -> {
                settingsRepository.settings.value.isPrivacyAgreementAcceptedCurrent
            }

            7 -> {
                settingsRepository.setPersonalizedAdsEnabled(false)
            }

            else -> {
                // For any other flag, personalized ads are switched off first. Only when that call
                // returns true is the privacy agreement also withdrawn; otherwise the result is
                // false.
                if (settingsRepository.setPersonalizedAdsEnabled(false)) {
                    settingsRepository.setPrivacyAgreementAccepted(false)
                } else {
                    false
                }
            }
        }
    }
}
