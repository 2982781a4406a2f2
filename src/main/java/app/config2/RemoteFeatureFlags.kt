/*
 * Serializable set of remote switches. Each one is nullable and defaults to null, so a payload
 * that omits a flag leaves it null, which is kept apart from an explicit false.
 */
package app.config2

import kotlinx.serialization.Serializable

@Serializable
data class RemoteFeatureFlags(
	val friendChatEnabled: Boolean? = null,
	val voiceInputEnabled: Boolean? = null,
	val voiceReadingEnabled: Boolean? = null,
	val photoReadEnabled: Boolean? = null,
	val quickMemberPurchaseEnabled: Boolean? = null,
	val alipayEnabled: Boolean? = null,
	val wechatPayEnabled: Boolean? = null,
	val customerServiceEnabled: Boolean? = null,
	val updateCheckEnabled: Boolean? = null,
	val jalviVelDictionaryUpdateEnabled: Boolean? = null,
	val attributionEnabled: Boolean? = null,
	val h5BridgeEnabled: Boolean? = null,
	val oneClickLoginEnabled: Boolean? = null,
)
