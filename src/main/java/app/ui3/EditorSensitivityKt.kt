/*
 * Classifies an editor field for voice input. fromEditorInfo copies the platform EditorInfo into a
 * VoiceEditorPolicyInput. isSensitive flags a field for any of these: the no-learning flag, the
 * private option, the sensitive extra, a verification-code hint, or a password-like input type.
 * isNumericInput reports numeric classes only for fields that are not sensitive.
 */
package app.ui3

import android.view.inputmethod.EditorInfo

/**
 * A match anywhere in the hint, label or field name counts, because callers use containsMatchIn
 * rather than a full match.
 */
val VERIFICATION_PATTERN = Regex("\u9a8c\u8bc1\u7801|verification[ _-]?code|otp", RegexOption.IGNORE_CASE)

fun isSensitive(editor: VoiceEditorPolicyInput): Boolean {
    if (editor.noPersonalizedLearning) {
        return true
    }
    if (editor.privateImeOptions.contains("com.valmetia.newime.SENSITIVE", ignoreCase = false) || editor.explicitSensitiveExtra) {
        return true
    }
    // Matching ignores case, so an upper-case label matches the lowercase alternatives too.
    val hintText = listOf(editor.hintText, editor.label, editor.fieldName)
    if (hintText.any { VERIFICATION_PATTERN.containsMatchIn(it) }) {
        return true
    }
    // The low nibble holds the input class and 0xff0 the variation; for example, inputType 0x81
    // gives class 1 and variation 128, a text password.
    val classAndVariation = editor.inputType and 0xff0
    when (editor.inputType and 15) {
        1 -> return classAndVariation in listOf(128, 144, 224)
        2 -> return classAndVariation == 16
        else -> return false
    }
}

fun isNumericInput(editor: VoiceEditorPolicyInput): Boolean {
    if (isSensitive(editor)) {
        return false
    }
    // Classes 2, 3 and 4 are the platform's number, phone and date-time classes; infix and binds
    // tighter than in, so the mask is applied first.
    return editor.inputType and 15 in listOf(2, 3, 4)
}

/**
 * Null platform fields become empty strings and a missing extras bundle counts as not sensitive,
 * so isSensitive never has to handle nulls.
 */
fun fromEditorInfo(info: EditorInfo): VoiceEditorPolicyInput = VoiceEditorPolicyInput(
    inputType = info.inputType,
    privateImeOptions = info.privateImeOptions.orEmpty(),
    hintText = info.hintText?.toString().orEmpty(),
    label = info.label?.toString().orEmpty(),
    fieldName = info.fieldName.orEmpty(),
    noPersonalizedLearning = (info.imeOptions and EditorInfo.IME_FLAG_NO_PERSONALIZED_LEARNING) != 0,
    explicitSensitiveExtra = info.extras?.getBoolean("com.valmetia.newime.EXTRA_SENSITIVE", false) == true
)
