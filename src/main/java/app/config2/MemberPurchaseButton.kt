package app.config2

import kotlinx.serialization.Serializable

/**
 * Every field defaults to "", so input with none of these keys decodes to a button with three
 * empty texts.
 */
@Serializable
data class MemberPurchaseButton(
	val priceText: String = "",
	val actionText: String = "",
	val pendingToast: String = "",
) {
	// Builds a decoded instance; each bit of seen tells whether the matching field was present in the input
	constructor(seen: Int, priceText: String?, actionText: String?, pendingToast: String?) : this(
		if ((seen and 1) == 0) "" else priceText ?: "",
		if ((seen and 2) == 0) "" else actionText ?: "",
		if ((seen and 4) == 0) "" else pendingToast ?: "",
	)
}
