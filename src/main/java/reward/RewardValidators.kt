/*
 * Validation and mapping helpers for reward DTOs. The require-based checks throw
 * IllegalArgumentException with the field name in the message. The extension functions use these
 * checks to build domain or request objects. Enum lookups fall back to UNKNOWN instead of
 * throwing.
 */
package reward

import kotlin.contracts.ExperimentalContracts
import kotlin.contracts.contract

internal object RewardValidators {
    // Rejects control and format characters, angle brackets and line or paragraph separators.
    val SAFE_TEXT_PATTERN = Regex("^[^\\p{C}<>\\r\\n\\u2028\\u2029]+$")

    @OptIn(ExperimentalContracts::class)
    fun requireNonNull(value: Any?, fieldName: String) {
        // The contract tells the compiler value is non-null after a normal return.
        contract { returns() implies (value != null) }
        require(value != null) { "$fieldName 缺失" }
    }

    fun requireNonBlank(value: String?, fieldName: String): String {
        // Null and whitespace-only input both become empty and fail; for example, "  ab " passes
        // and returns "ab".
        val trimmed = value?.trim().orEmpty()
        require(trimmed.isNotEmpty()) { "$fieldName 不能为空" }
        return trimmed
    }

    fun requireNonNegativeLong(fieldName: String, value: Long?): Long {
        requireNonNull(value, fieldName)
        require(value!! >= 0) { "$fieldName 不能为负数" }
        return value
    }

    fun requireNonNegativeInt(value: Int?, fieldName: String): Int {
        requireNonNull(value, fieldName)
        require(value!! >= 0) { "$fieldName 不能为负数" }
        return value
    }

    fun trimToNull(value: String?): String? {
        // Returns null for null or blank input, otherwise the trimmed text.
        return value?.trim()?.takeIf { it.isNotEmpty() }
    }

    fun RewardUserProfileDto.toRewardUser(): RewardUserProfile {
        // The trimmed type is kept as rawUserType, and an unrecognised name maps to UNKNOWN
        // instead of failing.
        val userType = requireNonBlank(userType, "userType")
        return RewardUserProfile(
            userUid = requireNonBlank(userUid, "userUid"),
            userType = findUserTypeByName(userType),
            rawUserType = userType,
            nickname = requireNonBlank(nickname, "nickname")
        )
    }

    fun RewardAdOrderPayload.toSessionInfo(): RewardAdOrderRequestDto {
        return RewardAdOrderRequestDto(
            requestId = requestId,
            sceneCode = checkNotNull(scene.code),
            sourceRewardInstanceId = sourceRewardInstanceId?.trim()
        )
    }

    fun findUserTypeByName(value: String): RewardUserType {
        // The name match is exact and case-sensitive.
        return RewardUserType.values().firstOrNull { it.name == value } ?: RewardUserType.UNKNOWN
    }

    fun findCategoryByCode(value: String?): RewardCategory {
        // A null value matches the first constant whose code is null, if any; otherwise it returns
        // UNKNOWN.
        return RewardCategory.values().firstOrNull { it.code == value } ?: RewardCategory.UNKNOWN
    }

    fun findStatusByName(value: String): RewardStatus {
        return RewardStatus.values().firstOrNull { it.name == value } ?: RewardStatus.UNKNOWN
    }
}
