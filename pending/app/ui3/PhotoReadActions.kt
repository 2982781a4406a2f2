package app.ui3

import com.valmetia.newime.app.PhotoReadActivity

/** Actions of the photo reading screen; [actionId] selects which one runs. */
class PhotoReadActions(val activity: PhotoReadActivity, val actionId: Int) : () -> Any? {
    override fun invoke(): Any? {
        // Ids 0 to 5 return Unit. Any other id returns whether the current privacy agreement is
        // accepted.
        when (this.actionId) {
            0 -> {
                // Turns the image a quarter turn back.
                if (!activity.isBusy) {
                    val rotation = activity.rotation
                    // Adding 3 modulo 4 steps back one quarter without going negative, so 0
                    // becomes 3.
                    rotation.intValue = (rotation.intValue + 3) % 4
                }
            }
            1 -> {
                activity.stopSpeaking()
                val stage = activity.stage
                // Back from the result goes to preview. From any other stage, it closes the
                // screen.
                if (stage.value == PhotoReadStage.Result) {
                    stage.value = PhotoReadStage.Preview
                } else {
                    activity.finish()
                }
            }
            2 -> {
                activity.showError(null)
            }
            3 -> {
                activity.showError(PhotoReadError.ImageUnreadable)
            }
            4 -> {
                activity.setSourceChooserVisible(false)
                // Closing the chooser with no image leaves nothing to show, so the screen closes.
                if (activity.imageUri == null) {
                    activity.finish()
                }
            }
            5 -> {
                if (!activity.isBusy) {
                    activity.setSourceChooserVisible(true)
                }
            }
            else -> return activity.userSettingsRepository.setting.value.isPrivacyAgreementAcceptedCurrent()
        }
        return Unit
    }
}
