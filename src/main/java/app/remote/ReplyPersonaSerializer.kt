/*
 * Serializes ReplyPersona through the internal GeneratedSerializer contract. The file-level
 * suppressions and opt-in are what allow use of the internal GeneratedSerializer and
 * PluginGeneratedSerialDescriptor types. A six-element descriptor, the matching childSerializers
 * array and the deserialize and serialize methods must all agree on element order. Deserialize
 * starts every field at its default, fills it either sequentially or by decoded index, and builds
 * the object only after endStructure. Serialize writes a field only when it differs from that
 * default or the format asks for defaults.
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
object ReplyPersonaSerializer : GeneratedSerializer<ReplyPersona> {
  /**
   * Element indices 0 to 5 fixed here are the ones childSerializers, deserialize and serialize
   * use, so adding or reordering a field means editing all four places. Every element is optional,
   * so a missing key is not an error.
   */
  override val descriptor: SerialDescriptor =
      PluginGeneratedSerialDescriptor("com.valmetia.newime.core.data.remote.ReplyPersona", ReplyPersonaSerializer, 6).apply {
        this.addElement("id", isOptional = true)
        this.addElement("tagCode", isOptional = true)
        this.addElement("tagName", isOptional = true)
        this.addElement("sortOrder", isOptional = true)
        this.addElement("enabled", isOptional = true)
        this.addElement("deleted", isOptional = true)
      }

  /**
   * Position must match the descriptor: index 0 is the Long for id, index 3 the Int for sortOrder,
   * indices 4 and 5 the two Booleans.
   */
  override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
      Long.serializer(),
      String.serializer(),
      String.serializer(),
      Int.serializer(),
      Boolean.serializer(),
      Boolean.serializer()
  )

  override fun deserialize(decoder: Decoder): ReplyPersona {
    val descriptor = this.descriptor
    val c = decoder.beginStructure(descriptor)
    // Start from the class defaults so that absent optional fields keep them
    var id = 0L
    var tagCode = ""
    var tagName = ""
    var sortOrder = 0
    var enabled = true
    var deleted = false
    // A decoder that reports sequential mode supplies every element in descriptor order, so each
    // default is overwritten without an index lookup.
    if (c.decodeSequentially()) {
        id = c.decodeLongElement(descriptor, 0)
        tagCode = c.decodeStringElement(descriptor, 1)
        tagName = c.decodeStringElement(descriptor, 2)
        sortOrder = c.decodeIntElement(descriptor, 3)
        enabled = c.decodeBooleanElement(descriptor, 4)
        deleted = c.decodeBooleanElement(descriptor, 5)
    } else {
        // Otherwise keys can arrive in any order or be missing, and a repeated key overwrites the
        // earlier value. For input holding only tagName "a", just index 2 is read, leaving id 0,
        // enabled true and deleted false.
        decoding@ while (true) {
            val index = c.decodeElementIndex(descriptor)
            when (index) {
                CompositeDecoder.DECODE_DONE -> break@decoding
                0 -> id = c.decodeLongElement(descriptor, 0)
                1 -> tagCode = c.decodeStringElement(descriptor, 1)
                2 -> tagName = c.decodeStringElement(descriptor, 2)
                3 -> sortOrder = c.decodeIntElement(descriptor, 3)
                4 -> enabled = c.decodeBooleanElement(descriptor, 4)
                5 -> deleted = c.decodeBooleanElement(descriptor, 5)
                else -> throw UnknownFieldException(index)
            }
        }
    }
    c.endStructure(descriptor)
    // Arguments are passed positionally in descriptor order, so they must line up with the
    // constructor's parameter order.
    return ReplyPersona(id, tagCode, tagName, sortOrder, enabled, deleted)
  }

  override fun serialize(encoder: Encoder, value: ReplyPersona) {
    val descriptor = this.descriptor
    val d = encoder.beginStructure(descriptor)
    // Each field is skipped when equal to its default unless the encoder asks for defaults. With
    // default settings, id 0 writes no id key, while id 7 writes it.
    if (d.shouldEncodeElementDefault(descriptor, 0) || value.id != 0L) d.encodeLongElement(descriptor, 0, value.id)
    if (d.shouldEncodeElementDefault(descriptor, 1) || value.tagCode != "") d.encodeStringElement(descriptor, 1, value.tagCode)
    if (d.shouldEncodeElementDefault(descriptor, 2) || value.tagName != "") d.encodeStringElement(descriptor, 2, value.tagName)
    if (d.shouldEncodeElementDefault(descriptor, 3) || value.sortOrder != 0) d.encodeIntElement(descriptor, 3, value.sortOrder)
    // Booleans compare against their own defaults: enabled, which defaults to true, is written
    // only when false, and deleted, which defaults to false, only when true.
    if (d.shouldEncodeElementDefault(descriptor, 4) || !value.enabled) d.encodeBooleanElement(descriptor, 4, value.enabled)
    if (d.shouldEncodeElementDefault(descriptor, 5) || value.deleted) d.encodeBooleanElement(descriptor, 5, value.deleted)
    d.endStructure(descriptor)
  }
}
