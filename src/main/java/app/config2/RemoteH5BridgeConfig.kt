package app.config2

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer

@Serializable
data class RemoteH5BridgeConfig(
	val trustedOrigins: List<String>? = null,
) {
	// Builds a decoded instance; bit 0 of seen tells whether trustedOrigins was present in the input
	constructor(seen: Int, trustedOrigins: List<String>?) : this(
		if ((seen and 1) == 0) null else trustedOrigins
	)

	companion object {
		@JvmField
		val lazySerializers: Array<Lazy<KSerializer<List<String>>>> = arrayOf(
			lazy(LazyThreadSafetyMode.PUBLICATION) {
				ListSerializer(String.serializer())
			}
		)
	}
}
