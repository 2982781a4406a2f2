package ads.support

import android.graphics.Rect
import android.text.TextUtils
import android.util.SparseArray
import android.view.accessibility.AccessibilityNodeInfo
import app.ads.AdSessionHolder
import app.config2.BusinessApiState
import app.config2.CustomEndpoint
import app.config2.StateHolder
import app.config2.WeeklyPurchaseConfirmation
import app.descriptors.BackupFormatException
import app.descriptors.ContentLambda
import app.descriptors.wrappers.ListStateHolder
import app.env.Environment
import app.home.state.KeyboardComponents
import app.kotlin.descriptors.AnnouncementObserver
import app.member.MemberUiState
import app.model.CircularBuffer
import app.model.SdkSettings
import app.reader.NodeReaders
import app.remote.AuthLogger
import app.remote.AuthRepository
import app.speech.FidelitySwitchUpdater
import app.speech.PartialResult
import app.speech.SessionEndEvent
import app.speech.StableSegment
import app.ui3.AccessibilityNodeFilter
import app.ui3.AccessibilityReadingSnapshot
import app.ui3.AccessibilityResult
import app.ui3.ErrorCode
import app.ui3.PointReadingEvent
import app.ui3.SnapshotUtils
import app.util.SparseArrayUtils
import com.kwad.sdk.api.KsAdSDK
import com.kwad.sdk.api.model.AdExposureFailedReason
import image.cache.AiReplyState
import java.util.function.Function
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch

object AdUtils {

    private const val MAX_PARENT_DEPTH = 8

    /**
     * Nested ListStateHolder wrappers are unwrapped to any depth. Any other type gives null.
     */
    fun unwrapSource(source: ContentLambda): AnnouncementObserver? = when (source) {
        is BackupFormatException -> source.observer
        is ListStateHolder -> unwrapSource(source.original)
        else -> null
    }

    fun getLossBidEcpm(dataMap: Map<String, Any?>): Long {
        val value = dataMap["lossBidEcpm"]
        // Only a Double is accepted, so an Int or Long stored under this key gives 0. toLong
        // truncates, so 12.9 becomes 12.
        return when (value) {
            is Double -> value.toLong()
            else -> 0L
        }
    }

    fun getBidEcpmLong(dataMap: Map<String, Any?>): Long {
        val value = dataMap["bidEcpm"]
        return when (value) {
            is Double -> value.toLong()
            else -> 0L
        }
    }

    fun getBidEcpmInt(dataMap: Map<String, Any?>): Int {
        val value = dataMap["bidEcpm"]
        return when (value) {
            is Double -> value.toInt()
            else -> 0
        }
    }


    /**
     * Only an Int is accepted. A Long or Double gives 0.
     */
    fun getFailureCode(dataMap: Map<String, Any?>): Int {
        val value = dataMap["failureCode"]
        return when (value) {
            is Int -> value
            else -> 0
        }
    }

    fun getAdnName(dataMap: Map<String, Any?>): String {
        val value = dataMap["adnName"]
        return when (value) {
            is String -> value
            else -> "other"
        }
    }

    fun getAdType(dataMap: Map<String, Any?>): Int {
        val value = dataMap["adType"]
        return when (value) {
            is Int -> value
            else -> 2 // 默认值为 2
        }
    }

    fun mapSourceType(adSourceType: Int): Int {
        // Any source type other than 1 or 2 maps to -1.
        return when (adSourceType) {
            1 -> 4
            2 -> 3
            else -> -1
        }
    }

    fun invalidatesCache(method: String): Boolean {
        // The match is case-sensitive, so "post" does not count.
        return method == "POST" || method == "PATCH" || method == "PUT" || method == "DELETE" || method == "MOVE"
    }

    fun permitsRequestBody(method: String): Boolean {
        // Every method except GET and HEAD returns true, including unknown ones. The match is
        // case-sensitive.
        return method != "GET" && method != "HEAD"
    }

    fun buildTrackers(
        suspendPoint: FidelitySwitchUpdater,
        mach: String,
        cmt: Int?,
    ): List<Any> = when (suspendPoint) {
        FidelitySwitchUpdater.USER_PAUSE -> listOf(PartialResult(mach))
        FidelitySwitchUpdater.RESUME -> {
            // For RESUME, blank text gives an empty list.
            val text = mach.takeUnless { it.isBlank() }
            // A null cmt appears as "null" in the tag.
            text?.let { listOf(StableSegment(it, "tencent:$cmt")) } ?: emptyList()
        }
        // For CANCEL, blank text is passed on as null.
        FidelitySwitchUpdater.CANCEL -> listOf(SessionEndEvent(mach.takeUnless { it.isBlank() }))
    }

    @Suppress("UNCHECKED_CAST")
    fun buildConfig(purchaseConfig: Function<SparseArray<Any>, Any?>?): CircularBuffer? {
        if (purchaseConfig == null) return null
        // 请求格式：-99999987 为配置编号，-99999985 为期望的返回类型
        val firstRequest = SparseArray<Any>()
        firstRequest.put(-99999987, 271021)
        firstRequest.put(-99999985, Int::class.java)
        // Each cast throws ClassCastException if the provider answers with another type. A null
        // answer stays null.
        val isBothZeroConfig = purchaseConfig.apply(firstRequest) as Int?

        val plusOneConfig = CircularBuffer(0)
        plusOneConfig.slots = emptyMap()
        plusOneConfig.slots = HashMap()

        val repeatCountRequest = SparseArray<Any>()
        SparseArrayUtils.putRequest(271024, repeatCountRequest, -99999987, -99999985, Int::class.java)
        val repeatCountConfig = purchaseConfig.apply(repeatCountRequest) as Int?

        val cacheRequest = SparseArray<Any>()
        SparseArrayUtils.putRequest(271034, cacheRequest, -99999987, -99999985, Map::class.java)
        val cacheConfig = purchaseConfig.apply(cacheRequest) as Map<Any?, Any?>?
        if (cacheConfig != null) {
            // The map is copied, so later changes to the provider's map do not reach the buffer.
            plusOneConfig.slots = HashMap(cacheConfig)
        }

        val maxActiveFeaturesRequest = SparseArray<Any>()
        SparseArrayUtils.putRequest(271023, maxActiveFeaturesRequest, -99999987, -99999985, Int::class.java)
        val maxActiveFeaturesConfig = purchaseConfig.apply(maxActiveFeaturesRequest) as Int?

        val minActiveFeaturesRequest = SparseArray<Any>()
        SparseArrayUtils.putRequest(271029, minActiveFeaturesRequest, -99999987, -99999985, Int::class.java)
        val minActiveFeaturesConfig = purchaseConfig.apply(minActiveFeaturesRequest) as Int?

        val switchTypeRequest = SparseArray<Any>()
        SparseArrayUtils.putRequest(271030, switchTypeRequest, -99999987, -99999985, Int::class.java)
        val switchTypeConfig = purchaseConfig.apply(switchTypeRequest) as Int?

        val weekLimitRequest = SparseArray<Any>()
        SparseArrayUtils.putRequest(271031, weekLimitRequest, -99999987, -99999985, Int::class.java)
        val weekLimitConfig = purchaseConfig.apply(weekLimitRequest) as Int?

        val plusOnePriceRequest = SparseArray<Any>()
        SparseArrayUtils.putRequest(271025, plusOnePriceRequest, -99999987, -99999985, Int::class.java)
        val plusOnePrice = purchaseConfig.apply(plusOnePriceRequest) as Int?

        val multiOnePriceRequest = SparseArray<Any>()
        SparseArrayUtils.putRequest(271026, multiOnePriceRequest, -99999987, -99999985, Int::class.java)
        val multiOnePrice = purchaseConfig.apply(multiOnePriceRequest) as Int?

        val multiFivePriceRequest = SparseArray<Any>()
        SparseArrayUtils.putRequest(271027, multiFivePriceRequest, -99999987, -99999985, Int::class.java)
        val multiFivePrice = purchaseConfig.apply(multiFivePriceRequest) as Int?
        plusOneConfig.head = multiFivePrice ?: 0

        val plusOneOldPriceRequest = SparseArray<Any>()
        SparseArrayUtils.putRequest(271032, plusOneOldPriceRequest, -99999987, -99999985, Int::class.java)
        val plusOneOldPrice = purchaseConfig.apply(plusOneOldPriceRequest) as Int?
        plusOneConfig.tail = plusOneOldPrice ?: 0

        val multiOneOldPriceRequest = SparseArray<Any>()
        SparseArrayUtils.putRequest(271033, multiOneOldPriceRequest, -99999987, -99999985, Int::class.java)
        val multiOneOldPrice = purchaseConfig.apply(multiOneOldPriceRequest) as Int?

        val multiFiveOldPriceRequest = SparseArray<Any>()
        SparseArrayUtils.putRequest(271022, multiFiveOldPriceRequest, -99999987, -99999985, Int::class.java)
        val multiFiveOldPrice = purchaseConfig.apply(multiFiveOldPriceRequest) as Int?

        val discountRateRequest = SparseArray<Any>()
        SparseArrayUtils.putRequest(271028, discountRateRequest, -99999987, -99999985, Int::class.java)
        val discountRateConfig = purchaseConfig.apply(discountRateRequest) as Int?

        val result = CircularBuffer(0)
        result.head = plusOneConfig.head
        result.slots = plusOneConfig.slots
        result.tail = plusOneConfig.tail
        return result
    }

    fun putValidValue(map: HashMap<Int, Any>, k: Int, v: Any?) {
        // Keys must be positive. Empty strings and values that are not String, Number or Boolean
        // are skipped. An accepted value overwrites the existing entry.
        if (k > 0 && v != null &&
            (v is String && !TextUtils.isEmpty(v) || v is Number || v is Boolean)
        ) {
            map[k] = v
        }
    }

    fun isSdkVersionAtLeast(requiredVersion: String?): Boolean {
        var currentVersion: String? = "0.0"
        try {
            // If this call throws, currentVersion stays "0.0", so only a required version made of
            // zero parts passes.
            currentVersion = KsAdSDK.getSDKVersion()
        } catch (e: Throwable) {
            // 读取失败时按 0.0 处理
        }

        // A null or empty version on either side gives false.
        if (currentVersion.isNullOrEmpty() || requiredVersion.isNullOrEmpty()) return false

        val currentParts = currentVersion.split(".")
        val requiredParts = requiredVersion.split(".")

        val length = maxOf(currentParts.size, requiredParts.size)

        for (i in 0 until length) {
            val currentPart = if (i < currentParts.size) {
                try {
                    currentParts[i].toInt()
                } catch (e: NumberFormatException) {
                    0
                }
            } else {
                0
            }

            val requiredPart = if (i < requiredParts.size) {
                try {
                    requiredParts[i].toInt()
                } catch (e: NumberFormatException) {
                    0
                }
            } else {
                0
            }

            if (currentPart != requiredPart) {
                // Parts are compared as numbers, so "3.3.40" vs "3.3.9" is true. Missing or
                // non-numeric parts count as 0, so "3.3" equals "3.3.0".
                return currentPart.compareTo(requiredPart) >= 0
            }
        }

        return true
    }

    // 动态广告适配：
    // 1. 后台下发 dynamic_adapter_type 为 1，且广告会话支持动态适配
    // 2. 后台下发 wf_dynamic_adapter_type 为 1，且适配器查询 8226 的结果为 0
    fun isDynamicAdapter(adV2: AdSessionHolder?, adInitReportRequest: SdkSettings?): Boolean {
        if (adV2 == null || adInitReportRequest == null) return false

        // The map value is compared with equals against the Int 1, so a Long 1 or the String "1"
        // does not match.
        val dynamicAdapterFirstTool =
            adInitReportRequest.getExtraMap() != null &&
                adInitReportRequest.getExtraMap()?.get("dynamic_adapter_type") == 1
        val realHasFirstTool = adV2.supportsDynamicAdapter()

        val dynamicAdapterSecondTool =
            adInitReportRequest.getExtraMap() != null &&
                adInitReportRequest.getExtraMap()?.get("wf_dynamic_adapter_type") == 1
        val realHasSecondTool = try {
            val realAdAdapter = adV2.bridge
            val adapterValue = if (realAdAdapter != null) {
                val request = SparseArray<Any>()
                request.put(-99999987, 8226)
                request.put(-99999985, Int::class.javaObjectType)
                // A null reply is treated as 0. A missing bridge also counts as 0, which makes
                // realHasSecondTool true. Any exception makes it false.
                realAdAdapter.apply(request) as Int? ?: 0
            } else {
                0
            }
            adapterValue == 0
        } catch (e: Throwable) {
            false
        }

        return (dynamicAdapterFirstTool && realHasFirstTool) ||
            (dynamicAdapterSecondTool && realHasSecondTool)
    }

    fun hasSetBidEcpm(
        ksRewardVideoAd: Any?,
    ): Boolean {
        return hasMethod(
            ksRewardVideoAd,
            "setBidEcpm",
            Long::class.javaPrimitiveType!!,
            Long::class.javaPrimitiveType!!,
        )
    }

    fun hasReportExposureFailed(ksRewardVideoAd: Any?): Boolean {
        return hasMethod(
            ksRewardVideoAd,
            "reportAdExposureFailed",
            Int::class.javaPrimitiveType!!,
            AdExposureFailedReason::class.java,
        )
    }

    fun hasMethod(ksRewardVideoAd: Any?, methodName: String?, vararg paramsType: Class<*>): Boolean {
        if (ksRewardVideoAd == null) return false
        if (methodName.isNullOrEmpty()) return false

        val clazz: Class<*> = ksRewardVideoAd.javaClass

        // 检查方法是否存在
        return try {
            // getMethod finds only public methods, including inherited ones, and the parameter
            // types must match exactly. long and Long differ.
            clazz.getMethod(methodName, *paramsType)
            true
        } catch (e: NoSuchMethodException) {
            // Only NoSuchMethodException is caught. Other reflection errors propagate.
            AuthLogger.logInfo("-------ks_no_method --------- ${e.message}")
            false
        }
    }

    @Suppress("NestedBlockDepth", "ComplexMethod", "ReturnCount", "TooGenericExceptionCaught")
    fun findTargetNode(
        root: AccessibilityNodeInfo?,
        targetPackage: String,
        currentWindowId: Int,
        allowQwertyKeyboard: Boolean,
        allowKeyboardNodes: Boolean,
        pointEvent: PointReadingEvent?,
    ): AccessibilityResult {
        // 微信的点读事件单独处理
        if (pointEvent != null && targetPackage == "com.tencent.mm") {
            // root is passed on unchecked, because this branch runs before the null and refresh
            // checks.
            return NodeReaders.readPointEvent(root, pointEvent)
        }
        if (root == null) {
            return AccessibilityResult(ErrorCode.SOURCE_MISSING)
        }
        // refresh() returns false when the node can no longer be updated from its window.
        if (!root.refresh()) {
            return AccessibilityResult(ErrorCode.WINDOW_CHANGED)
        }
        val snapshot = AccessibilityNodeFilter.snapshotOf(root, false)
        // A true allowQwertyKeyboard always excludes the node, whatever the snapshot says.
        if (allowQwertyKeyboard || snapshot.password || snapshot.editable || snapshot.dataSensitive) {
            return AccessibilityResult(ErrorCode.EXCLUDED_TARGET)
        }
        if (snapshot.packageName != targetPackage || root.windowId != currentWindowId) {
            return AccessibilityResult(ErrorCode.EXCLUDED_TARGET)
        }
        val className = snapshot.className
        if (className.isBlank()) {
            return AccessibilityResult(ErrorCode.NODE_UNAVAILABLE)
        }
        val blankText = NodeReaders.isBlankText(root.text)
        if (!root.isEnabled) {
            return AccessibilityResult(ErrorCode.EXCLUDED_TARGET)
        }
        val currId = root.windowId
        val childCount = root.childCount
        // Only a leaf node with non-blank text whose class is android.view.View or ends in
        // TextView can pass.
        val isTextLabel = targetPackage == snapshot.packageName &&
            currentWindowId >= 0 &&
            currentWindowId == currId &&
            !allowQwertyKeyboard &&
            childCount == 0 &&
            !blankText &&
            (className == "android.view.View" || className.endsWith("TextView")) &&
            AccessibilityNodeFilter.isSelectableLabel(snapshot, "com.gzme.imekxsrf", allowKeyboardNodes)
        if (!isTextLabel) {
            return AccessibilityResult(ErrorCode.EXCLUDED_TARGET)
        }

        // 向上检查祖先节点，检查过的节点都会被回收
        var parent: AccessibilityNodeInfo? = root.parent
        var depth = 0
        // Ancestors are checked from the immediate parent upward. If there are more than
        // MAX_PARENT_DEPTH (8) ancestors, the ninth fails the depth check, so a label nested
        // deeper is always excluded. root itself is never recycled in this method.
        while (parent != null) {
            var next: AccessibilityNodeInfo? = null
            val accepted = try {
                val parentSnapshot = AccessibilityNodeFilter.snapshotOf(parent, false)
                depth++
                val ok = depth <= MAX_PARENT_DEPTH &&
                    !parentSnapshot.password && !parentSnapshot.editable && !parentSnapshot.dataSensitive &&
                    parentSnapshot.packageName == targetPackage &&
                    parent.windowId == currentWindowId &&
                    (!AccessibilityNodeFilter.isKeyboardNode(parentSnapshot) || allowKeyboardNodes)
                if (ok) {
                    // The parent is fetched before the current ancestor is recycled, because
                    // recycling first would lose the link to the next level up.
                    next = parent.parent
                }
                ok
            } catch (e: Throwable) {
                // Recycles the ancestor being checked before the exception propagates, so a failed
                // check does not keep the node.
                parent.recycle()
                throw e
            }
            try {
                parent.recycle()
            } catch (e: Throwable) {
                // The parent was already fetched, so it is recycled as well if recycling the
                // current ancestor throws.
                next?.recycle()
                throw e
            }
            if (!accepted) {
                return AccessibilityResult(ErrorCode.EXCLUDED_TARGET)
            }
            parent = next
        }

        val activeRect = Rect()
        root.getBoundsInScreen(activeRect)
        // An empty on-screen rectangle means there is no visible area to read.
        if (activeRect.isEmpty) {
            return AccessibilityResult(ErrorCode.NODE_UNAVAILABLE)
        }
        val rawSnapShot = AccessibilityReadingSnapshot.capture(
            root,
            activeRect,
            snapshot.dataSensitive,
            null,
            null,
        ).copy(fallbackText = null)
        val hasLetterOrDigit = SnapshotUtils.firstAlphanumeric(rawSnapShot) != null
        val code = if (hasLetterOrDigit) {
            ErrorCode.TEXT_AVAILABLE
        } else {
            ErrorCode.NODE_UNAVAILABLE
        }
        // A snapshot is returned only with TEXT_AVAILABLE. With NODE_UNAVAILABLE the result
        // carries no snapshot.
        val result = if (hasLetterOrDigit) rawSnapShot else null
        return AccessibilityResult(code, result)
    }
}
