/*
 * Converts AboutAgreement values to and from any kotlinx.serialization format as a structure of
 * two optional strings, name at index 0 and url at index 1. deserialize and serialize must use the
 * same indices as the descriptor. Decoding collects the raw values and a bit mask of the keys it
 * saw, and hands both to the AboutAgreement constructor. Encoding leaves out an empty field unless
 * the encoder asks for defaults.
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

object AboutAgreementSerializer : GeneratedSerializer<AboutAgreement> {
	/**
	 * Both elements are optional, so a format may leave out either key and decoding still
	 * succeeds.
	 */
	override val descriptor: SerialDescriptor =
		PluginGeneratedSerialDescriptor("com.valmetia.newime.core.data.AboutAgreement", this, 2).apply {
			addElement(name = "name", isOptional = true)
			addElement(name = "url", isOptional = true)
		}

	override fun deserialize(decoder: Decoder): AboutAgreement {
		val decoder: CompositeDecoder = decoder.beginStructure(descriptor)
		// Bit 1 marks name and bit 2 marks url, so input that has only url ends with a mask of 2.
		var shouldDecode_bitMask1_: Int = 0
		var workerVal_name: String? = null
		var workerVal_url: String? = null
		// A format that promises every element in order is read straight through, so both bits are
		// set at once (3).
		if (decoder.decodeSequentially()) {
			workerVal_name = decoder.decodeStringElement(this.descriptor, 0)
			workerVal_url = decoder.decodeStringElement(this.descriptor, 1)
			shouldDecode_bitMask1_ = 3
		} else {
			var loopFlag = true
			while (loopFlag) {
				val index = decoder.decodeElementIndex(descriptor)
				when (index) {
					-1 -> loopFlag = false
					0 -> {
						workerVal_name = decoder.decodeStringElement(this.descriptor, 0)
						shouldDecode_bitMask1_ = shouldDecode_bitMask1_ or 1
					}

					1 -> {
						workerVal_url = decoder.decodeStringElement(this.descriptor, 1)
						shouldDecode_bitMask1_ = shouldDecode_bitMask1_ or 2
					}

					else -> throw UnknownFieldException(index)
				}
			}
		}
		// Closes the structure opened by beginStructure, and must come after the last element
		// read.
		decoder.endStructure(descriptor)
		return AboutAgreement(shouldDecode_bitMask1_, workerVal_name, workerVal_url)
	}

	override fun childSerializers(): Array<KSerializer<*>> {
		return arrayOf(
			String.serializer(),
			String.serializer()
		)
	}

	override fun serialize(encoder: Encoder, value: AboutAgreement) {
		val encoder = encoder.beginStructure(descriptor)
		var workerVal = value.name
		// An empty name is left out of the output unless the encoder asks for defaults.
		if (encoder.shouldEncodeElementDefault(descriptor, 0) || workerVal != "") {
			encoder.encodeStringElement(this.descriptor, 0, workerVal)
		}
		workerVal = value.url
		if (encoder.shouldEncodeElementDefault(descriptor, 1) || workerVal != "") {
			encoder.encodeStringElement(this.descriptor, 1, workerVal)
		}
		encoder.endStructure(descriptor)
	}
}
