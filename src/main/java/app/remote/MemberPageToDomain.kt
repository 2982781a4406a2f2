/*
 * Converts the member page response into the app's member content in one pass. Packages are
 * filtered, sorted and mapped into plans. Each plan's payment options come from a JSON string
 * decoded during mapping, and its marketing settings come from another JSON string. Benefits and
 * videos are kept only when enabled and carrying non-blank fields, then sorted and trimmed. The
 * extension function hands all of this work to an object that has no fields of its own.
 */
package app.remote

import app.config2.MemberPaymentOption
import app.config2.MemberPlan
import app.config2.MemberPurchaseBenefit
import app.config2.MemberVideoMaterial
import app.config2.PackageScene
import app.config2.PaymentChannel
import app.config2.RemoteMemberContent
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

/** The member page as the app shows it: enabled plans in sort order, their payment options, benefits and videos. */
internal fun MemberPageResponseDto.toMemberPage(): RemoteMemberContent = MemberPageToDomain(this)

private object MemberPageToDomain: (MemberPageResponseDto) -> RemoteMemberContent {
    override fun invoke(box: MemberPageResponseDto): RemoteMemberContent {
        // Filtering runs before sorting and indexing, so the selected plan is the one with the
        // lowest sortOrder among enabled packages with a known scene; for example, with enabled
        // orders 3 and 1, the order-1 plan is selected.
        val packages = box.packages
            .filter { it.enabled && it.packageScene.toPackageScene() != PackageScene.UNKNOWN }
            .sortedBy { p ->
                p.sortOrder
            }.mapIndexed { index: Int, dto: PackagePlanDto ->
                val selected = index == 0
                // Never UNKNOWN here, because the filter above drops those packages.
                val scene = dto.packageScene.toPackageScene()
                // mutableMapOf keeps insertion order, and putIfAbsent keeps the sortOrder of each
                // channel's first valid config. Both the channel list and the preferred-channel
                // lookup rely on that order.
                val paymentChannels = mutableMapOf<PaymentChannel, Int?>()
                // A malformed paymentConfigs string yields no payment options instead of failing
                // the whole page.
                val configs = runCatching {
                    json.decodeFromString(
                        ListSerializer(PaymentConfigDto.serializer()),
                        dto.paymentConfigs
                    )
                }.getOrDefault(emptyList())
                // Options are ordered by sortOrder, so the first channel put into the map comes
                // from the lowest-ordered valid config.
                val paymentOptions = configs.sortedBy { c ->
                    c.sortOrder
                }.mapNotNull { config: PaymentConfigDto ->
                    val payType = config.payType.trim().toString()
                    val paymentProductCode = config.paymentProductCode.trim().toString()
                    // Any primitive gives its content, so a string "false", a boolean false and a
                    // number 0 are all treated as disabled. A missing or non-primitive value
                    // leaves the option enabled.
                    val enabled = (config.enabled as? JsonPrimitive)?.contentOrNull
                    if (enabled == "false" || enabled == "0" || payType.isBlank() || paymentProductCode.isBlank()) {
                        null
                    } else {
                        // An unrecognised payType still produces a payment option but adds no
                        // channel.
                        val type = PaymentChannel.fromPayType(payType)
                        if (type != null) {
                            paymentChannels.putIfAbsent(type, config.sortOrder)
                        }
                        MemberPaymentOption(
                            payType,
                            paymentProductCode,
                        )
                    }
                }
                // A null or unparsable marketingConfig becomes null instead of raising an error.
                val marketingConfig = dto.marketingConfig?.let {
                    runCatching {
                        json.decodeFromString(JsonObject.serializer(), it)
                    }.getOrNull()
                }
                // The id falls back to the numeric id when packageCode is blank, while packageCode
                // itself is passed through unchanged.
                MemberPlan(
                    id = dto.packageCode.let { if (it.isBlank()) dto.id.toString() else it },
                    title = dto.planName,
                    price = dto.price.formatYuan(),
                    description = dto.remark ?: "",
                    selected = selected,
                    badgeText = marketingConfig.getStringField("leftBadgeText") ?: "",
                    autoRenewSupported = dto.paymentType == "SUBSCRIPTION",
                    originalPrice = (dto.originalPrice ?: dto.price).formatYuan(),
                    discountText = dto.remark ?: "",
                    marketingText = marketingConfig.getStringField("marketingText") ?: "",
                    paymentChannels = paymentChannels.keys.toList(),
                    packageCode = dto.packageCode,
                    paymentOptions = paymentOptions,
                    renewPrice = if (scene == PackageScene.ACTIVITY) {
                        // Activity plans show an empty renew price when none is given, whereas
                        // other scenes fall back to the current price.
                        dto.renewPrice?.formatYuan().orEmpty()
                    } else {
                        (dto.renewPrice ?: dto.price).formatYuan()
                    },
                    durationValue = dto.durationValue,
                    durationUnit = dto.durationUnit,
                    renewDurationValue = dto.renewDurationValue,
                    renewDurationUnit = dto.renewDurationUnit,
                    packageScene = scene,
                    // Only the channel holding the first value is reported; none when several share it
                    preferredPaymentChannel = paymentChannels.entries.filter { it.value == paymentChannels.values.firstOrNull() }.singleOrNull()?.key,
                    showOnSplash = marketingConfig.findItemValue("splash") == "1",
                    boundPackageCode = marketingConfig.findItemValue("bind"),
                )
            }
        // Benefits need to be enabled and have a non-blank name; the image URL may be blank.
        val benefits = box.benefits
            .filter { it.enabled && !it.benefitName.isBlank() }
            .sortedBy { it.sortOrder }
            .map { MemberPurchaseBenefit(it.benefitName.trim().toString(), it.imageUrl.trim().toString()) }
        // A video is kept when either its cover URL or its video URL is non-blank, so one of the
        // two may be empty.
        val videos = box.videoMaterials
            .filter { it.enabled && (!it.coverUrl.isBlank() || !it.videoUrl.isBlank()) }
            .sortedBy { it.sortOrder }
            .map { MemberVideoMaterial(it.coverUrl.trim().toString(), it.videoUrl.trim().toString()) }
        // Each list is copied into an ArrayList before it is passed on.
        return RemoteMemberContent(ArrayList(packages), ArrayList(benefits), ArrayList(videos))
    }

    // Matching is case-sensitive, so null, lowercase or unknown values become UNKNOWN, which
    // removes the package.
    private fun String?.toPackageScene(): PackageScene {
        return when (this) {
            "NORMAL" -> PackageScene.NORMAL
            "ACTIVITY" -> PackageScene.ACTIVITY
            else -> PackageScene.UNKNOWN
        }
    }
}
