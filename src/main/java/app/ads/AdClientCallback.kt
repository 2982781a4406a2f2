package app.ads

/** A callback from a shown ad, as the loader hands it to the manager. */
sealed interface AdCallback

typealias PangleAdCallback = AdCallback

sealed class AdClientCallback : AdCallback {
    /** The ad was shown. */
    object ContactsAction : AdClientCallback() { override fun toString() = "Shown" }
    /** The ad was clicked. */
    object ApiService : AdClientCallback() { override fun toString() = "Clicked" }
    /** The user skipped the ad. */
    object ContactsHashHolder : AdClientCallback() { override fun toString() = "Skipped" }
    /** The user dismissed the ad through its dislike menu. */
    object AdDismissSignal : AdClientCallback() { override fun toString() = "Dismissed" }
    /** The ad was closed. */
    object KeyboardUtils : AdClientCallback() { override fun toString() = "Closed" }
}

/** The reward callback of a reward ad. */
data class SelectionInfo(val rewardValid: Boolean) : AdCallback

/** The providers a personalization switch could not reach. */
data class PersonalizationApplyResult(val failedProviders: Set<ImageComposables>)

/** The ad networks the mediation layer reaches. */
enum class ImageComposables { GROMORE, GDT, KS, BAIDU, SIGMOB }
