/*
 * Converts SkinTypography to and from any kotlinx.serialization format over five elements: an
 * optional nullable fontAsset string, then the required size percent, weight, italic flag and
 * letter spacing. deserialize reads the primitives with typed element calls and tracks which ones
 * arrived in a five-bit mask. It rejects input that lacks any of the four required elements.
 * serialize writes fontAsset only when it is non-null or when the format asks for defaults.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
package app.skin

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.internal.throwMissingFieldException
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(InternalSerializationApi::class)
object SkinTypographySerializer : GeneratedSerializer<app.skin.SkinTypography> {
  /**
   * fontAsset is the only optional element. The other four must be present in every input.
   */
  private val serialDescriptor: SerialDescriptor = run {
    val elementsCount = 5
    PluginGeneratedSerialDescriptor("com.valmetia.newime.core.skin.SkinTypography", this, elementsCount).apply {
      addElement("fontAsset", isOptional = true)
      addElement("sizePercent", isOptional = false)
      addElement("weight", isOptional = false)
      addElement("italic", isOptional = false)
      addElement("letterSpacingSp", isOptional = false)
    }
  }

  override val descriptor: SerialDescriptor
    get() = serialDescriptor

  /**
   * Index order must match the descriptor. fontAsset's serializer is nullable, so an explicit null
   * is accepted.
   */
  override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
      String.serializer().nullable,
      Int.serializer(),
      Int.serializer(),
      Boolean.serializer(),
      Float.serializer()
  )

  override fun deserialize(decoder: Decoder): app.skin.SkinTypography {
    val descriptor: SerialDescriptor = descriptor
    // The primitive locals start at 0, 0, false and 0f only as placeholders. The mask check below
    // keeps any of them from reaching the constructor unread.
    var bitMask0 = 0
    var local0: String? = null
    var local1 = 0
    var local2 = 0
    var local3 = false
    var local4 = 0f
    val composite: CompositeDecoder = decoder.beginStructure(descriptor)
    if (composite.decodeSequentially()) {
      // 31 is 0b11111, because sequential decoding supplies all five elements, fontAsset included.
      bitMask0 = 31
      // Read with the non-null String serializer through the nullable call, which returns null
      // when the input holds an encoded null.
      local0 = composite.decodeNullableSerializableElement(descriptor, 0, String.serializer(), local0)
      local1 = composite.decodeIntElement(descriptor, 1)
      local2 = composite.decodeIntElement(descriptor, 2)
      local3 = composite.decodeBooleanElement(descriptor, 3)
      local4 = composite.decodeFloatElement(descriptor, 4)
    } else {
      var index = 0
      loop@ while (index != -1) {
        index = composite.decodeElementIndex(descriptor)
        when (index) {
          -1 -> break@loop
          0 -> {
            local0 = composite.decodeNullableSerializableElement(descriptor, 0, String.serializer(), local0)
            bitMask0 = bitMask0 or 0b1
          }
          1 -> {
            local1 = composite.decodeIntElement(descriptor, 1)
            bitMask0 = bitMask0 or 0b10
          }
          2 -> {
            local2 = composite.decodeIntElement(descriptor, 2)
            bitMask0 = bitMask0 or 0b100
          }
          3 -> {
            local3 = composite.decodeBooleanElement(descriptor, 3)
            bitMask0 = bitMask0 or 0b1000
          }
          4 -> {
            local4 = composite.decodeFloatElement(descriptor, 4)
            bitMask0 = bitMask0 or 0b10000
          }
          else -> throw UnknownFieldException(index)
        }
      }
    }
    composite.endStructure(descriptor)
    // Bit n of the mask is set when element n was read; all but fontAsset (bits 1 to 4) are required.
    if (bitMask0 and 0b11110 != 0b11110) throwMissingFieldException(bitMask0, 0b11110, descriptor)
    // When fontAsset was absent, local0 is still null, so the result gets a null fontAsset. Unlike
    // SkinDocument's optional elements, no bit test picks a default here. For example, bitMask0 of
    // 0b11110 (30) passes the check with fontAsset null.
    return app.skin.SkinTypography(
      fontAsset = local0,
      sizePercent = local1,
      weight = local2,
      italic = local3,
      letterSpacingSp = local4,
    )
  }

  override fun serialize(encoder: Encoder, value: app.skin.SkinTypography) {
    val descriptor: SerialDescriptor = descriptor
    val composite: CompositeEncoder = encoder.beginStructure(descriptor)
    // A null fontAsset is left out unless the format encodes defaults. The four required elements
    // follow unconditionally.
    if (composite.shouldEncodeElementDefault(descriptor, 0) || value.fontAsset != null) {
      composite.encodeNullableSerializableElement(descriptor, 0, String.serializer(), value.fontAsset)
    }
    composite.encodeIntElement(descriptor, 1, value.sizePercent)
    composite.encodeIntElement(descriptor, 2, value.weight)
    composite.encodeBooleanElement(descriptor, 3, value.italic)
    composite.encodeFloatElement(descriptor, 4, value.letterSpacingSp)
    composite.endStructure(descriptor)
  }
}
