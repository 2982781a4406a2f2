/*
 * Converts SkinSurfaces to and from any kotlinx.serialization format. The descriptor lists
 * keyboard at index 0 and voice at index 1. deserialize collects both into nullable locals with a
 * two-bit mask and rejects input that lacks either one. serialize always writes both through their
 * own serializers.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
package app.skin

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.throwMissingFieldException

@OptIn(InternalSerializationApi::class)
object SkinSurfacesSerializer : GeneratedSerializer<app.skin.SkinSurfaces> {
  /**
   * Both elements are non-optional, matching the constructor, whose parameters have no defaults.
   */
  private val serialDescriptor: SerialDescriptor = run {
    val elementsCount = 2
    PluginGeneratedSerialDescriptor("com.valmetia.newime.core.skin.SkinSurfaces", this, elementsCount).apply {
      addElement("keyboard", isOptional = false)
      addElement("voice", isOptional = false)
    }
  }

  override val descriptor: SerialDescriptor
    get() = serialDescriptor

  /**
   * Order must match the descriptor indices: SkinSurfaceSerializer for 0 and
   * VoiceSkinSurfaceSerializer for 1.
   */
  override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
      SkinSurfaceSerializer,
      VoiceSkinSurfaceSerializer
  )

  override fun deserialize(decoder: Decoder): app.skin.SkinSurfaces {
    val descriptor: SerialDescriptor = descriptor
    var bitMask0 = 0
    var local0: SkinSurface? = null
    var local1: VoiceSkinSurface? = null
    val composite: CompositeDecoder = decoder.beginStructure(descriptor)
    // In sequential mode both elements are read in order and their bits are set one by one, ending
    // at 0b11 just as the loop path would.
    if (composite.decodeSequentially()) {
      bitMask0 = 0
      local0 = composite.decodeSerializableElement(descriptor, 0, SkinSurfaceSerializer, local0)
      bitMask0 = bitMask0 or 0b1
      local1 = composite.decodeSerializableElement(descriptor, 1, VoiceSkinSurfaceSerializer, local1)
      bitMask0 = bitMask0 or 0b10
    } else {
      var index = 0
      loop@ while (index != -1) {
        // Returns -1 at the end, and any index other than 0 or 1 falls through to
        // UnknownFieldException.
        index = composite.decodeElementIndex(descriptor)
        when (index) {
          -1 -> break@loop
          0 -> {
            local0 = composite.decodeSerializableElement(descriptor, 0, SkinSurfaceSerializer, local0)
            bitMask0 = bitMask0 or 0b1
          }
          1 -> {
            local1 = composite.decodeSerializableElement(descriptor, 1, VoiceSkinSurfaceSerializer, local1)
            bitMask0 = bitMask0 or 0b10
          }
          else -> throw UnknownFieldException(index)
        }
      }
    }
    composite.endStructure(descriptor)
    // Both elements are required
    if (0b11 != (bitMask0 and 0b11)) {
      // For example, input with only keyboard leaves bitMask0 at 0b01. Then 0b01 and 0b11 is 1,
      // not 3, so this throws and the descriptor names voice as missing.
      throwMissingFieldException(bitMask0, 0b11, descriptor)
    }
    return app.skin.SkinSurfaces(
      keyboard = local0!!,
      voice = local1!!
    )
  }

  /**
   * No default checks are needed because neither element is optional.
   */
  override fun serialize(encoder: Encoder, value: app.skin.SkinSurfaces) {
    val descriptor: SerialDescriptor = descriptor
    val composite: CompositeEncoder = encoder.beginStructure(descriptor)
    composite.encodeSerializableElement(descriptor, 0, SkinSurfaceSerializer, value.keyboard)
    composite.encodeSerializableElement(descriptor, 1, VoiceSkinSurfaceSerializer, value.voice)
    composite.endStructure(descriptor)
  }
}
