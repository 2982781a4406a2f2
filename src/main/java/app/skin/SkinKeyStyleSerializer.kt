/*
 * Converts SkinKeyStyle to and from any kotlinx.serialization format by hand, using a descriptor
 * of eleven elements in which every one is required. Decoding either reads all eleven in
 * declaration order, or loops over the indices the format reports and sets one bit per element in
 * an eleven-bit mask. After decoding, any clear bit is turned into a MissingFieldException that
 * lists every absent element by name, not just the first. Encoding writes all eleven values in
 * index order without consulting defaults, because the class has none. SkinKeyStylesSerializer
 * reuses this serializer and its descriptor for each of its three nested styles.
 */
package app.skin

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.MissingFieldException
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure
import kotlinx.serialization.internal.GeneratedSerializer

@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
object SkinKeyStyleSerializer : GeneratedSerializer<SkinKeyStyle> {
    /**
     * The element order here defines the indices 0 to 10 that the decode switch, the bit positions
     * and the encode order all rely on.
     */
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("com.valmetia.newime.core.skin.SkinKeyStyle") {
        element("backgroundColor", String.serializer().descriptor, isOptional = false)
        element("backgroundOpacity", Float.serializer().descriptor, isOptional = false)
        element("textColor", String.serializer().descriptor, isOptional = false)
        element("radiusDp", Float.serializer().descriptor, isOptional = false)
        element("borderColor", String.serializer().descriptor, isOptional = false)
        element("borderWidthDp", Float.serializer().descriptor, isOptional = false)
        element("shadowColor", String.serializer().descriptor, isOptional = false)
        element("shadowOpacity", Float.serializer().descriptor, isOptional = false)
        element("shadowElevationDp", Float.serializer().descriptor, isOptional = false)
        element("pressedOverlayColor", String.serializer().descriptor, isOptional = false)
        element("pressedOverlayOpacity", Float.serializer().descriptor, isOptional = false)
    }

    /**
     * The entries alternate between String and Float exactly as the descriptor does; note that
     * indices 7 and 8 are both Float.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(String.serializer(), Float.serializer(), String.serializer(), Float.serializer(), String.serializer(), Float.serializer(), String.serializer(), Float.serializer(), Float.serializer(), String.serializer(), Float.serializer())
    override fun deserialize(decoder: Decoder): SkinKeyStyle = decoder.decodeStructure(descriptor) {
        // These placeholders are never used to build a style, because any element left unread
        // fails the mask check below.
        var backgroundColor: String = ""
        var backgroundOpacity: Float = 0.0f
        var textColor: String = ""
        var radiusDp: Float = 0.0f
        var borderColor: String = ""
        var borderWidthDp: Float = 0.0f
        var shadowColor: String = ""
        var shadowOpacity: Float = 0.0f
        var shadowElevationDp: Float = 0.0f
        var pressedOverlayColor: String = ""
        var pressedOverlayOpacity: Float = 0.0f
        // One bit per element that was read; all eleven are required
        var seen = 0
        // A sequential decoder guarantees that every element arrives in order, so the mask is set
        // directly to 2047 (0x7FF, bits 0 to 10).
        if (decodeSequentially()) {
            backgroundColor = decodeStringElement(descriptor, 0)
            backgroundOpacity = decodeFloatElement(descriptor, 1)
            textColor = decodeStringElement(descriptor, 2)
            radiusDp = decodeFloatElement(descriptor, 3)
            borderColor = decodeStringElement(descriptor, 4)
            borderWidthDp = decodeFloatElement(descriptor, 5)
            shadowColor = decodeStringElement(descriptor, 6)
            shadowOpacity = decodeFloatElement(descriptor, 7)
            shadowElevationDp = decodeFloatElement(descriptor, 8)
            pressedOverlayColor = decodeStringElement(descriptor, 9)
            pressedOverlayOpacity = decodeFloatElement(descriptor, 10)
            seen = 2047
        } else {
            // Each branch sets bit i for element i, which lets the missing-field list be rebuilt
            // from bit positions alone; a duplicate index overwrites the earlier value.
            while (true) {
                when (val i = decodeElementIndex(descriptor)) {
                    0 -> {
                        backgroundColor = decodeStringElement(descriptor, 0)
                        seen = seen or 1
                    }
                    1 -> {
                        backgroundOpacity = decodeFloatElement(descriptor, 1)
                        seen = seen or 2
                    }
                    2 -> {
                        textColor = decodeStringElement(descriptor, 2)
                        seen = seen or 4
                    }
                    3 -> {
                        radiusDp = decodeFloatElement(descriptor, 3)
                        seen = seen or 8
                    }
                    4 -> {
                        borderColor = decodeStringElement(descriptor, 4)
                        seen = seen or 0x10
                    }
                    5 -> {
                        borderWidthDp = decodeFloatElement(descriptor, 5)
                        seen = seen or 0x20
                    }
                    6 -> {
                        shadowColor = decodeStringElement(descriptor, 6)
                        seen = seen or 0x40
                    }
                    7 -> {
                        shadowOpacity = decodeFloatElement(descriptor, 7)
                        seen = seen or 0x80
                    }
                    8 -> {
                        shadowElevationDp = decodeFloatElement(descriptor, 8)
                        seen = seen or 0x100
                    }
                    9 -> {
                        pressedOverlayColor = decodeStringElement(descriptor, 9)
                        seen = seen or 0x200
                    }
                    10 -> {
                        pressedOverlayOpacity = decodeFloatElement(descriptor, 10)
                        seen = seen or 0x400
                    }
                    // An index outside 0 to 10 throws instead of being ignored.
                    CompositeDecoder.DECODE_DONE -> break
                    else -> throw SerializationException("An unknown field for index $i")
                }
            }
        }
        // Any clear bit fails: if borderWidthDp (0x20) and shadowElevationDp (0x100) are absent,
        // seen is 2047 - 32 - 256 = 1759, and filtering bits 0 to 10 yields those two names.
        if (seen != 2047) {
            throw MissingFieldException(
                (0 until 11).filter { (seen and (1 shl it)) == 0 }.map { descriptor.getElementName(it) },
                descriptor.serialName,
            )
        }
        SkinKeyStyle(
            backgroundColor = backgroundColor,
            backgroundOpacity = backgroundOpacity,
            textColor = textColor,
            radiusDp = radiusDp,
            borderColor = borderColor,
            borderWidthDp = borderWidthDp,
            shadowColor = shadowColor,
            shadowOpacity = shadowOpacity,
            shadowElevationDp = shadowElevationDp,
            pressedOverlayColor = pressedOverlayColor,
            pressedOverlayOpacity = pressedOverlayOpacity,
        )
    }
    /**
     * All elements are written unconditionally and in descriptor order, since none of them is
     * optional.
     */
    override fun serialize(encoder: Encoder, value: SkinKeyStyle) = encoder.encodeStructure(descriptor) {
        var index = 0
        encodeStringElement(descriptor, index++, value.backgroundColor)
        encodeFloatElement(descriptor, index++, value.backgroundOpacity)
        encodeStringElement(descriptor, index++, value.textColor)
        encodeFloatElement(descriptor, index++, value.radiusDp)
        encodeStringElement(descriptor, index++, value.borderColor)
        encodeFloatElement(descriptor, index++, value.borderWidthDp)
        encodeStringElement(descriptor, index++, value.shadowColor)
        encodeFloatElement(descriptor, index++, value.shadowOpacity)
        encodeFloatElement(descriptor, index++, value.shadowElevationDp)
        encodeStringElement(descriptor, index++, value.pressedOverlayColor)
        encodeFloatElement(descriptor, index++, value.pressedOverlayOpacity)
    }
}
