/*
 * Holds a complete skin as one value: three required sections and a required layout, plus optional
 * override maps and panels that fall back to empty maps or default-built objects. Its companion
 * keeps the serializers for the map elements, which SkinDocumentSerializer reads by element index.
 */
package app.skin

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlin.LazyThreadSafetyMode
import kotlin.Lazy

/**
 * Parameter order sets element indices 0 to 11 in SkinDocumentSerializer. Every parameter with a
 * default is an optional element there, while layout, at index 10, is required.
 */
@Serializable
public data class SkinDocument(
  public val surfaces: SkinSurfaces,
  public val typography: SkinTypography,
  public val keyStyles: SkinKeyStyles,
  public val roleOverrides: Map<String, SkinRoleOverride> = emptyMap(),
  public val candidateIcons: Map<String, SkinCandidateIconOverride> = emptyMap(),
  public val operationControls: Map<String, SkinOperationControl> = emptyMap(),
  public val voicePanel: SkinVoicePanel = SkinVoicePanel(),
  public val feedback: SkinFeedback = SkinFeedback(),
  public val keyOverrides: Map<String, SkinKeyStyle> = emptyMap(),
  public val keyVisualOverrides: Map<String, SkinKeyVisualOverride> = emptyMap(),
  public val layout: SkinLayout,
  public val keyFontSizePercents: Map<String, Int> = emptyMap(),
) {
  /**
   * SkinDocumentSerializer reads slots 3, 4, 5, 8, 9 and 11 with !!, so those slots must stay
   * non-null. PUBLICATION mode may build a serializer more than once when threads first read a
   * slot at the same time, but every reader gets the one published value.
   */
  public companion object {
    // Map serializers by element index; null where the element has a plain serializer
    public val lazySerializers: Array<Lazy<KSerializer<*>>?> = arrayOf(
        null,
        null,
        null,
        lazy(LazyThreadSafetyMode.PUBLICATION) { MapSerializer(String.serializer(), SkinRoleOverride.serializer()) },
        lazy(LazyThreadSafetyMode.PUBLICATION) { MapSerializer(String.serializer(), SkinCandidateIconOverride.serializer()) },
        lazy(LazyThreadSafetyMode.PUBLICATION) { MapSerializer(String.serializer(), SkinOperationControl.serializer()) },
        null,
        null,
        lazy(LazyThreadSafetyMode.PUBLICATION) { MapSerializer(String.serializer(), SkinKeyStyle.serializer()) },
        lazy(LazyThreadSafetyMode.PUBLICATION) { MapSerializer(String.serializer(), SkinKeyVisualOverride.serializer()) },
        null,
        lazy(LazyThreadSafetyMode.PUBLICATION) { MapSerializer(String.serializer(), Int.serializer()) },
    )
  }
}
