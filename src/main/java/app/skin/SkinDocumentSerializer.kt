/*
 * Converts SkinDocument to and from any kotlinx.serialization format with hand-written element
 * handling. A twelve-element descriptor names the fields in constructor order. deserialize
 * collects each element into a nullable local, marks it in a bit mask, rejects input that lacks a
 * required element and fills absent optional ones with defaults. serialize always writes the
 * required elements and writes an optional one only when it differs from its default or the format
 * asks for defaults. Map serializers come from SkinDocument.lazySerializers by index, so the
 * descriptor, childSerializers, that array and the constructor must keep one order.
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
object SkinDocumentSerializer : GeneratedSerializer<app.skin.SkinDocument> {
  /**
   * Built once when the object is initialised. Each addElement call takes the next index, so this
   * order must match the constructor, childSerializers and SkinDocument.lazySerializers.
   * isOptional is true exactly for the parameters that have defaults.
   */
  private val serialDescriptor: SerialDescriptor = run {
    val elementsCount = 12
    PluginGeneratedSerialDescriptor("com.valmetia.newime.core.skin.SkinDocument", this, elementsCount).apply {
      addElement("surfaces", isOptional = false)
      addElement("typography", isOptional = false)
      addElement("keyStyles", isOptional = false)
      addElement("roleOverrides", isOptional = true)
      addElement("candidateIcons", isOptional = true)
      addElement("operationControls", isOptional = true)
      addElement("voicePanel", isOptional = true)
      addElement("feedback", isOptional = true)
      addElement("keyOverrides", isOptional = true)
      addElement("keyVisualOverrides", isOptional = true)
      addElement("layout", isOptional = false)
      addElement("keyFontSizePercents", isOptional = true)
    }
  }

  override val descriptor: SerialDescriptor
    get() = serialDescriptor

  /**
   * Entries follow descriptor indices. The null slots of lazySerializers are the six elements that
   * have their own serializer objects, which is why only slots 3, 4, 5, 8, 9 and 11 are
   * dereferenced.
   */
  override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
      SkinSurfacesSerializer,
      SkinTypographySerializer,
      SkinKeyStylesSerializer,
      SkinDocument.lazySerializers[3]!!.value,
      SkinDocument.lazySerializers[4]!!.value,
      SkinDocument.lazySerializers[5]!!.value,
      SkinVoicePanelSerializer,
      SkinFeedbackSerializer,
      SkinDocument.lazySerializers[8]!!.value,
      SkinDocument.lazySerializers[9]!!.value,
      SkinLayoutSerializer,
      SkinDocument.lazySerializers[11]!!.value
  )

  /**
   * Reads elements into nullable locals and records each one read in bitMask0. It then checks the
   * required bits and builds the document, using defaults for optional elements whose bit is
   * clear.
   */
  @Suppress("UNCHECKED_CAST")
  override fun deserialize(decoder: Decoder): app.skin.SkinDocument {
    val descriptor: SerialDescriptor = descriptor
    // Bit n is set once element n is read, and all twelve elements fit in one Int.
    var bitMask0 = 0
    var local0: SkinSurfaces? = null
    var local1: SkinTypography? = null
    var local2: SkinKeyStyles? = null
    var local3: Map<String, SkinRoleOverride>? = null
    var local4: Map<String, SkinCandidateIconOverride>? = null
    var local5: Map<String, SkinOperationControl>? = null
    var local6: SkinVoicePanel? = null
    var local7: SkinFeedback? = null
    var local8: Map<String, SkinKeyStyle>? = null
    var local9: Map<String, SkinKeyVisualOverride>? = null
    var local10: SkinLayout? = null
    var local11: Map<String, Int>? = null
    // Every path below must reach endStructure on this decoder before the result is built.
    val composite: CompositeDecoder = decoder.beginStructure(descriptor)
    if (composite.decodeSequentially()) {
      // A format that decodes sequentially supplies every element in descriptor order, so all
      // twelve bits are set at once: 4095 is 0b111111111111.
      bitMask0 = 4095
      local0 = composite.decodeSerializableElement(descriptor, 0, SkinSurfacesSerializer, local0)
      local1 = composite.decodeSerializableElement(descriptor, 1, SkinTypographySerializer, local1)
      local2 = composite.decodeSerializableElement(descriptor, 2, SkinKeyStylesSerializer, local2)
      // The unchecked cast is needed because lazySerializers holds KSerializer<*>. Slot 3 is built
      // for exactly this map type.
      local3 = composite.decodeSerializableElement(descriptor, 3,
          SkinDocument.lazySerializers[3]!!.value as KSerializer<Map<String, SkinRoleOverride>>, local3)
      local4 = composite.decodeSerializableElement(descriptor, 4,
          SkinDocument.lazySerializers[4]!!.value as KSerializer<Map<String, SkinCandidateIconOverride>>, local4)
      local5 = composite.decodeSerializableElement(descriptor, 5,
          SkinDocument.lazySerializers[5]!!.value as KSerializer<Map<String, SkinOperationControl>>, local5)
      local6 = composite.decodeSerializableElement(descriptor, 6, SkinVoicePanelSerializer, local6)
      local7 = composite.decodeSerializableElement(descriptor, 7, SkinFeedbackSerializer, local7)
      local8 = composite.decodeSerializableElement(descriptor, 8,
          SkinDocument.lazySerializers[8]!!.value as KSerializer<Map<String, SkinKeyStyle>>, local8)
      local9 = composite.decodeSerializableElement(descriptor, 9,
          SkinDocument.lazySerializers[9]!!.value as KSerializer<Map<String, SkinKeyVisualOverride>>, local9)
      local10 = composite.decodeSerializableElement(descriptor, 10, SkinLayoutSerializer, local10)
      local11 = composite.decodeSerializableElement(descriptor, 11,
          SkinDocument.lazySerializers[11]!!.value as KSerializer<Map<String, Int>>, local11)
    } else {
      var index = 0
      // decodeElementIndex returns elements in whatever order the input holds them, and returns -1
      // when the structure is finished.
      loop@ while (index != -1) {
        // Any index outside 0 to 11 falls through to UnknownFieldException.
        index = composite.decodeElementIndex(descriptor)
        when (index) {
          -1 -> break@loop
          0 -> {
            // If an index arrives twice, the element is decoded again with the earlier value
            // passed in, and the local keeps the later result.
            local0 = composite.decodeSerializableElement(descriptor, 0, SkinSurfacesSerializer, local0)
            bitMask0 = bitMask0 or 0b1
          }
          1 -> {
            local1 = composite.decodeSerializableElement(descriptor, 1, SkinTypographySerializer, local1)
            bitMask0 = bitMask0 or 0b10
          }
          2 -> {
            local2 = composite.decodeSerializableElement(descriptor, 2, SkinKeyStylesSerializer, local2)
            bitMask0 = bitMask0 or 0b100
          }
          3 -> {
            local3 = composite.decodeSerializableElement(descriptor, 3,
                SkinDocument.lazySerializers[3]!!.value as KSerializer<Map<String, SkinRoleOverride>>, local3)
            // Index 3 sets 0b1000, which is 8. Each case sets the bit that matches its own index.
            bitMask0 = bitMask0 or 0b1000
          }
          4 -> {
            local4 = composite.decodeSerializableElement(descriptor, 4,
                SkinDocument.lazySerializers[4]!!.value as KSerializer<Map<String, SkinCandidateIconOverride>>, local4)
            bitMask0 = bitMask0 or 0b10000
          }
          5 -> {
            local5 = composite.decodeSerializableElement(descriptor, 5,
                SkinDocument.lazySerializers[5]!!.value as KSerializer<Map<String, SkinOperationControl>>, local5)
            bitMask0 = bitMask0 or 0b100000
          }
          6 -> {
            local6 = composite.decodeSerializableElement(descriptor, 6, SkinVoicePanelSerializer, local6)
            bitMask0 = bitMask0 or 0b1000000
          }
          7 -> {
            local7 = composite.decodeSerializableElement(descriptor, 7, SkinFeedbackSerializer, local7)
            bitMask0 = bitMask0 or 0b10000000
          }
          8 -> {
            local8 = composite.decodeSerializableElement(descriptor, 8,
                SkinDocument.lazySerializers[8]!!.value as KSerializer<Map<String, SkinKeyStyle>>, local8)
            bitMask0 = bitMask0 or 0b100000000
          }
          9 -> {
            local9 = composite.decodeSerializableElement(descriptor, 9,
                SkinDocument.lazySerializers[9]!!.value as KSerializer<Map<String, SkinKeyVisualOverride>>, local9)
            bitMask0 = bitMask0 or 0b1000000000
          }
          10 -> {
            local10 = composite.decodeSerializableElement(descriptor, 10, SkinLayoutSerializer, local10)
            bitMask0 = bitMask0 or 0b10000000000
          }
          11 -> {
            local11 = composite.decodeSerializableElement(descriptor, 11,
                SkinDocument.lazySerializers[11]!!.value as KSerializer<Map<String, Int>>, local11)
            bitMask0 = bitMask0 or 0b100000000000
          }
          else -> throw UnknownFieldException(index)
        }
      }
    }
    // Called before the required-field check, so a missing-field error is raised only after the
    // structure's input has been read.
    composite.endStructure(descriptor)
    // surfaces, typography, keyStyles and layout are required; absent optional elements take their defaults
    if (0b10000000111 != (bitMask0 and 0b10000000111)) {
      // 0b10000000111 is 1031, the bits of indices 0, 1, 2 and 10. For example, input with
      // surfaces, typography and keyStyles but no layout gives bitMask0 and 1031 = 7, which
      // differs from 1031, so this throws with the mask and the descriptor that name the missing
      // element.
      throwMissingFieldException(bitMask0, 0b10000000111, descriptor)
    }
    // The !! on required locals cannot fail after the check above. Optional elements are chosen by
    // their bit, not by nullness, so an element never read gets the same default the constructor
    // declares.
    return app.skin.SkinDocument(
      surfaces = local0!!,
      typography = local1!!,
      keyStyles = local2!!,
      roleOverrides = if ((bitMask0 and 0b1000) == 0) emptyMap() else local3!!,
      candidateIcons = if ((bitMask0 and 0b10000) == 0) emptyMap() else local4!!,
      operationControls = if ((bitMask0 and 0b100000) == 0) emptyMap() else local5!!,
      voicePanel = if ((bitMask0 and 0b1000000) == 0) SkinVoicePanel() else local6!!,
      feedback = if ((bitMask0 and 0b10000000) == 0) SkinFeedback() else local7!!,
      keyOverrides = if ((bitMask0 and 0b100000000) == 0) emptyMap() else local8!!,
      keyVisualOverrides = if ((bitMask0 and 0b1000000000) == 0) emptyMap() else local9!!,
      layout = local10!!,
      keyFontSizePercents = if ((bitMask0 and 0b100000000000) == 0) emptyMap() else local11!!
    )
  }

  /**
   * Writes surfaces, typography, keyStyles and layout unconditionally. Each optional element is
   * written only when the format asks for defaults or its value differs from the default, and an
   * omitted element decodes back to that same default.
   */
  @Suppress("UNCHECKED_CAST")
  override fun serialize(encoder: Encoder, value: app.skin.SkinDocument) {
    val descriptor: SerialDescriptor = descriptor
    val composite: CompositeEncoder = encoder.beginStructure(descriptor)
    composite.encodeSerializableElement(descriptor, 0, SkinSurfacesSerializer, value.surfaces)
    composite.encodeSerializableElement(descriptor, 1, SkinTypographySerializer, value.typography)
    composite.encodeSerializableElement(descriptor, 2, SkinKeyStylesSerializer, value.keyStyles)
    // shouldEncodeElementDefault lets the format force defaults to be written. Otherwise an empty
    // roleOverrides map is left out of the output.
    if (composite.shouldEncodeElementDefault(descriptor, 3) || value.roleOverrides !=
        emptyMap<String, SkinRoleOverride>()) {
      composite.encodeSerializableElement(descriptor, 3,
          SkinDocument.lazySerializers[3]!!.value as KSerializer<Map<String, SkinRoleOverride>>,
          value.roleOverrides)
    }
    // Map equality compares contents, so comparing with emptyMap<String, Nothing>() is true for
    // any empty map, whatever its declared value type.
    if (composite.shouldEncodeElementDefault(descriptor, 4) || value.candidateIcons !=
        emptyMap<String, Nothing>()) {
      composite.encodeSerializableElement(descriptor, 4,
          SkinDocument.lazySerializers[4]!!.value as KSerializer<Map<String, SkinCandidateIconOverride>>,
          value.candidateIcons)
    }
    if (composite.shouldEncodeElementDefault(descriptor, 5) || value.operationControls !=
        emptyMap<String, Nothing>()) {
      composite.encodeSerializableElement(descriptor, 5,
          SkinDocument.lazySerializers[5]!!.value as KSerializer<Map<String, SkinOperationControl>>,
          value.operationControls)
    }
    // Compared by equals with a freshly built SkinVoicePanel(), the same value the decoder and the
    // constructor use when the element is absent.
    if (composite.shouldEncodeElementDefault(descriptor, 6) || value.voicePanel !=
        SkinVoicePanel()) {
      composite.encodeSerializableElement(descriptor, 6, SkinVoicePanelSerializer, value.voicePanel)
    }
    if (composite.shouldEncodeElementDefault(descriptor, 7) || value.feedback != SkinFeedback()) {
      composite.encodeSerializableElement(descriptor, 7, SkinFeedbackSerializer, value.feedback)
    }
    if (composite.shouldEncodeElementDefault(descriptor, 8) || value.keyOverrides !=
        emptyMap<String, SkinKeyStyle>()) {
      composite.encodeSerializableElement(descriptor, 8,
          SkinDocument.lazySerializers[8]!!.value as KSerializer<Map<String, SkinKeyStyle>>,
          value.keyOverrides)
    }
    if (composite.shouldEncodeElementDefault(descriptor, 9) || value.keyVisualOverrides !=
        emptyMap<String, SkinKeyVisualOverride>()) {
      composite.encodeSerializableElement(descriptor, 9,
          SkinDocument.lazySerializers[9]!!.value as KSerializer<Map<String, SkinKeyVisualOverride>>,
          value.keyVisualOverrides)
    }
    // layout is required, so it is written at its own index among the optional elements with no
    // default check.
    composite.encodeSerializableElement(descriptor, 10, SkinLayoutSerializer, value.layout)
    if (composite.shouldEncodeElementDefault(descriptor, 11) || value.keyFontSizePercents !=
        emptyMap<String, Int>()) {
      composite.encodeSerializableElement(descriptor, 11,
          SkinDocument.lazySerializers[11]!!.value as KSerializer<Map<String, Int>>,
          value.keyFontSizePercents)
    }
    // Closes the structure opened above. The writes before it follow descriptor index order 0 to
    // 11.
    composite.endStructure(descriptor)
  }
}
