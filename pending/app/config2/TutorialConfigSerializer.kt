// Uses the serialization library's published-internal descriptor and serializers.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(InternalSerializationApi::class)

package app.config2

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer

/**
 * Serializer for TutorialConfig with element indices 0 notice, 1 banner and 2 videos. The
 * descriptor, childSerializers, deserialize and serialize all rely on that order, so a reorder
 * must change all four together.
 */
internal object TutorialConfigSerializer : GeneratedSerializer<TutorialConfig> {

    /**
     * Declares three elements and marks each optional, so a decoder accepts input that lacks any
     * of them. The name string is the serial name that formats see, and it does not depend on the
     * Kotlin package.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.valmetia.newime.core.data.TutorialConfig", this, 3).apply {
            addElement("notice", true)
            addElement("banner", true)
            addElement("videos", true)
        }

    /**
     * Returns the serializer for each element in index order. The descriptor builds its element
     * descriptors from this array, so the order must match the addElement calls. The videos
     * serializer comes from TutorialConfig's companion array, whose entry at index 2 must be
     * non-null for the !! to pass.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        val fields = TutorialConfig.childSerializers
        return arrayOf(
            StringSerializer,
            TutorialBannerSerializer,
            fields[2]!!.value as KSerializer<*>,
        )
    }

    override fun deserialize(decoder: Decoder): TutorialConfig {
        val descriptor = descriptor
        // beginStructure must come before any element is read and is paired with endStructure
        // after the loop.
        val structureDecoder: CompositeDecoder = decoder.beginStructure(descriptor)
        val fields = TutorialConfig.childSerializers
        // Null means an element has not been read yet; the fallbacks in the return statement turn
        // each missing element into its default.
        var notice: String? = null
        var banner: TutorialBanner? = null
        var videos: List<String>? = null

        run {
            var index: Int

            // In sequential mode the format promises every element in index order, so each one is
            // read exactly once and no indices are requested.
            if (structureDecoder.decodeSequentially()) {
                notice = structureDecoder.decodeStringElement(descriptor, 0)
                // The value decoded so far, null at this point, is passed as previousValue so a
                // format can merge into it.
                banner = structureDecoder.decodeSerializableElement(descriptor, 1, TutorialBannerSerializer, banner)
                videos = structureDecoder.decodeSerializableElement(
                    descriptor,
                    2,
                    fields[2]!!.value as DeserializationStrategy<List<String>>,
                    videos,
                )
            } else {
                var readAll = true
                while (readAll) {
                    // Keyed formats report elements in input order, and -1 marks the end of the
                    // object.
                    index = structureDecoder.decodeElementIndex(descriptor)
                    if (index == -1) {
                        readAll = false
                    } else {
                        // A repeated key overwrites the earlier value; the two serializable
                        // elements also receive the earlier value as previousValue.
                        when (index) {
                            0 -> {
                                notice = structureDecoder.decodeStringElement(descriptor, 0)
                            }

                            1 -> {
                                banner = structureDecoder.decodeSerializableElement(
                                    descriptor,
                                    1,
                                    TutorialBannerSerializer,
                                    banner,
                                )
                            }

                            2 -> {
                                videos = structureDecoder.decodeSerializableElement(
                                    descriptor,
                                    2,
                                    fields[2]!!.value as DeserializationStrategy<List<String>>,
                                    videos,
                                )
                            }

                            else -> {
                                // Any index other than 0, 1 or 2 aborts decoding instead of being
                                // skipped.
                                throw UnknownFieldException(index)
                            }
                        }
                    }
                }
            }
        }

        structureDecoder.endStructure(descriptor)
        // For example, input {"notice":"hi"} yields notice "hi", a default TutorialBanner() and an
        // empty video list.
        return TutorialConfig(notice ?: "", banner ?: TutorialBanner(), videos ?: emptyList())
    }

    override fun serialize(encoder: Encoder, value: TutorialConfig) {
        val descriptor = descriptor
        val structureEncoder: CompositeEncoder = encoder.beginStructure(descriptor)
        val noticeValue = value.notice
        // An element is written when the format asks for defaults or when its value differs from
        // the default. With defaults off, an empty notice is left out and "hi" is written.
        val shouldEncodeNotice = structureEncoder.shouldEncodeElementDefault(descriptor, 0)
        if (shouldEncodeNotice || noticeValue != "") {
            structureEncoder.encodeStringElement(descriptor, 0, noticeValue)
        }
        val bannerSer = TutorialBannerSerializer
        val bannerValue = value.banner
        val shouldEncodeBanner = structureEncoder.shouldEncodeElementDefault(descriptor, 1)
        // The banner is compared with a freshly built TutorialBanner(), so data-class equality
        // decides, and a banner equal to the default is skipped.
        if (shouldEncodeBanner || bannerValue != TutorialBanner()) {
            structureEncoder.encodeSerializableElement(descriptor, 1, bannerSer, bannerValue)
        }
        // The serializer is fetched before the check, so the lazy list serializer is created even
        // when videos is left out.
        val videosSer = TutorialConfig.childSerializers[2]!!.value as SerializationStrategy<List<String>>
        val videosValue = value.videos
        val shouldEncodeVideos = structureEncoder.shouldEncodeElementDefault(descriptor, 2)
        if (shouldEncodeVideos || videosValue != emptyList<String>()) {
            structureEncoder.encodeSerializableElement(descriptor, 2, videosSer, videosValue)
        }
        structureEncoder.endStructure(descriptor)
    }
}
