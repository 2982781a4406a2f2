package feature.mine.ui

/** The personal profile section's state: loading, a guest with no profile to edit, an error, or the profile. */
sealed interface FlowInput {
    object Loading : FlowInput
    object Guest : FlowInput
    data class Error(val message: String) : FlowInput
}

/** The loaded profile with its nickname editor. */
data class State(val value: NicknameEditContent) : FlowInput
