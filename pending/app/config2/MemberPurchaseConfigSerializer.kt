/*
 * Converts MemberPurchaseConfig to and from a six-element structure: title, benefits, renewalTip,
 * button, countdown and agreement, at indices 0 to 5. Strings use the string element calls.
 * benefits uses the lazily held serializer at index 1 of MemberPurchaseConfig.serializers, and the
 * three nested objects use their own serializer objects. deserialize collects raw values and a bit
 * mask of the keys it saw, and passes both to the MemberPurchaseConfig constructor. serialize
 * leaves out each field that equals its empty or no-argument form, unless the encoder asks for
 * defaults.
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

object MemberPurchaseConfigSerializer : GeneratedSerializer<MemberPurchaseConfig> {
	override val descriptor: SerialDescriptor =
		PluginGeneratedSerialDescriptor("com.valmetia.newime.core.data.MemberPurchaseConfig", this, 6).apply {
			addElement(name = "title", isOptional = true)
			addElement(name = "benefits", isOptional = true)
			addElement(name = "renewalTip", isOptional = true)
			addElement(name = "button", isOptional = true)
			addElement(name = "countdown", isOptional = true)
			addElement(name = "agreement", isOptional = true)
		}

	override fun deserialize(decoder: Decoder): MemberPurchaseConfig {
		val decoder: CompositeDecoder = decoder.beginStructure(descriptor)
		// Read once per call. Index 1 holds the list serializer for benefits, and .value builds it
		// on first use.
		val serializersArray = MemberPurchaseConfig.serializers
		// There is one bit per index, 1 shl index, so a payload with only title and agreement ends
		// at 1 or 32 = 33.
		var shouldDecode_bitMask1_: Int = 0
		var workerVal_title: String? = null
		var workerVal_benefits: List<String>? = null
		var workerVal_renewalTip: String? = null
		var workerVal_button: MemberPurchaseButton? = null
		var workerVal_countdown: MemberPurchaseCountdown? = null
		var workerVal_agreement: MemberPurchaseAgreement? = null
		// Sequential formats deliver all six elements in order, so every bit is set (63 is six
		// ones).
		if (decoder.decodeSequentially()) {
			workerVal_title = decoder.decodeStringElement(this.descriptor, 0)
			workerVal_benefits = decoder.decodeSerializableElement(
				this.descriptor, 1, serializersArray[1].value, null
			) as List<String>
			workerVal_renewalTip = decoder.decodeStringElement(this.descriptor, 2)
			workerVal_button = decoder.decodeSerializableElement(
				this.descriptor, 3, MemberPurchaseButtonSerializer, null
			) as MemberPurchaseButton
			workerVal_countdown = decoder.decodeSerializableElement(
				this.descriptor, 4, MemberPurchaseCountdownSerializer, null
			) as MemberPurchaseCountdown
			workerVal_agreement = decoder.decodeSerializableElement(
				this.descriptor, 5, MemberPurchaseAgreementSerializer, null
			) as MemberPurchaseAgreement
			shouldDecode_bitMask1_ = 63
		} else {
			var loopFlag = true
			while (loopFlag) {
				val index = decoder.decodeElementIndex(descriptor)
				when (index) {
					-1 -> loopFlag = false
					0 -> {
						workerVal_title = decoder.decodeStringElement(this.descriptor, 0)
						shouldDecode_bitMask1_ = shouldDecode_bitMask1_ or 1
					}

					1 -> {
						// The list decoded so far for this index, or null the first time, is
						// handed back to the decoder as the previous value.
						workerVal_benefits = decoder.decodeSerializableElement(
							this.descriptor, 1, serializersArray[1].value, workerVal_benefits
						) as List<String>
						shouldDecode_bitMask1_ = shouldDecode_bitMask1_ or 2
					}

					2 -> {
						workerVal_renewalTip = decoder.decodeStringElement(this.descriptor, 2)
						shouldDecode_bitMask1_ = shouldDecode_bitMask1_ or 4
					}

					3 -> {
						workerVal_button = decoder.decodeSerializableElement(
							this.descriptor, 3, MemberPurchaseButtonSerializer, workerVal_button
						) as MemberPurchaseButton
						shouldDecode_bitMask1_ = shouldDecode_bitMask1_ or 8
					}

					4 -> {
						workerVal_countdown = decoder.decodeSerializableElement(
							this.descriptor, 4, MemberPurchaseCountdownSerializer, workerVal_countdown
						) as MemberPurchaseCountdown
						shouldDecode_bitMask1_ = shouldDecode_bitMask1_ or 16
					}

					5 -> {
						workerVal_agreement = decoder.decodeSerializableElement(
							this.descriptor, 5, MemberPurchaseAgreementSerializer, workerVal_agreement
						) as MemberPurchaseAgreement
						shouldDecode_bitMask1_ = shouldDecode_bitMask1_ or 32
					}

					else -> throw UnknownFieldException(index)
				}
			}
		}
		decoder.endStructure(descriptor)
		return MemberPurchaseConfig(
			shouldDecode_bitMask1_, workerVal_title, workerVal_benefits, workerVal_renewalTip, workerVal_button,
			workerVal_countdown, workerVal_agreement
		)
	}

	override fun childSerializers(): Array<KSerializer<*>> {
		val serializersArray = MemberPurchaseConfig.serializers
		// The order must match the addElement calls, because the descriptor built with this object
		// takes its element descriptors from this array.
		return arrayOf(
			String.serializer(),
			serializersArray[1].value,
			String.serializer(),
			MemberPurchaseButtonSerializer,
			MemberPurchaseCountdownSerializer,
			MemberPurchaseAgreementSerializer
		)
	}

	override fun serialize(encoder: Encoder, value: MemberPurchaseConfig) {
		val encoder = encoder.beginStructure(descriptor)
		val serializersArray = MemberPurchaseConfig.serializers
		// A single Any-typed variable is reused for every field, so each string field must be cast
		// back to String before encoding.
		var workerVal: Any = value.title
		if (encoder.shouldEncodeElementDefault(descriptor, 0) || workerVal != "") {
			encoder.encodeStringElement(this.descriptor, 0, workerVal as String)
		}
		workerVal = value.benefits
		// An empty benefits list counts as the omitted value.
		if (encoder.shouldEncodeElementDefault(descriptor, 1) || workerVal != emptyList<String>()) {
			encoder.encodeSerializableElement(
				this.descriptor, 1, serializersArray[1].value, workerVal
			)
		}
		workerVal = value.renewalTip
		if (encoder.shouldEncodeElementDefault(descriptor, 2) || workerVal != "") {
			encoder.encodeStringElement(this.descriptor, 2, workerVal as String)
		}
		workerVal = value.button
		// The button is skipped when it equals a MemberPurchaseButton built with no arguments,
		// whose three texts are all empty.
		if (encoder.shouldEncodeElementDefault(descriptor, 3) || workerVal != MemberPurchaseButton()) {
			encoder.encodeSerializableElement(
				this.descriptor, 3, MemberPurchaseButtonSerializer, workerVal
			)
		}
		workerVal = value.countdown
		// Countdown and agreement are compared the same way, against instances made with their
		// no-argument constructors.
		if (encoder.shouldEncodeElementDefault(descriptor, 4) || workerVal != MemberPurchaseCountdown()) {
			encoder.encodeSerializableElement(
				this.descriptor, 4, MemberPurchaseCountdownSerializer, workerVal
			)
		}
		workerVal = value.agreement
		if (encoder.shouldEncodeElementDefault(descriptor, 5) || workerVal != MemberPurchaseAgreement()) {
			encoder.encodeSerializableElement(
				this.descriptor, 5, MemberPurchaseAgreementSerializer, workerVal
			)
		}
		encoder.endStructure(descriptor)
	}
}
