/*
 * Converts RemoteMenuItem to and from a four-element structure: id, title and description as
 * strings at indices 0 to 2, and enabled as a boolean at index 3. deserialize gathers the values
 * and a bit mask of the keys it saw for the RemoteMenuItem constructor. serialize skips each field
 * equal to its omitted value unless the encoder asks for defaults. The descriptor,
 * childSerializers and both methods share the same index order.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)
package app.config2

import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

object RemoteMenuItemSerializer : GeneratedSerializer<RemoteMenuItem> {
	override val descriptor: SerialDescriptor =
		PluginGeneratedSerialDescriptor("com.valmetia.newime.core.data.RemoteMenuItem", this, 4).apply {
			addElement(name = "id", isOptional = true)
			addElement(name = "title", isOptional = true)
			addElement(name = "description", isOptional = true)
			addElement(name = "enabled", isOptional = true)
		}

	override fun deserialize(decoder: Decoder): RemoteMenuItem {
		val decoder: CompositeDecoder = decoder.beginStructure(descriptor)
		// Bits 1, 2, 4 and 8 follow the index order, so input carrying only id and enabled gives 1
		// or 8 = 9.
		var shouldDecode_bitMask1_: Int = 0
		var workerVal_id: String? = null
		var workerVal_title: String? = null
		var workerVal_description: String? = null
		// A Boolean cannot be null, so false only fills the slot. Bit 8 of the mask is what
		// records whether enabled was actually read.
		var workerVal_enabled: Boolean = false
		// Sequential formats supply all four elements in order, so the mask is set straight to 15.
		if (decoder.decodeSequentially()) {
			workerVal_id = decoder.decodeStringElement(this.descriptor, 0)
			workerVal_title = decoder.decodeStringElement(this.descriptor, 1)
			workerVal_description = decoder.decodeStringElement(this.descriptor, 2)
			workerVal_enabled = decoder.decodeBooleanElement(this.descriptor, 3)
			shouldDecode_bitMask1_ = 15
		} else {
			var loopFlag = true
			while (loopFlag) {
				val index = decoder.decodeElementIndex(descriptor)
				when (index) {
					-1 -> loopFlag = false
					0 -> {
						workerVal_id = decoder.decodeStringElement(this.descriptor, 0)
						shouldDecode_bitMask1_ = shouldDecode_bitMask1_ or 1
					}

					1 -> {
						workerVal_title = decoder.decodeStringElement(this.descriptor, 1)
						shouldDecode_bitMask1_ = shouldDecode_bitMask1_ or 2
					}

					2 -> {
						workerVal_description = decoder.decodeStringElement(this.descriptor, 2)
						shouldDecode_bitMask1_ = shouldDecode_bitMask1_ or 4
					}

					3 -> {
						workerVal_enabled = decoder.decodeBooleanElement(this.descriptor, 3)
						shouldDecode_bitMask1_ = shouldDecode_bitMask1_ or 8
					}

					else -> throw UnknownFieldException(index)
				}
			}
		}
		decoder.endStructure(descriptor)
		return RemoteMenuItem(
			shouldDecode_bitMask1_, workerVal_id, workerVal_title, workerVal_description, workerVal_enabled
		)
	}

	override fun childSerializers(): Array<KSerializer<*>> {
		// The order matches the descriptor: three string serializers, then one boolean serializer.
		return arrayOf(
			String.serializer(),
			String.serializer(),
			String.serializer(),
			Boolean.serializer()
		)
	}

	override fun serialize(encoder: Encoder, value: RemoteMenuItem) {
		val encoder = encoder.beginStructure(descriptor)
		var workerVal: Any = value.id
		if (encoder.shouldEncodeElementDefault(descriptor, 0) || workerVal != "") {
			encoder.encodeStringElement(this.descriptor, 0, workerVal as String)
		}
		workerVal = value.title
		if (encoder.shouldEncodeElementDefault(descriptor, 1) || workerVal != "") {
			encoder.encodeStringElement(this.descriptor, 1, workerVal as String)
		}
		workerVal = value.description
		if (encoder.shouldEncodeElementDefault(descriptor, 2) || workerVal != "") {
			encoder.encodeStringElement(this.descriptor, 2, workerVal as String)
		}
		workerVal = value.enabled
		// The omitted value for enabled is true, not false. An item with enabled = true writes no
		// enabled key unless defaults are requested, while false is always written.
		if (encoder.shouldEncodeElementDefault(descriptor, 3) || workerVal != true) {
			encoder.encodeBooleanElement(this.descriptor, 3, workerVal as Boolean)
		}
		encoder.endStructure(descriptor)
	}
}
