/*
 * Converts AppAnnouncementConfig to and from any kotlinx.serialization format through the
 * GeneratedSerializer interface. The descriptor fixes four optional elements at indices 0 to 3,
 * and childSerializers, deserialize and serialize all address elements by those same indices, so
 * reordering one place without the others mixes up fields. Decoding collects each element into a
 * nullable local, records it in a bit mask, then passes both mask and values to the constructor.
 * Encoding writes an element only when it differs from its default or the format asks for
 * defaults.
 */
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)
// PluginGeneratedSerialDescriptor and UnknownFieldException are internal to kotlinx.serialization
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.config2

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(InternalSerializationApi::class)
public object AppAnnouncementConfigSerializer : GeneratedSerializer<AppAnnouncementConfig> {
    /**
     * All four elements are optional, so input lacking any of them still decodes; the order of the
     * addElement calls defines the indices used below.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.valmetia.newime.core.data.AppAnnouncementConfig", this, 4).apply {
        addElement("global", true)
        addElement("pages", true)
        addElement("surfaces", true)
        addElement("events", true)
    }

    /**
     * Index 0 uses AppAnnouncementGlobalSerializer directly, while 1 to 3 read the lazily created
     * entries of AppAnnouncementConfig.childSerializers, the same entries deserialize and
     * serialize use.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        AppAnnouncementGlobalSerializer,
        AppAnnouncementConfig.childSerializers[1].value,
        AppAnnouncementConfig.childSerializers[2].value,
        AppAnnouncementConfig.childSerializers[3].value
    )

    override fun deserialize(decoder: Decoder): AppAnnouncementConfig {
        val descriptor = descriptor
        val structure = decoder.beginStructure(descriptor)
        val serializers = AppAnnouncementConfig.childSerializers

        var localVar_global: AppAnnouncementGlobal? = null
        var localVar_pages: Map<String, AppAnnouncement>? = null
        var localVar_surfaces: Map<String, AppAnnouncement>? = null
        var localVar_events: Map<String, List<AppAnnouncement>>? = null

        // Bit i is set once element i has been read; for input holding only pages and events the
        // mask ends as 0b00010 or 0b01000 = 0b01010, which is 10.
        var bitMask = 0

        // Formats that return true promise every element in index order, so all four are read once
        // and the mask is set to 0b01111 (15) in one step.
        if (structure.decodeSequentially()) {
            localVar_global = structure.decodeSerializableElement(descriptor, 0, AppAnnouncementGlobalSerializer) as AppAnnouncementGlobal?
            localVar_pages = structure.decodeSerializableElement(descriptor, 1, serializers[1].value) as Map<String, AppAnnouncement>?
            localVar_surfaces = structure.decodeSerializableElement(descriptor, 2, serializers[2].value) as Map<String, AppAnnouncement>?
            localVar_events = structure.decodeSerializableElement(descriptor, 3, serializers[3].value) as Map<String, List<AppAnnouncement>>?
            bitMask = 0b01111
        } else {
            while (true) {
                val index = structure.decodeElementIndex(descriptor)
                when (index) {
                    CompositeDecoder.DECODE_DONE -> break // 使用 break 退出循环
                    // The earlier value is passed as previousValue, so a key repeated in the input
                    // is resolved by the decoder's update rules.
                    0 -> { localVar_global = structure.decodeSerializableElement(descriptor, 0, AppAnnouncementGlobalSerializer, localVar_global); bitMask = bitMask or 0b00001 }
                    1 -> { localVar_pages = structure.decodeSerializableElement(descriptor, 1, serializers[1].value, localVar_pages) as Map<String, AppAnnouncement>?; bitMask = bitMask or 0b00010 }
                    2 -> { localVar_surfaces = structure.decodeSerializableElement(descriptor, 2, serializers[2].value, localVar_surfaces) as Map<String, AppAnnouncement>?; bitMask = bitMask or 0b00100 }
                    3 -> { localVar_events = structure.decodeSerializableElement(descriptor, 3, serializers[3].value, localVar_events) as Map<String, List<AppAnnouncement>>?; bitMask = bitMask or 0b01000 }
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        // endStructure must follow the last element so the decoder leaves the object; returning
        // without it would leave the input positioned inside it.
        structure.endStructure(descriptor)

        return AppAnnouncementConfig(
            bitMask,
            localVar_global,
            localVar_pages,
            localVar_surfaces,
            localVar_events,
        )
    }

    override fun serialize(encoder: Encoder, value: AppAnnouncementConfig) {
        val descriptor = descriptor
        val structure = encoder.beginStructure(descriptor)
        // global is skipped when it equals a freshly built AppAnnouncementGlobal(), unless the
        // format asks to encode defaults, as Json does only with encodeDefaults = true.
        if (structure.shouldEncodeElementDefault(descriptor, 0) || value.global != AppAnnouncementGlobal()) structure.encodeSerializableElement(descriptor, 0, AppAnnouncementGlobalSerializer, value.global)
        // Map equality is by content, so any empty map, whatever its class, counts as the default
        // and is left out.
        val defaultMap = emptyMap<String, AppAnnouncement>()
        if (structure.shouldEncodeElementDefault(descriptor, 1) || value.pages != defaultMap) structure.encodeSerializableElement(descriptor, 1, AppAnnouncementConfig.childSerializers[1].value as SerializationStrategy<Map<String, AppAnnouncement>>, value.pages)
        if (structure.shouldEncodeElementDefault(descriptor, 2) || value.surfaces != defaultMap) structure.encodeSerializableElement(descriptor, 2, AppAnnouncementConfig.childSerializers[2].value as SerializationStrategy<Map<String, AppAnnouncement>>, value.surfaces)
        val defaultEventsMap = emptyMap<String, List<AppAnnouncement>>()
        if (structure.shouldEncodeElementDefault(descriptor, 3) || value.events != defaultEventsMap) structure.encodeSerializableElement(descriptor, 3, AppAnnouncementConfig.childSerializers[3].value as SerializationStrategy<Map<String, List<AppAnnouncement>>>, value.events)
        structure.endStructure(descriptor)
    }


}
