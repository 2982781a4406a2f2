/*
 * Data class whose custom hashCode and toString start from packageName. Its generated equals still
 * compares all seven fields.
 */
package app.ui3

internal data class WeChatPointReadingEvent(
    val windowId: Int,
    val packageName: String,
    val className: String,
    val text: String?,
    val description: String?,
    val password: Boolean,
    val containsLink: Boolean,
) {
    // 哈希与文本输出均以 packageName 为首字段，与构造参数顺序不同。
    override fun hashCode(): Int {
        // Each step multiplies by 31 and adds the next field, and a null text or description adds
        // 0, so equal events always hash equally.
        var result = packageName.hashCode()
        result = result * 31 + windowId
        result = result * 31 + className.hashCode()
        result = result * 31 + (text?.hashCode() ?: 0)
        result = result * 31 + (description?.hashCode() ?: 0)
        result = result * 31 + password.hashCode()
        result = result * 31 + containsLink.hashCode()
        return result
    }

    override fun toString(): String =
        "WeChatPointReadingEvent(packageName=$packageName, windowId=$windowId, className=$className, " +
            "text=$text, description=$description, password=$password, containsLink=$containsLink)"
}
