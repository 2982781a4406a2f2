/*
 * Converts SetupCopy to and from a structure of eleven optional string elements. The descriptor's
 * element order defines indices 0 to 10, and childSerializers, deserialize and serialize all
 * follow those indices. Decoding sets one bit per element read and passes that mask, followed by
 * the eleven values in descriptor order, to the SetupCopy constructor. Encoding compares each
 * field with a fixed literal and omits it when the two match, unless the format asks for defaults
 * to be encoded.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)
package app.config2

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
object SetupCopySerializer : GeneratedSerializer<SetupCopy> {
    /**
     * Every element is flagged optional, so an input may omit any of them without a decoding
     * error. Reordering these lines changes the indices used throughout the object.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.valmetia.newime.core.data.SetupCopy", this, 11).apply {
        addElement("videoTutorial", true)
        addElement("tagline", true)
        addElement("heroTitle", true)
        addElement("enableAction", true)
        addElement("enabledState", true)
        addElement("switchAction", true)
        addElement("selectedState", true)
        addElement("completeDescription", true)
        addElement("enableWarningTitle", true)
        addElement("enableWarningConfirm", true)
        addElement("tutorialVideoUrl", true)
    }

    /**
     * One string serializer per element, in the same order as the descriptor.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        String.serializer(), String.serializer(), String.serializer(), String.serializer(),
        String.serializer(), String.serializer(), String.serializer(), String.serializer(),
        String.serializer(), String.serializer(), String.serializer()
    )

    @Suppress("NAME_SHADOWING")
    override fun deserialize(decoder: Decoder): SetupCopy {
        val descriptor = descriptor
        val c = decoder.beginStructure(descriptor)
        var videoTutorial = ""
        var tagline = ""
        var heroTitle = ""
        var enableAction = ""
        var enabledState = ""
        var switchAction = ""
        var selectedState = ""
        var completeDescription = ""
        var enableWarningTitle = ""
        var enableWarningConfirm = ""
        var tutorialVideoUrl = ""
        // Element i sets bit 1 shl i. For example, an input carrying heroTitle (index 2) and
        // tutorialVideoUrl (index 10) ends with seen = 4 or 1024 = 1028.
        var seen = 0
        // Formats that guarantee all elements in descriptor order are read straight through.
        // Because every element is present, all eleven low bits are set, giving 0x7FF.
        if (c.decodeSequentially()) {
            videoTutorial = c.decodeStringElement(descriptor, 0)
            tagline = c.decodeStringElement(descriptor, 1)
            heroTitle = c.decodeStringElement(descriptor, 2)
            enableAction = c.decodeStringElement(descriptor, 3)
            enabledState = c.decodeStringElement(descriptor, 4)
            switchAction = c.decodeStringElement(descriptor, 5)
            selectedState = c.decodeStringElement(descriptor, 6)
            completeDescription = c.decodeStringElement(descriptor, 7)
            enableWarningTitle = c.decodeStringElement(descriptor, 8)
            enableWarningConfirm = c.decodeStringElement(descriptor, 9)
            tutorialVideoUrl = c.decodeStringElement(descriptor, 10)
            seen = 0x7FF
        } else {
            var continueLoop = true
            while (continueLoop) {
                // Elements may arrive in any order and any subset. The -1 result ends the loop,
                // and an unrecognised index throws UnknownFieldException.
                when (val index = c.decodeElementIndex(descriptor)) {
                    -1 -> continueLoop = false
                    0 -> { videoTutorial = c.decodeStringElement(descriptor, 0); seen = seen or 1 }
                    1 -> { tagline = c.decodeStringElement(descriptor, 1); seen = seen or 2 }
                    2 -> { heroTitle = c.decodeStringElement(descriptor, 2); seen = seen or 4 }
                    3 -> { enableAction = c.decodeStringElement(descriptor, 3); seen = seen or 8 }
                    4 -> { enabledState = c.decodeStringElement(descriptor, 4); seen = seen or 16 }
                    5 -> { switchAction = c.decodeStringElement(descriptor, 5); seen = seen or 32 }
                    6 -> { selectedState = c.decodeStringElement(descriptor, 6); seen = seen or 64 }
                    7 -> { completeDescription = c.decodeStringElement(descriptor, 7); seen = seen or 128 }
                    8 -> { enableWarningTitle = c.decodeStringElement(descriptor, 8); seen = seen or 256 }
                    9 -> { enableWarningConfirm = c.decodeStringElement(descriptor, 9); seen = seen or 512 }
                    10 -> { tutorialVideoUrl = c.decodeStringElement(descriptor, 10); seen = seen or 1024 }
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        // Ends the structure begun above, keeping the decoder's begin/end calls paired.
        c.endStructure(descriptor)
        // The mask comes first, and the values follow in index order.
        return SetupCopy(seen, videoTutorial, tagline, heroTitle, enableAction, enabledState, switchAction, selectedState, completeDescription, enableWarningTitle, enableWarningConfirm, tutorialVideoUrl)
    }

    override fun serialize(encoder: Encoder, value: SetupCopy) {
        val descriptor = descriptor
        val c = encoder.beginStructure(descriptor)
        // Each of the first ten fields is compared with its own non-empty literal. When the field
        // equals that literal, it is skipped unless shouldEncodeElementDefault returns true.
        if (c.shouldEncodeElementDefault(descriptor, 0) || value.videoTutorial != "视频教程") c.encodeStringElement(descriptor, 0, value.videoTutorial)
        if (c.shouldEncodeElementDefault(descriptor, 1) || value.tagline != "勇敢开口，自在去爱") c.encodeStringElement(descriptor, 1, value.tagline)
        if (c.shouldEncodeElementDefault(descriptor, 2) || value.heroTitle != "快写输入法") c.encodeStringElement(descriptor, 2, value.heroTitle)
        if (c.shouldEncodeElementDefault(descriptor, 3) || value.enableAction != "第一步 启用快写输入法") c.encodeStringElement(descriptor, 3, value.enableAction)
        if (c.shouldEncodeElementDefault(descriptor, 4) || value.enabledState != "第一步  快写输入法已启用  ✓") c.encodeStringElement(descriptor, 4, value.enabledState)
        if (c.shouldEncodeElementDefault(descriptor, 5) || value.switchAction != "第二步 切换到快写输入法") c.encodeStringElement(descriptor, 5, value.switchAction)
        if (c.shouldEncodeElementDefault(descriptor, 6) || value.selectedState != "第二步  已切换到快写输入法  ✓") c.encodeStringElement(descriptor, 6, value.selectedState)
        if (c.shouldEncodeElementDefault(descriptor, 7) || value.completeDescription != "只需2步，您的手机键盘就可以开口说话") c.encodeStringElement(descriptor, 7, value.completeDescription)
        if (c.shouldEncodeElementDefault(descriptor, 8) || value.enableWarningTitle != "温馨提示") c.encodeStringElement(descriptor, 8, value.enableWarningTitle)
        if (c.shouldEncodeElementDefault(descriptor, 9) || value.enableWarningConfirm != "确定") c.encodeStringElement(descriptor, 9, value.enableWarningConfirm)
        // Unlike the other fields, tutorialVideoUrl is compared with the empty string, so it is
        // written only when non-empty or when defaults are requested.
        if (c.shouldEncodeElementDefault(descriptor, 10) || value.tutorialVideoUrl != "") c.encodeStringElement(descriptor, 10, value.tutorialVideoUrl)
        c.endStructure(descriptor)
    }
}
