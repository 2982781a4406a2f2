/*
 * Holds a skin download's stage and its optional progress percentage.
 */
package app.home.state

data class SkinDeliveryState(
    val stage: DownloadStatus,
    val progressPercent: Int? = null,
)
