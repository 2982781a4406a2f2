package policy

/** Whether point reading may run now. */
object PointReadingPolicy {
    /**
     * Needs the current privacy agreement, the point-reading consent and the switch; no other
     * spoken-feedback service (a screen reader would read twice); an unlocked, interactive screen;
     * and a speech engine that can speak.
     */
    fun isEligible(
        @Suppress("UNUSED_PARAMETER") sdkInt: Int,
        privacyAccepted: Boolean,
        consentAccepted: Boolean,
        enabled: Boolean,
        otherSpokenFeedback: Boolean,
        keyguardLocked: Boolean,
        speechCapable: Boolean,
        interactive: Boolean,
    ): Boolean = privacyAccepted && consentAccepted && enabled && !otherSpokenFeedback &&
        !keyguardLocked && speechCapable && interactive
}
