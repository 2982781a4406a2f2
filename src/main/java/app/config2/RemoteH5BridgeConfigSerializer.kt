/*
 * Converts RemoteH5BridgeConfig to and from a one-element structure whose trustedOrigins list may
 * be null. The list serializer comes from RemoteH5BridgeConfig.lazySerializers, wrapped as
 * nullable. deserialize passes a one-bit mask and the list to the secondary constructor, which
 * gives null when the bit is clear. serialize omits the key while the list is null unless the
 * encoder asks for defaults.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)
package app.config2

import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

object RemoteH5BridgeConfigSerializer : GeneratedSerializer<RemoteH5BridgeConfig> {
	override val descriptor: SerialDescriptor =
		PluginGeneratedSerialDescriptor("com.valmetia.newime.core.data.RemoteH5BridgeConfig", this, 1).apply {
			addElement(name = "trustedOrigins", isOptional = true)
		}

	override fun deserialize(decoder: Decoder): RemoteH5BridgeConfig {
		val decoder: CompositeDecoder = decoder.beginStructure(descriptor)
		val serializersArray = RemoteH5BridgeConfig.lazySerializers
		// Starts at 1 for the sequential case, where the single element is always present. The
		// non-sequential branch resets it to 0 first.
		var shouldDecode_bitMask1_: Int = 1
		var workerVal_trustedOrigins: List<String>? = null
		if (decoder.decodeSequentially()) {
			workerVal_trustedOrigins = decoder.decodeNullableSerializableElement(
				this.descriptor, 0, serializersArray[0].value, null
			) as List<String>?
		} else {
			shouldDecode_bitMask1_ = 0
			var loopFlag = true
			while (loopFlag) {
				val index = decoder.decodeElementIndex(descriptor)
				// Each branch yields the bit to merge: 0 when the structure is done, 1 for
				// trustedOrigins.
				val mask = when (index) {
					-1 -> {
						loopFlag = false
						0
					}

					0 -> {
						workerVal_trustedOrigins = decoder.decodeNullableSerializableElement(
							this.descriptor, 0, serializersArray[0].value, workerVal_trustedOrigins
						) as List<String>?
						1
					}

					else -> throw UnknownFieldException(index)
				}
				shouldDecode_bitMask1_ = shouldDecode_bitMask1_ or mask
			}
		}
		decoder.endStructure(descriptor)
		// A missing key (mask 0) and an explicit null (mask 1, value null) both give
		// trustedOrigins null.
		return RemoteH5BridgeConfig(shouldDecode_bitMask1_, workerVal_trustedOrigins)
	}

	override fun childSerializers(): Array<KSerializer<*>> {
		// The nullable wrapper matches the element's decodeNullableSerializableElement and
		// encodeNullableSerializableElement calls.
		return arrayOf(
			RemoteH5BridgeConfig.lazySerializers[0].value.nullable
		)
	}

	override fun serialize(encoder: Encoder, value: RemoteH5BridgeConfig) {
		val encoder = encoder.beginStructure(descriptor)
		val serializersArray = RemoteH5BridgeConfig.lazySerializers
		val workerVal = value.trustedOrigins
		// An identity check against null is enough here, since null is the only omitted value.
		if (encoder.shouldEncodeElementDefault(descriptor, 0) || workerVal !== null) {
			encoder.encodeNullableSerializableElement(
				this.descriptor, 0, serializersArray[0].value, workerVal
			)
		}
		encoder.endStructure(descriptor)
	}
}
