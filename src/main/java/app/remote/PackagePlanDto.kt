/*
 * Serializable plan record with a required-looking core (id, code, name, price, payment type,
 * payment configs, sort order, enabled) plus optional renewal, original price, duration, refund,
 * remark and marketing fields. Any absent key decodes to the default shown here.
 */
package app.remote

import kotlinx.serialization.Serializable

/**
 * packageScene is nullable with a non-null default, so a missing key gives NORMAL but an explicit
 * null stays null.
 */
@Serializable
data class PackagePlanDto(
  val id: Long = 0,
  val packageCode: String = "",
  val planName: String = "",
  val price: Double = 0.0,
  val paymentType: String = "",
  val renewPrice: Double? = null,
  val originalPrice: Double? = null,
  val durationUnit: String? = null,
  val durationValue: Int? = null,
  val renewDurationUnit: String? = null,
  val renewDurationValue: Int? = null,
  val refundRule: String? = null,
  val remark: String? = null,
  val marketingConfig: String? = null,
  val paymentConfigs: String = "",
  val sortOrder: Int = 0,
  val enabled: Boolean = true,
  val packageScene: String? = "NORMAL"
)
