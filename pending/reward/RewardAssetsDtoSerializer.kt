/*
 * Converts RewardAssetsDto to and from any kotlinx.serialization format as a flat structure of ten
 * nullable elements. The descriptor fixes each element's name and index, and childSerializers
 * lists the matching serializers in the same index order. Serialize and deserialize both address
 * elements by those indices. Encoding writes an element only when it is non-null or the format
 * asks for defaults. Decoding fills ten local variables, leaves any absent element null, and then
 * builds the DTO in one constructor call. Adding, removing or reordering a property means updating
 * the descriptor, childSerializers and both methods together so their indices stay aligned.
 */
package reward

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

/**
 * The opt-in is needed because GeneratedSerializer and PluginGeneratedSerialDescriptor are
 * internal API, and calls such as decodeSequentially and shouldEncodeElementDefault are
 * experimental.
 */
@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
object RewardAssetsDtoSerializer : GeneratedSerializer<RewardAssetsDto> {
    /**
     * The element count of 10 passed here must match the number of addElement calls below. The
     * serial name string is what formats and error messages report for this type.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.valmetia.newime.core.data.reward.RewardAssetsDto", this, 10).apply {
            // Passing true marks every element optional. Since deserialize also has no
            // missing-field check, an input with none of these keys still yields a DTO whose
            // properties are all null.
            addElement("userUid", true)
            addElement("userType", true)
            addElement("phone", true)
            addElement("vip", true)
            addElement("membershipType", true)
            addElement("vipExpireTime", true)
            addElement("businessDate", true)
            addElement("assetVersion", true)
            addElement("entitlementVersion", true)
            addElement("asOf", true)
        }

    /**
     * Entry i is the serializer for element i. vip uses Boolean and the two version elements use
     * Long, matching the serializers that serialize and deserialize pass for the same indices.
     */
    override fun childSerializers() = arrayOf<KSerializer<*>>(
        String.serializer().nullable,
        String.serializer().nullable,
        String.serializer().nullable,
        Boolean.serializer().nullable,
        String.serializer().nullable,
        String.serializer().nullable,
        String.serializer().nullable,
        Long.serializer().nullable,
        Long.serializer().nullable,
        String.serializer().nullable
    )

    /**
     * Each element is written by index in declaration order inside one structure, so formats that
     * rely on position see the order the descriptor declares.
     */
    override fun serialize(encoder: Encoder, value: RewardAssetsDto) {
        encoder.encodeStructure(descriptor) {
            // A null property is skipped unless the format is configured to encode default values.
            // For example, with userUid null and defaults off, the output has no userUid key at
            // all rather than an explicit null.
            if (shouldEncodeElementDefault(descriptor, 0) || value.userUid != null) {
                encodeNullableSerializableElement(descriptor, 0, String.serializer(), value.userUid)
            }
            if (shouldEncodeElementDefault(descriptor, 1) || value.userType != null) {
                encodeNullableSerializableElement(descriptor, 1, String.serializer(), value.userType)
            }
            if (shouldEncodeElementDefault(descriptor, 2) || value.phone != null) {
                encodeNullableSerializableElement(descriptor, 2, String.serializer(), value.phone)
            }
            if (shouldEncodeElementDefault(descriptor, 3) || value.vip != null) {
                encodeNullableSerializableElement(descriptor, 3, Boolean.serializer(), value.vip)
            }
            if (shouldEncodeElementDefault(descriptor, 4) || value.membershipType != null) {
                encodeNullableSerializableElement(descriptor, 4, String.serializer(), value.membershipType)
            }
            if (shouldEncodeElementDefault(descriptor, 5) || value.vipExpireTime != null) {
                encodeNullableSerializableElement(descriptor, 5, String.serializer(), value.vipExpireTime)
            }
            if (shouldEncodeElementDefault(descriptor, 6) || value.businessDate != null) {
                encodeNullableSerializableElement(descriptor, 6, String.serializer(), value.businessDate)
            }
            if (shouldEncodeElementDefault(descriptor, 7) || value.assetVersion != null) {
                encodeNullableSerializableElement(descriptor, 7, Long.serializer(), value.assetVersion)
            }
            if (shouldEncodeElementDefault(descriptor, 8) || value.entitlementVersion != null) {
                encodeNullableSerializableElement(descriptor, 8, Long.serializer(), value.entitlementVersion)
            }
            if (shouldEncodeElementDefault(descriptor, 9) || value.asOf != null) {
                encodeNullableSerializableElement(descriptor, 9, String.serializer(), value.asOf)
            }
        }
    }

    /**
     * Reads one structure and returns a DTO in which every element missing from the input stays
     * null.
     */
    override fun deserialize(decoder: Decoder): RewardAssetsDto {
        return decoder.decodeStructure(descriptor) {
            // Each local starts at null, which also serves as the value for any element the input
            // omits.
            var userUid: String? = null
            var userType: String? = null
            var phone: String? = null
            var vip: Boolean? = null
            var membershipType: String? = null
            var vipExpireTime: String? = null
            var businessDate: String? = null
            var assetVersion: Long? = null
            var entitlementVersion: Long? = null
            var asOf: String? = null
            var mask: Int = 0
            // A format that answers true promises all ten elements in descriptor order, so each
            // element is read once by index without looking up keys.
            if (decodeSequentially()) {
                userUid = decodeNullableSerializableElement(descriptor, 0, String.serializer(), null)
                userType = decodeNullableSerializableElement(descriptor, 1, String.serializer(), null)
                phone = decodeNullableSerializableElement(descriptor, 2, String.serializer(), null)
                vip = decodeNullableSerializableElement(descriptor, 3, Boolean.serializer(), null)
                membershipType = decodeNullableSerializableElement(descriptor, 4, String.serializer(), null)
                vipExpireTime = decodeNullableSerializableElement(descriptor, 5, String.serializer(), null)
                businessDate = decodeNullableSerializableElement(descriptor, 6, String.serializer(), null)
                assetVersion = decodeNullableSerializableElement(descriptor, 7, Long.serializer(), null)
                entitlementVersion = decodeNullableSerializableElement(descriptor, 8, Long.serializer(), null)
                asOf = decodeNullableSerializableElement(descriptor, 9, String.serializer(), null)
                mask = 1023
            } else {
                // Other formats report elements one at a time in input order until DECODE_DONE, so
                // keys may arrive in any order or not at all.
                while (true) {
                    // Any index outside 0 to 9 that the format returns raises
                    // UnknownFieldException.
                    when (val index = decodeElementIndex(descriptor)) {
                        CompositeDecoder.DECODE_DONE -> break
                        0 -> {
                            // The current value is passed as the previous value. For a plain
                            // nullable string this has no merging effect, so if a key repeats, the
                            // later occurrence replaces the earlier one.
                            userUid = decodeNullableSerializableElement(descriptor, 0, String.serializer(), userUid)
                            mask = mask or 0x1
                        }
                        1 -> {
                            userType = decodeNullableSerializableElement(descriptor, 1, String.serializer(), userType)
                            mask = mask or 0x2
                        }
                        2 -> {
                            phone = decodeNullableSerializableElement(descriptor, 2, String.serializer(), phone)
                            mask = mask or 0x4
                        }
                        3 -> {
                            vip = decodeNullableSerializableElement(descriptor, 3, Boolean.serializer(), vip)
                            mask = mask or 0x8
                        }
                        4 -> {
                            membershipType = decodeNullableSerializableElement(descriptor, 4, String.serializer(), membershipType)
                            mask = mask or 0x10
                        }
                        5 -> {
                            vipExpireTime = decodeNullableSerializableElement(descriptor, 5, String.serializer(), vipExpireTime)
                            mask = mask or 0x20
                        }
                        6 -> {
                            businessDate = decodeNullableSerializableElement(descriptor, 6, String.serializer(), businessDate)
                            mask = mask or 0x40
                        }
                        7 -> {
                            assetVersion = decodeNullableSerializableElement(descriptor, 7, Long.serializer(), assetVersion)
                            mask = mask or 0x80
                        }
                        8 -> {
                            entitlementVersion = decodeNullableSerializableElement(descriptor, 8, Long.serializer(), entitlementVersion)
                            mask = mask or 0x100
                        }
                        9 -> {
                            asOf = decodeNullableSerializableElement(descriptor, 9, String.serializer(), asOf)
                            mask = mask or 0x200
                        }
                        else -> throw UnknownFieldException(index)
                    }
                }
            }
            // Every constructor argument is nullable, so the DTO is built without checking which
            // elements actually arrived.
            RewardAssetsDto(
                userUid = userUid,
                userType = userType,
                phone = phone,
                vip = vip,
                membershipType = membershipType,
                vipExpireTime = vipExpireTime,
                businessDate = businessDate,
                assetVersion = assetVersion,
                entitlementVersion = entitlementVersion,
                asOf = asOf
            )
        }
    }
}
