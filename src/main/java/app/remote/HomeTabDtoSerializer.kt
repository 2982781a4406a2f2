/*
 * Encodes and decodes HomeTabDto as five optional primitive elements: id, tabCode, tabName,
 * sortOrder and enabled, at indices 0 to 4. Serialize writes an element only when it differs from
 * its default or when the encoder asks for defaults. Deserialize starts every local from that same
 * default and overwrites only what the input supplies. The default literals in serialize and
 * deserialize must match, or a value omitted on write would come back changed on read.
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
internal object HomeTabDtoSerializer : GeneratedSerializer<HomeTabDto> {
  override val descriptor: SerialDescriptor = buildClassSerialDescriptor("com.valmetia.newime.core.data.remote.HomeTabDto") {
    element<Long>("id", isOptional = true)
    element<String>("tabCode", isOptional = true)
    element<String>("tabName", isOptional = true)
    element<Int>("sortOrder", isOptional = true)
    element<Boolean>("enabled", isOptional = true)
  }

  /**
   * The order here must match the descriptor's element order: Long, String, String, Int, Boolean.
   */
  override fun childSerializers(): Array<KSerializer<*>> = arrayOf(Long.serializer(), String.serializer(), String.serializer(), Int.serializer(), Boolean.serializer())

  override fun serialize(encoder: Encoder, value: HomeTabDto): Unit {
    val structDesc = descriptor
    val structEnc = encoder.beginStructure(structDesc)
    // The defaults are 0L, empty strings, 0 and true; a value equal to its default is omitted
    // unless shouldEncodeElementDefault says otherwise.
    if (structEnc.shouldEncodeElementDefault(structDesc, 0) || value.id != 0L) structEnc.encodeLongElement(structDesc, 0, value.id)
    if (structEnc.shouldEncodeElementDefault(structDesc, 1) || value.tabCode != "") structEnc.encodeStringElement(structDesc, 1, value.tabCode)
    if (structEnc.shouldEncodeElementDefault(structDesc, 2) || value.tabName != "") structEnc.encodeStringElement(structDesc, 2, value.tabName)
    if (structEnc.shouldEncodeElementDefault(structDesc, 3) || value.sortOrder != 0) structEnc.encodeIntElement(structDesc, 3, value.sortOrder)
    // Because enabled defaults to true, it is written only when false; a tab with enabled = true
    // encodes without this element and reads back as true from the initial value below.
    if (structEnc.shouldEncodeElementDefault(structDesc, 4) || !value.enabled) structEnc.encodeBooleanElement(structDesc, 4, value.enabled)
    structEnc.endStructure(structDesc)
  }

  override fun deserialize(decoder: Decoder): app.remote.HomeTabDto {
    val structDesc = this.descriptor
    val structDec = decoder.beginStructure(structDesc)
    // These starting values act as the defaults for absent elements; for example input
    // {"tabCode":"x"} yields id 0, tabName "", sortOrder 0 and enabled true.
    var id = 0L
    var tabCode = ""
    var tabName = ""
    var sortOrder = 0
    var enabled = true
    // Sequential mode reads all five elements in order without asking for indices.
    if (structDec.decodeSequentially()) {
      id = structDec.decodeLongElement(structDesc, 0)
      tabCode = structDec.decodeStringElement(structDesc, 1)
      tabName = structDec.decodeStringElement(structDesc, 2)
      sortOrder = structDec.decodeIntElement(structDesc, 3)
      enabled = structDec.decodeBooleanElement(structDesc, 4)
    } else {
      var flag = true
      var current = 0
      while (flag) {
        // Index -1 ends the loop once the input structure is exhausted; any index outside 0 to 4
        // throws UnknownFieldException.
        when (structDec.decodeElementIndex(structDesc).also { current = it }) {
          0 -> id = structDec.decodeLongElement(structDesc, 0)
          1 -> tabCode = structDec.decodeStringElement(structDesc, 1)
          2 -> tabName = structDec.decodeStringElement(structDesc, 2)
          3 -> sortOrder = structDec.decodeIntElement(structDesc, 3)
          4 -> enabled = structDec.decodeBooleanElement(structDesc, 4)
          -1 -> flag = false
          else -> throw UnknownFieldException(current)
        }
      }
    }
    structDec.endStructure(structDesc)
    // Constructor arguments are passed in descriptor order, so reordering the HomeTabDto
    // parameters requires changing this call.
    return HomeTabDto(id, tabCode, tabName, sortOrder, enabled)
  }
}
