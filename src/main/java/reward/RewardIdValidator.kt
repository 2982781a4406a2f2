/*
 * Requires IDs of 1 to 64 ASCII letters, digits, underscores or hyphens, else throws.
 */
package reward

internal object RewardIdValidator {
    val ID_PATTERN: Regex = Regex("^[A-Za-z0-9_-]+$")

    fun validateFormat(value: String, fieldName: String) {
        require(value.length in 1..64 && ID_PATTERN.matches(value)) {
            "$fieldName 格式不正确"
        }
    }
}
