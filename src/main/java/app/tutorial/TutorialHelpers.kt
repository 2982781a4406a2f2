/*
 * Helpers for the tutorial feature. They map a RemoteState of the tutorial payload into screen
 * state or a single video, and render member plan terms as Chinese text. They also format error
 * diagnostics, decide HTTP cacheability and turn a signed payment response into a launch
 * instruction. buildPlanDescription composes formatPeriod and formatPrice, while
 * fetchPaymentResult retries the sign call, unwraps its data and flattens the payload.
 */
package app.tutorial

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import app.config2.MemberPlan
import app.config2.PaymentLaunchInstruction
import app.config2.TutorialVideo
import app.network.ValmetiaNetwork
import app.io.closeable.requireData
import app.remote.ApiErrorException
import app.remote.ApiService
import app.remote.ClientSession
import app.remote.PaySubmitRequestDto
import app.remote.PaySubmitResponseDto
import app.remote.paymentSign
import app.remote.RemoteState
import app.remote.TutorialPayload
import app.ui3.PaidVipSnapshot
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import okhttp3.Request
import okhttp3.Response
import retrofit2.HttpException
import java.util.Locale
import java.util.regex.Pattern

@Volatile
@JvmField
var sharedText: String = ""

@JvmField
var initialized: Boolean = false

@JvmField
var enabled: Boolean = false

/**
 * Loading gives a default state, and Error keeps only the message with refreshing off;
 * isRefreshing and refreshError are used only for Success.
 */
fun tutorialRemoteUiState(content: RemoteState<TutorialPayload>, isRefreshing: Boolean, refreshError: String?): TutorialUiState {
    return when (content) {
        RemoteState.Loading -> TutorialUiState()
        is RemoteState.Error -> TutorialUiState(errorMessage = content.message, isRefreshing = false)
        is RemoteState.Success -> {
            val loaded = content.data
            TutorialUiState(
                config = loaded.tutorialConfig,
                videoGroups = loaded.groups,
                isLoading = false,
                isRefreshing = isRefreshing,
                refreshError = refreshError,
            )
        }
    }
}
/**
 * Scans every group's videos in order and takes the first whose id equals videoId; a successful
 * payload without a match gives NotFound.
 */
fun findVideoContent(content: RemoteState<TutorialPayload>, videoId: String?): TutorialVideoContentState {
    return when (content) {
        RemoteState.Loading -> Loading
        is RemoteState.Error -> Error(content.message)
        is RemoteState.Success -> {
            val tutorialVideo = content.data.groups.asSequence()
                .flatMap { (it.videos as List<TutorialVideo>).asSequence() }
                .firstOrNull { it.id == videoId }
            if (tutorialVideo != null) Content(tutorialVideo) else NotFound
        }
    }
}
/**
 * Joins up to three clauses with a full-width comma; the period clause is left out when
 * formatPeriod returns null. For example, a recurring plan with price "¥15", period 1 DAY, renewal
 * 30 DAY and renewPrice "25" gives 首期15元，服务期1天，到期后每30天自动续费25元，可随时取消.
 */
internal fun buildPlanDescription(plan: MemberPlan): String {
    val items = mutableListOf<String>()
    val isRecurring = plan.autoRenewSupported
    val firstCharge = if (isRecurring) "首期" else "一次性付款"
    items.add(firstCharge + plan.price.formatPrice())

    val servicePeriod = formatPeriod(plan.durationValue, plan.durationUnit)

    servicePeriod?.let {
        items.add("服务期$it")
    }

    val autoRenewText = if (isRecurring) {
        val renewPeriod = formatPeriod(plan.renewDurationValue, plan.renewDurationUnit)

        val renewPeriodText = if (renewPeriod == null) "每期" else "每$renewPeriod"

        // A blank renewal price falls back to the first-period price.
        val renewPriceText = plan.renewPrice.ifBlank { plan.price }

        "到期后${renewPeriodText}自动续费${renewPriceText.formatPrice()}，可随时取消"
    } else {
        "不自动续费"
    }

    items.add(autoRenewText)

    return items.joinToString(separator = "，")
}

/**
 * Returns null for a missing or non-positive value, or for any unit other than MINUTE, HOUR or
 * DAY. The unit is trimmed and upper-cased first, so (7, " day ") gives 7天.
 */
fun formatPeriod(value: Int?, unit: String?): String? {
    if (value == null || value <= 0) return null
    val suffix = when (unit?.trim()?.uppercase(Locale.ROOT)) {
        "MINUTE" -> "分钟"
        "DAY" -> "天"
        "HOUR" -> "小时"
        else -> return null
    }
    return "$value$suffix"
}

// Builds a one-line diagnostic; the error code is only included when it looks like an upper-case constant.
fun formatErrorDetails(stage: String, e: Exception): String {
    // The HTTP status comes from the cause, or from e when there is none, while the API codes are
    // read only from e.
    val cause = e.cause ?: e
    val httpStatus = (cause as? HttpException)?.code()
    val apiError = e as? ApiErrorException
    // Accepts 2 to 64 characters that begin with a capital letter: PAY_FAILED passes, payFailed is
    // dropped.
    val errorCode = apiError?.errorCode?.takeIf { Pattern.compile("[A-Z][A-Z0-9_]{1,63}").matcher(it).matches() }
    val httpStatusText = httpStatus?.let { " httpStatus=$it" } ?: ""
    val apiCodeText = apiError?.code?.let { " apiCode=$it" } ?: ""
    val errorCodeText = errorCode?.let { " errorCode=$it" } ?: ""
    return "stage=$stage type=${e.javaClass.simpleName} cause=${cause.javaClass.simpleName}$httpStatusText$apiCodeText$errorCodeText"
}

// Redirects (302/307) are only cacheable with explicit freshness information.
fun isCacheable(request: Request, response: Response): Boolean {
    // Listed statuses go on to the no-store check and unlisted ones are rejected. A 302 or 307
    // passes if it has any of Expires, max-age, public or private.
    when (response.code) {
        200, 203, 204, 300, 301, 308, 404, 405, 410, 414, 501 -> {
        }
        302, 307 -> {
            if (response.header("Expires") == null &&
                response.cacheControl.maxAgeSeconds == -1 &&
                !response.cacheControl.isPublic &&
                !response.cacheControl.isPrivate
            ) {
                return false
            }
        }
        else -> return false
    }
    return !response.cacheControl.noStore && !request.cacheControl.noStore
}

// Last value reached from start towards end when stepping by step.
fun progressionLastElement(start: Int, end: Int, step: Int): Int {
    fun mod(value: Int, divisor: Int): Int {
        val remainder = value % divisor
        // Moves a negative remainder into the range from 0 up to the divisor, so negative bounds
        // work.
        return if (remainder < 0) remainder + divisor else remainder
    }
    if (step > 0) {
        if (start < end) {
            // For example, start 0, end 10, step 3 gives 10 - mod(1 - 0, 3) = 9.
            return end - mod(mod(end, step) - mod(start, step), step)
        }
    } else {
        if (step >= 0) throw IllegalArgumentException("Step is zero.")
        if (start > end) {
            // For example, start 10, end 0, step -3 gives 0 + mod(1 - 0, 3) = 1, the last value of
            // 10, 7, 4, 1.
            return end + mod(mod(start, -step) - mod(end, -step), -step)
        }
    }
    return end
}

internal fun ClientSession.toVideoRow(): PaidVipSnapshot = PaidVipSnapshot(vipLevel, vipExpireAt)
internal suspend fun fetchPaymentResult(data: PaySubmitRequestDto, method: String, orderNo: String, sendedPay: ApiService): PaymentLaunchInstruction {
    val response: PaySubmitResponseDto = ValmetiaNetwork.executeWithRetry { paymentSign(sendedPay, data, method, orderNo) }.requireData()
    // Keeps only entries that are non-null JSON primitives, as their string content; objects,
    // arrays and JSON nulls are dropped.
    val pay = response.paymentPayload.mapNotNull { (key, value) -> (value as? JsonPrimitive)?.contentOrNull?.let { key to it } }.toMap()
    // A non-blank externalAgreementNo wins. Otherwise only WECHAT_ENTRUST_APP_SIGN scans the
    // listed keys in order for the first non-blank value, and every other case gets an empty
    // string.
    val agreement = response.externalAgreementNo?.takeIf(String::isNotBlank) ?: if (response.payOption == "WECHAT_ENTRUST_APP_SIGN") {
        listOf("outAgreementNo", "out_agreement_no", "out_contract_code", "contract_code").firstNotNullOfOrNull { key -> (response.paymentPayload[key] as? JsonPrimitive)?.contentOrNull?.takeIf(String::isNotBlank) }.orEmpty()
    } else ""
    val paymentItemCode = response.paymentType
    val gatewayType = response.payOption
    return PaymentLaunchInstruction(response.orderNo.orEmpty(), gatewayType, pay, "", agreement, paymentItemCode)
}
/**
 * Returns the parsed value, or null for text that is not an unsigned decimal within range, such as
 * "-1".
 */
internal fun String.isUInt(): kotlin.UInt? {
    return toUIntOrNull()
}
internal fun String.isULong(): kotlin.ULong? {
    return toULongOrNull()
}
@OptIn(ExperimentalUnsignedTypes::class)
internal fun ULongArray.slice(indices: IntRange): List<ULong> {
    // An empty range returns early; otherwise the inclusive range is copied, so out-of-bounds
    // indices make copyOfRange throw.
    return if (indices.isEmpty()) {
        emptyList()
    } else {
        copyOfRange(indices.first, indices.last + 1).asList()
    }
}
fun String.formatPrice(): String {
    // The text is trimmed before the symbol is removed, so " ￥9.9" gives 9.9元, while "¥ 9" keeps
    // its inner space and gives " 9元".
    val normalized = trim().removePrefix("¥").removePrefix("￥")
    return if (normalized.endsWith("元")) normalized else normalized + "元"
}
