package feature.mine.ui

/** The personal profile section's state: loading ([LoadingState]), a guest with no profile to edit, an error ([ErrorInfo]), or the profile. */
sealed interface FlowInput {
    object Guest : FlowInput
}

/** The loaded profile with its nickname editor. */
data class State(val value: NicknameEditContent) : FlowInput
