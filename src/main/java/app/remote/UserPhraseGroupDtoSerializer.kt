/*
 * Encodes and decodes UserPhraseGroupDto as four optional elements: id, groupName, sortOrder and
 * enabled, at indices 0 to 3. Deserialize begins each field at its default (0L, empty string, 0,
 * true) and overwrites it only when the input carries that element. Serialize does the reverse,
 * writing an element only when it differs from that default or when the encoder asks for defaults.
 * Both directions, the descriptor and childSerializers must keep the same index order.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)
package app.remote

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer

@OptIn(InternalSerializationApi::class)
internal object UserPhraseGroupDtoSerializer : GeneratedSerializer<UserPhraseGroupDto> {
  override val descriptor: SerialDescriptor = buildClassSerialDescriptor("com.valmetia.newime.core.data.remote.UserPhraseGroupDto") {
    element<Long>("id", isOptional = true)
    element<String>("groupName", isOptional = true)
    element<Int>("sortOrder", isOptional = true)
    element<Boolean>("enabled", isOptional = true)
  }

  /**
   * Serializers are listed in descriptor order: Long, String, Int, Boolean.
   */
  override fun childSerializers(): Array<KSerializer<*>> = arrayOf(Long.serializer(), String.serializer(), Int.serializer(), Boolean.serializer())

  override fun deserialize(decoder: Decoder): app.remote.UserPhraseGroupDto {
    val structDesc = this.descriptor
    val structDec = decoder.beginStructure(structDesc)
    var id = 0L
    var groupName = ""
    var sortOrder = 0
    var enabled = true
    // When the format guarantees ordered, complete input, all four elements are read in order
    // without asking for indices.
    if (structDec.decodeSequentially()) {
      id = structDec.decodeLongElement(structDesc, 0)
      groupName = structDec.decodeStringElement(structDesc, 1)
      sortOrder = structDec.decodeIntElement(structDesc, 2)
      enabled = structDec.decodeBooleanElement(structDesc, 3)
    } else {
      var flag = true
      var current = 0
      while (flag) {
        // Index -1 ends the loop once input is done, and an index above 3 throws
        // UnknownFieldException; elements never seen keep their defaults.
        when (structDec.decodeElementIndex(structDesc).also { current = it }) {
          0 -> id = structDec.decodeLongElement(structDesc, 0)
          1 -> groupName = structDec.decodeStringElement(structDesc, 1)
          2 -> sortOrder = structDec.decodeIntElement(structDesc, 2)
          3 -> enabled = structDec.decodeBooleanElement(structDesc, 3)
          -1 -> flag = false
          else -> throw UnknownFieldException(current)
        }
      }
    }
    structDec.endStructure(structDesc)
    // For input {"groupName":"a"} this returns id 0, groupName "a", sortOrder 0 and enabled true.
    return UserPhraseGroupDto(id, groupName, sortOrder, enabled)
  }

  override fun serialize(encoder: Encoder, value: UserPhraseGroupDto): Unit {
    val structDesc = descriptor
    val structEnc = encoder.beginStructure(structDesc)
    if (structEnc.shouldEncodeElementDefault(structDesc, 0) || value.id != 0L) structEnc.encodeLongElement(structDesc, 0, value.id)
    if (structEnc.shouldEncodeElementDefault(structDesc, 1) || value.groupName != "") structEnc.encodeStringElement(structDesc, 1, value.groupName)
    if (structEnc.shouldEncodeElementDefault(structDesc, 2) || value.sortOrder != 0) structEnc.encodeIntElement(structDesc, 2, value.sortOrder)
    // Enabled defaults to true, so only false is written when defaults are not requested; omitted
    // true reads back as true through the decoder's initial value.
    if (structEnc.shouldEncodeElementDefault(structDesc, 3) || !value.enabled) structEnc.encodeBooleanElement(structDesc, 3, value.enabled)
    structEnc.endStructure(structDesc)
  }
}
