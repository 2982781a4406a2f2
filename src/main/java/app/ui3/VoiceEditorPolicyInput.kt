/*
 * Bundles an editor field's input type, privacy flags and texts into one comparable value.
 */
package app.ui3

data class VoiceEditorPolicyInput(
    val inputType: Int,
    val noPersonalizedLearning: Boolean,
    val privateImeOptions: String,
    val explicitSensitiveExtra: Boolean,
    val hintText: String,
    val label: String,
    val fieldName: String,
)
