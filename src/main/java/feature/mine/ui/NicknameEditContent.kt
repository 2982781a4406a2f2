/*
 * Holds nickname editing state. validateDraft checks the trimmed draft for 2–24 characters and
 * nicknamePattern, returning a message or null. canSubmit also needs editing, not submitting,
 * canEdit, and a changed nickname.
 */
package feature.mine.ui

data class NicknameEditContent(
    val owner: PersonalProfileOwner,
    val nickname: String,
    val draftNickname: String,
    val editing: Boolean,
    val submitting: Boolean,
    val canEdit: Boolean,
    val notice: PersonalProfileNotice?,
) {
    fun validateDraft(): String? {
        val value = draftNickname.trim()
        if (value.length !in 2..24) return "昵称需为 2\u201324 个字符"
        if (!nicknamePattern.matches(value)) return "昵称包含不支持的字符"
        return null
    }

    fun canSubmit(): Boolean = editing && !submitting && canEdit && validateDraft() == null && draftNickname.trim() != nickname
}
