/*
 * Encodes and decodes PayOrderDetailResponseDto as eight optional elements: six strings, a Double
 * amount at index 5 and a nullable string refundRule at index 6. The descriptor, childSerializers,
 * serialize and deserialize all use the same index order, which must stay aligned. Serialize omits
 * any element equal to its default (empty string, 0.0 or null) unless the encoder requests
 * defaults. Deserialize seeds each local with that default and replaces it only for elements
 * present in the input, either reading all eight in order or looping over indices until the
 * decoder reports completion.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)
package app.remote

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer

@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
internal object PayOrderDetailResponseDtoSerializer : GeneratedSerializer<PayOrderDetailResponseDto> {
  /**
   * All eight elements are optional, so any subset may be missing from the input without failing.
   */
  override val descriptor: SerialDescriptor = buildClassSerialDescriptor("com.valmetia.newime.core.data.remote.PayOrderDetailResponseDto") {
    element<String>("orderNo", isOptional = true)
    element<String>("planName", isOptional = true)
    element<String>("displayName", isOptional = true)
    element<String>("payMethod", isOptional = true)
    element<String>("tradeTime", isOptional = true)
    element<Double>("amount", isOptional = true)
    // This is the only nullable element, which lets null appear as a real value for refundRule.
    element<String?>("refundRule", isOptional = true)
    element<String>("status", isOptional = true)
  }

  /**
   * Position 6 wraps the String serializer with nullable to match the String? element; the other
   * seven serializers reject null.
   */
  override fun childSerializers(): Array<KSerializer<*>> = arrayOf(String.serializer(), String.serializer(), String.serializer(), String.serializer(), String.serializer(), Double.serializer(), String.serializer().nullable, String.serializer())

  override fun serialize(encoder: Encoder, value: PayOrderDetailResponseDto): Unit {
    val structDesc = descriptor
    val structEnc = encoder.beginStructure(structDesc)
    if (structEnc.shouldEncodeElementDefault(structDesc, 0) || value.orderNo != "") structEnc.encodeStringElement(structDesc, 0, value.orderNo)
    if (structEnc.shouldEncodeElementDefault(structDesc, 1) || value.planName != "") structEnc.encodeStringElement(structDesc, 1, value.planName)
    if (structEnc.shouldEncodeElementDefault(structDesc, 2) || value.displayName != "") structEnc.encodeStringElement(structDesc, 2, value.displayName)
    if (structEnc.shouldEncodeElementDefault(structDesc, 3) || value.payMethod != "") structEnc.encodeStringElement(structDesc, 3, value.payMethod)
    if (structEnc.shouldEncodeElementDefault(structDesc, 4) || value.tradeTime != "") structEnc.encodeStringElement(structDesc, 4, value.tradeTime)
    // Amount is compared with compareTo rather than ==; for example 12.5 is written, while 0.0 is
    // omitted unless defaults are requested and reads back as 0.0.
    if (structEnc.shouldEncodeElementDefault(structDesc, 5) || value.amount.compareTo(0.0) != 0) structEnc.encodeDoubleElement(structDesc, 5, value.amount)
    // RefundRule defaults to null, so it is written only when a rule text exists, through the
    // nullable path so the nullable serializer handles it.
    if (structEnc.shouldEncodeElementDefault(structDesc, 6) || value.refundRule != null) structEnc.encodeNullableSerializableElement(structDesc, 6, String.serializer(), value.refundRule)
    if (structEnc.shouldEncodeElementDefault(structDesc, 7) || value.status != "") structEnc.encodeStringElement(structDesc, 7, value.status)
    structEnc.endStructure(structDesc)
  }

  override fun deserialize(decoder: Decoder): app.remote.PayOrderDetailResponseDto {
    val structDesc = this.descriptor
    val structDec = decoder.beginStructure(structDesc)
    // These initial values are the fallbacks for missing elements and mirror the defaults checked
    // in serialize.
    var orderNo = ""
    var planName = ""
    var displayName = ""
    var payMethod = ""
    var tradeTime = ""
    var amount = 0.0
    var refundRule: String? = null
    var status = ""
    // Sequential mode reads every element once in index order, including refundRule through the
    // nullable decoder.
    if (structDec.decodeSequentially()) {
      orderNo = structDec.decodeStringElement(structDesc, 0)
      planName = structDec.decodeStringElement(structDesc, 1)
      displayName = structDec.decodeStringElement(structDesc, 2)
      payMethod = structDec.decodeStringElement(structDesc, 3)
      tradeTime = structDec.decodeStringElement(structDesc, 4)
      amount = structDec.decodeDoubleElement(structDesc, 5)
      // The current refundRule, null at this point, is passed as the previous value, and an
      // explicit null in the input decodes without error.
      refundRule = structDec.decodeNullableSerializableElement(structDesc, 6, String.serializer(), refundRule)
      status = structDec.decodeStringElement(structDesc, 7)
    } else {
      var flag = true
      var current = 0
      while (flag) {
        // Each index from 0 to 7 maps to one field; -1 stops the loop and any other index throws
        // UnknownFieldException.
        when (structDec.decodeElementIndex(structDesc).also { current = it }) {
          0 -> orderNo = structDec.decodeStringElement(structDesc, 0)
          1 -> planName = structDec.decodeStringElement(structDesc, 1)
          2 -> displayName = structDec.decodeStringElement(structDesc, 2)
          3 -> payMethod = structDec.decodeStringElement(structDesc, 3)
          4 -> tradeTime = structDec.decodeStringElement(structDesc, 4)
          5 -> amount = structDec.decodeDoubleElement(structDesc, 5)
          6 -> refundRule = structDec.decodeNullableSerializableElement(structDesc, 6, String.serializer(), refundRule)
          7 -> status = structDec.decodeStringElement(structDesc, 7)
          -1 -> flag = false
          else -> throw UnknownFieldException(current)
        }
      }
    }
    structDec.endStructure(structDesc)
    // Arguments follow descriptor order; for input holding only orderNo and amount, every other
    // field keeps its default, with refundRule null and status an empty string.
    return PayOrderDetailResponseDto(orderNo, planName, displayName, payMethod, tradeTime, amount, refundRule, status)
  }
}
