/*
 * Encodes and decodes ReplyPersonaGroup as a structure of two optional elements, group at index 0
 * and tags at index 1. Both serialize and deserialize address elements by these indices, so they
 * must stay in step with the descriptor order. The group element always goes through
 * ReplyPersonaGroupInfoSerializer, while tags uses the list serializer read through .value from
 * entry 1 of ReplyPersonaGroup.childSerializers. Serialize leaves out elements equal to their
 * defaults unless the encoder asks for defaults, and deserialize puts those same defaults back for
 * absent elements.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)
package app.remote

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer

@OptIn(InternalSerializationApi::class)
internal object ReplyPersonaGroupSerializer : GeneratedSerializer<ReplyPersonaGroup> {
  override val descriptor: SerialDescriptor = buildClassSerialDescriptor("com.valmetia.newime.core.data.remote.ReplyPersonaGroup") {
    element("group", ReplyPersonaGroupInfoSerializer.descriptor, isOptional = true)
    element<List<ReplyPersona>>("tags", isOptional = true)
  }

  override fun childSerializers(): Array<KSerializer<*>> {
    val cachedSerializers = ReplyPersonaGroup.childSerializers
    // Index 0 is built from ReplyPersonaGroupInfoSerializer here, not from the cached array, so
    // only entry 1 of the cached array is read.
    return arrayOf(ReplyPersonaGroupInfoSerializer, cachedSerializers[1].value)
  }

  override fun serialize(encoder: Encoder, value: ReplyPersonaGroup): Unit {
    val structDesc = descriptor
    val structEnc = encoder.beginStructure(structDesc)
    val companion = ReplyPersonaGroup.Companion
    // Group is written when the encoder wants defaults or when it differs, by !=, from a freshly
    // built ReplyPersonaGroupInfo(); a group equal to that default is left out of the output.
    if (structEnc.shouldEncodeElementDefault(structDesc, 0) || value.group != ReplyPersonaGroupInfo()) structEnc.encodeSerializableElement(structDesc, 0, ReplyPersonaGroupInfoSerializer, value.group)
    // Tags are skipped when they equal an empty list, so a group with no tags encodes as just the
    // group element unless defaults are requested.
    if (structEnc.shouldEncodeElementDefault(structDesc, 1) || value.tags != emptyList<ReplyPersona>()) structEnc.encodeSerializableElement(structDesc, 1, ReplyPersonaGroup.childSerializers[1].value as SerializationStrategy<List<ReplyPersona>>, value.tags)
    structEnc.endStructure(structDesc)
  }

  override fun deserialize(decoder: Decoder): app.remote.ReplyPersonaGroup {
    val structDesc = descriptor
    val structDec = decoder.beginStructure(structDesc)
    val cachedSerializers = ReplyPersonaGroup.childSerializers
    var group: ReplyPersonaGroupInfo? = null
    var tags: List<ReplyPersona>? = null
    // In sequential mode the format promises both elements in descriptor order, so each is read
    // once with null as the previous value.
    if (structDec.decodeSequentially()) {
      group = structDec.decodeSerializableElement(structDesc, 0, ReplyPersonaGroupInfoSerializer, null)
      tags = structDec.decodeSerializableElement(structDesc, 1, cachedSerializers[1].value as DeserializationStrategy<List<ReplyPersona>>, null)
    } else {
      var flag = true
      var current = 0
      while (flag) {
        when (structDec.decodeElementIndex(structDesc).also { current = it }) {
          // The value decoded so far is passed back in, so a repeated index hands the decoder the
          // earlier result rather than null.
          0 -> group = structDec.decodeSerializableElement(structDesc, 0, ReplyPersonaGroupInfoSerializer, group)
          1 -> tags = structDec.decodeSerializableElement(structDesc, 1, cachedSerializers[1].value as DeserializationStrategy<List<ReplyPersona>>, tags)
          -1 -> flag = false
          else -> throw UnknownFieldException(current)
        }
      }
    }
    structDec.endStructure(structDesc)
    // A null here means the element never arrived; for example input holding only tags yields
    // group ReplyPersonaGroupInfo(), and input with neither yields an empty tag list.
    return ReplyPersonaGroup(group ?: ReplyPersonaGroupInfo(), tags ?: emptyList())
  }
}
