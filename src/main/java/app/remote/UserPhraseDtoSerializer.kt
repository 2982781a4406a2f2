/*
 * Serializes UserPhraseDto with the same internal GeneratedSerializer machinery, over five
 * optional elements: id, groupId, phraseText, sortOrder and enabled. The descriptor,
 * childSerializers, deserialize and serialize share one index order and must change together.
 * Decoding begins from each field's default and fills values either in order or by index. Encoding
 * omits values that equal those defaults unless the format requests them.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)
package app.remote

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(InternalSerializationApi::class)
object UserPhraseDtoSerializer : GeneratedSerializer<UserPhraseDto> {
  /**
   * The element count of 5 must equal the number of addElement calls. An index at or beyond it
   * would not match any branch in deserialize.
   */
  override val descriptor: SerialDescriptor =
      PluginGeneratedSerialDescriptor("com.valmetia.newime.core.data.remote.UserPhraseDto", UserPhraseDtoSerializer, 5).apply {
        this.addElement("id", isOptional = true)
        this.addElement("groupId", isOptional = true)
        this.addElement("phraseText", isOptional = true)
        this.addElement("sortOrder", isOptional = true)
        this.addElement("enabled", isOptional = true)
      }

  /**
   * Both ids use the Long serializer at indices 0 and 1; swapping them would still compile but
   * read groupId into id.
   */
  override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
      Long.serializer(),
      Long.serializer(),
      String.serializer(),
      Int.serializer(),
      Boolean.serializer()
  )

  override fun deserialize(decoder: Decoder): UserPhraseDto {
    val descriptor = this.descriptor
    val c = decoder.beginStructure(descriptor)
    // Start from the class defaults so that absent optional fields keep them
    var id = 0L
    var groupId = 0L
    var phraseText = ""
    var sortOrder = 0
    var enabled = true
    // Sequential mode means the decoder delivers all five elements in descriptor order, so the
    // loop and the DECODE_DONE check are not needed.
    if (c.decodeSequentially()) {
        id = c.decodeLongElement(descriptor, 0)
        groupId = c.decodeLongElement(descriptor, 1)
        phraseText = c.decodeStringElement(descriptor, 2)
        sortOrder = c.decodeIntElement(descriptor, 3)
        enabled = c.decodeBooleanElement(descriptor, 4)
    } else {
        // Index-driven path: fields may be absent or out of order, and an index outside 0 to 4
        // ends decoding with UnknownFieldException. Input with only groupId 3 gives id 0, groupId
        // 3, phraseText empty, sortOrder 0 and enabled true.
        decoding@ while (true) {
            val index = c.decodeElementIndex(descriptor)
            when (index) {
                CompositeDecoder.DECODE_DONE -> break@decoding
                0 -> id = c.decodeLongElement(descriptor, 0)
                1 -> groupId = c.decodeLongElement(descriptor, 1)
                2 -> phraseText = c.decodeStringElement(descriptor, 2)
                3 -> sortOrder = c.decodeIntElement(descriptor, 3)
                4 -> enabled = c.decodeBooleanElement(descriptor, 4)
                else -> throw UnknownFieldException(index)
            }
        }
    }
    c.endStructure(descriptor)
    // Positional arguments follow descriptor order and rely on the constructor taking id, groupId,
    // phraseText, sortOrder and enabled in that sequence.
    return UserPhraseDto(id, groupId, phraseText, sortOrder, enabled)
  }

  override fun serialize(encoder: Encoder, value: UserPhraseDto) {
    val descriptor = this.descriptor
    val d = encoder.beginStructure(descriptor)
    // A field is written only if the encoder wants defaults or the value differs from the default
    // used in deserialize, so a round trip of a default field restores the same value.
    if (d.shouldEncodeElementDefault(descriptor, 0) || value.id != 0L) d.encodeLongElement(descriptor, 0, value.id)
    if (d.shouldEncodeElementDefault(descriptor, 1) || value.groupId != 0L) d.encodeLongElement(descriptor, 1, value.groupId)
    if (d.shouldEncodeElementDefault(descriptor, 2) || value.phraseText != "") d.encodeStringElement(descriptor, 2, value.phraseText)
    if (d.shouldEncodeElementDefault(descriptor, 3) || value.sortOrder != 0) d.encodeIntElement(descriptor, 3, value.sortOrder)
    // enabled defaults to true, so under default settings it appears in the output only when
    // false.
    if (d.shouldEncodeElementDefault(descriptor, 4) || !value.enabled) d.encodeBooleanElement(descriptor, 4, value.enabled)
    d.endStructure(descriptor)
  }
}
