/*
 * Converts MemberPurchaseButton to and from a structure of three optional strings: priceText,
 * actionText and pendingToast at indices 0 to 2. deserialize records a bit for each key it sees
 * and hands mask and values to the secondary constructor. That constructor puts "" in every field
 * whose bit is clear or whose value is null. serialize writes only non-empty texts unless the
 * encoder asks for defaults, so an all-empty button produces an empty structure.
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

object MemberPurchaseButtonSerializer : GeneratedSerializer<MemberPurchaseButton> {
	override val descriptor: SerialDescriptor =
		PluginGeneratedSerialDescriptor("com.valmetia.newime.core.data.MemberPurchaseButton", this, 3).apply {
			addElement(name = "priceText", isOptional = true)
			addElement(name = "actionText", isOptional = true)
			addElement(name = "pendingToast", isOptional = true)
		}

	override fun deserialize(decoder: Decoder): MemberPurchaseButton {
		val decoder: CompositeDecoder = decoder.beginStructure(descriptor)
		// For input carrying only pendingToast, the mask ends at 4, and the constructor yields
		// priceText "" and actionText "" with pendingToast as decoded.
		var shouldDecode_bitMask1_: Int = 0
		var workerVal_priceText: String? = null
		var workerVal_actionText: String? = null
		var workerVal_pendingToast: String? = null
		if (decoder.decodeSequentially()) {
			workerVal_priceText = decoder.decodeStringElement(this.descriptor, 0)
			workerVal_actionText = decoder.decodeStringElement(this.descriptor, 1)
			workerVal_pendingToast = decoder.decodeStringElement(this.descriptor, 2)
			// A sequential format delivers every element, so the mask is set to 7, all three bits.
			shouldDecode_bitMask1_ = 7
		} else {
			var loopFlag = true
			while (loopFlag) {
				// Returns the next element index, or -1 when the structure has no more; any other
				// index throws.
				val index = decoder.decodeElementIndex(descriptor)
				when (index) {
					-1 -> loopFlag = false
					0 -> {
						workerVal_priceText = decoder.decodeStringElement(this.descriptor, 0)
						shouldDecode_bitMask1_ = shouldDecode_bitMask1_ or 1
					}

					1 -> {
						workerVal_actionText = decoder.decodeStringElement(this.descriptor, 1)
						shouldDecode_bitMask1_ = shouldDecode_bitMask1_ or 2
					}

					2 -> {
						workerVal_pendingToast = decoder.decodeStringElement(this.descriptor, 2)
						shouldDecode_bitMask1_ = shouldDecode_bitMask1_ or 4
					}

					else -> throw UnknownFieldException(index)
				}
			}
		}
		decoder.endStructure(descriptor)
		return MemberPurchaseButton(
			shouldDecode_bitMask1_, workerVal_priceText, workerVal_actionText, workerVal_pendingToast
		)
	}

	override fun childSerializers(): Array<KSerializer<*>> {
		return arrayOf(
			String.serializer(),
			String.serializer(),
			String.serializer()
		)
	}

	override fun serialize(encoder: Encoder, value: MemberPurchaseButton) {
		val encoder = encoder.beginStructure(descriptor)
		var workerVal = value.priceText
		// "" is the constructor default for all three fields, so omitting it loses nothing when
		// the value is decoded again.
		if (encoder.shouldEncodeElementDefault(descriptor, 0) || workerVal != "") {
			encoder.encodeStringElement(this.descriptor, 0, workerVal)
		}
		workerVal = value.actionText
		if (encoder.shouldEncodeElementDefault(descriptor, 1) || workerVal != "") {
			encoder.encodeStringElement(this.descriptor, 1, workerVal)
		}
		workerVal = value.pendingToast
		if (encoder.shouldEncodeElementDefault(descriptor, 2) || workerVal != "") {
			encoder.encodeStringElement(this.descriptor, 2, workerVal)
		}
		encoder.endStructure(descriptor)
	}
}
