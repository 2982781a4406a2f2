/*
 * Maps one fixed actionId to a change of PhotoReadActivity state; ids 0 to 5 return Unit, any
 * other id returns whether the current privacy agreement is accepted.
 */
package app.ui3

import com.valmetia.newime.app.PhotoReadActivity

/** Actions of the photo reading screen; [actionId] selects which one runs. */
class PhotoReadActions(val activity: PhotoReadActivity, val actionId: Int) : () -> Any? {
    override fun invoke(): Any? {
        when (this.actionId) {
            0 -> {
                // Turns the image a quarter turn back.
                if (!activity.busy) {
                    // Adding 3 modulo 4 steps back without going negative: 0 becomes 3, 2 becomes
                    // 1.
                    activity.rotation = (activity.rotation + 3) % 4
                }
            }
            1 -> {
                // Manual reading stops first; Result steps back to Preview, any other page
                // finishes the activity.
                activity.stopManualReading()
                if (activity.page == PhotoReadPage.Result) {
                    activity.page = PhotoReadPage.Preview
                } else {
                    activity.finish()
                }
            }
            2 -> {
                activity.recognitionError = null
            }
            3 -> {
                activity.recognitionError = AccessState.ImageUnreadable
            }
            4 -> {
                activity.cropVisible = false
                // Hiding the crop with no image chosen also finishes the activity.
                if (activity.imageUri == null) {
                    activity.finish()
                }
            }
            5 -> {
                if (!activity.busy) {
                    activity.cropVisible = true
                }
            }
            else -> return activity.userSettingsRepository.settings.value.isPrivacyAgreementAcceptedCurrent
        }
        return Unit
    }
}
