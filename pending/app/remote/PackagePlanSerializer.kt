/*
 * Converts PackagePlanDto to and from kotlinx.serialization structures with eighteen elements,
 * indexed 0 to 17 in the descriptor. childSerializers, deserialize and serialize all address
 * elements by those same indices and must agree on each element's type. Decoding reads either
 * sequentially or by keyed index, records a bit per index read in a mask, and hands the mask plus
 * all values to the DTO constructor. Encoding writes each element unless the encoder declines
 * defaults and the value equals the default hard-coded next to it.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)
package app.remote

import app.io.closeable.makeNullableDescriptor
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

public object PackagePlanSerializer :
    GeneratedSerializer<PackagePlanDto> {
    /**
     * All eighteen elements are registered as optional (true), so a format may leave out any of
     * them. Their order here defines the indices that every switch case and encode call below
     * relies on.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.valmetia.newime.core.data.remote.PackagePlanDto", this, 18)
            .apply {
                addElement("id", true)
                addElement("packageCode", true)
                addElement("planName", true)
                addElement("price", true)
                addElement("paymentType", true)
                addElement("renewPrice", true)
                addElement("originalPrice", true)
                addElement("durationUnit", true)
                addElement("durationValue", true)
                addElement("renewDurationUnit", true)
                addElement("renewDurationValue", true)
                addElement("refundRule", true)
                addElement("remark", true)
                addElement("marketingConfig", true)
                addElement("paymentConfigs", true)
                addElement("sortOrder", true)
                addElement("enabled", true)
                addElement("packageScene", true)
            }


    /**
     * The array is positional: entry n is the serializer for descriptor index n. For example,
     * index 0 is Long, index 3 is the plain Double, and index 14 (paymentConfigs) is the plain
     * String. Entries 5 to 13 and 17 use the makeNullableDescriptor results built above instead.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        val stringSerializer = String.serializer()
        val doubleSerializer = Double.serializer()
        // The makeNullableDescriptor results are used only for the elements that deserialize reads
        // with decodeNullableSerializableElement. The elements read with primitive calls keep the
        // bare serializers.
        val renewPriceSerializer = doubleSerializer.makeNullableDescriptor()
        val originalPriceSerializer = doubleSerializer.makeNullableDescriptor()
        val durationUnitSerializer = stringSerializer.makeNullableDescriptor()
        val intSerializer = Int.serializer()
        val durationValueSerializer = intSerializer.makeNullableDescriptor()
        val renewDurationUnitSerializer = stringSerializer.makeNullableDescriptor()
        val renewDurationValueSerializer = intSerializer.makeNullableDescriptor()
        val refundRuleSerializer = stringSerializer.makeNullableDescriptor()
        val remarkSerializer = stringSerializer.makeNullableDescriptor()
        val marketingConfigSerializer = stringSerializer.makeNullableDescriptor()
        val booleanSerializer = Boolean.serializer()
        val packageSceneSerializer = stringSerializer.makeNullableDescriptor()
        return arrayOf(Long.serializer(),stringSerializer,stringSerializer,doubleSerializer,stringSerializer,renewPriceSerializer,originalPriceSerializer,durationUnitSerializer,durationValueSerializer,renewDurationUnitSerializer,renewDurationValueSerializer,refundRuleSerializer,remarkSerializer,marketingConfigSerializer,stringSerializer,intSerializer,booleanSerializer,packageSceneSerializer)
    }

    /**
     * The initial values here (0L, null, 0.0, 0, false) are what reach the constructor for any
     * element the input lacks. The matching mask bit stays 0 in that case.
     */
    override fun deserialize(decoder: Decoder): PackagePlanDto {
        val serialDesc = descriptor
        val compositeDecoder = decoder.beginStructure(serialDesc)
        // Bit mask of the elements present in the input
        var seen = 0
        var id = 0L
        var packageCode: String? = null
        var planName: String? = null
        var price = 0.0
        var paymentType: String? = null
        var renewPrice: Double? = null
        var originalPrice: Double? = null
        var durationUnit: String? = null
        var durationValue: Int? = null
        var renewDurationUnit: String? = null
        var renewDurationValue: Int? = null
        var refundRule: String? = null
        var remark: String? = null
        var marketingConfig: String? = null
        var paymentConfigs: String? = null
        var sortOrder = 0
        var enabled = false
        var packageScene: String? = null
        // In sequential mode every index is read once, in order. The mask becomes 0x3FFFF, which
        // is 2^18 - 1, so all eighteen low bits are set.
        if (compositeDecoder.decodeSequentially()) {
            id = compositeDecoder.decodeLongElement(serialDesc, 0)
            packageCode = compositeDecoder.decodeStringElement(serialDesc, 1)
            planName = compositeDecoder.decodeStringElement(serialDesc, 2)
            price = compositeDecoder.decodeDoubleElement(serialDesc, 3)
            paymentType = compositeDecoder.decodeStringElement(serialDesc, 4)
            // The nullable elements share one Double, one String and one Int serializer in this
            // branch, each created once.
            val doubleSerializer = Double.serializer()
            renewPrice = compositeDecoder.decodeNullableSerializableElement(serialDesc, 5, doubleSerializer, null)
            originalPrice = compositeDecoder.decodeNullableSerializableElement(serialDesc, 6, doubleSerializer, null)
            val stringSerializer = String.serializer()
            durationUnit = compositeDecoder.decodeNullableSerializableElement(serialDesc, 7, stringSerializer, null)
            val intSerializer = Int.serializer()
            durationValue = compositeDecoder.decodeNullableSerializableElement(serialDesc, 8, intSerializer, null)
            renewDurationUnit = compositeDecoder.decodeNullableSerializableElement(serialDesc, 9, stringSerializer, null)
            renewDurationValue = compositeDecoder.decodeNullableSerializableElement(serialDesc, 10, intSerializer, null)
            refundRule = compositeDecoder.decodeNullableSerializableElement(serialDesc, 11, stringSerializer, null)
            remark = compositeDecoder.decodeNullableSerializableElement(serialDesc, 12, stringSerializer, null)
            marketingConfig = compositeDecoder.decodeNullableSerializableElement(serialDesc, 13, stringSerializer, null)
            paymentConfigs = compositeDecoder.decodeStringElement(serialDesc, 14)
            sortOrder = compositeDecoder.decodeIntElement(serialDesc, 15)
            enabled = compositeDecoder.decodeBooleanElement(serialDesc, 16)
            packageScene = compositeDecoder.decodeNullableSerializableElement(serialDesc, 17, stringSerializer, null)
            seen = 0x3FFFF
        } else {
            var decoding = true
            while (decoding) {
                // Each case sets bit 1 shl index. For example, index 17 gives 0x20000, and input
                // holding only id and price gives 0x1 or 0x8 = 0x9. An index outside 0..17 throws
                // UnknownFieldException.
                when (val index = compositeDecoder.decodeElementIndex(serialDesc)) {
                    CompositeDecoder.DECODE_DONE -> decoding = false
                    0 -> {
                        // Primitive elements simply overwrite the local, so if a key repeats, the
                        // last occurrence wins.
                        id = compositeDecoder.decodeLongElement(serialDesc, 0)
                        seen = seen or 0x1
                    }
                    1 -> {
                        packageCode = compositeDecoder.decodeStringElement(serialDesc, 1)
                        seen = seen or 0x2
                    }
                    2 -> {
                        planName = compositeDecoder.decodeStringElement(serialDesc, 2)
                        seen = seen or 0x4
                    }
                    3 -> {
                        price = compositeDecoder.decodeDoubleElement(serialDesc, 3)
                        seen = seen or 0x8
                    }
                    4 -> {
                        paymentType = compositeDecoder.decodeStringElement(serialDesc, 4)
                        seen = seen or 0x10
                    }
                    5 -> {
                        // Nullable elements pass the value decoded so far as the previous value.
                        // On the first occurrence that is still null.
                        renewPrice = compositeDecoder.decodeNullableSerializableElement(serialDesc, 5, Double.serializer(), renewPrice)
                        seen = seen or 0x20
                    }
                    6 -> {
                        originalPrice = compositeDecoder.decodeNullableSerializableElement(serialDesc, 6, Double.serializer(), originalPrice)
                        seen = seen or 0x40
                    }
                    7 -> {
                        durationUnit = compositeDecoder.decodeNullableSerializableElement(serialDesc, 7, String.serializer(), durationUnit)
                        seen = seen or 0x80
                    }
                    8 -> {
                        durationValue = compositeDecoder.decodeNullableSerializableElement(serialDesc, 8, Int.serializer(), durationValue)
                        seen = seen or 0x100
                    }
                    9 -> {
                        renewDurationUnit = compositeDecoder.decodeNullableSerializableElement(serialDesc, 9, String.serializer(), renewDurationUnit)
                        seen = seen or 0x200
                    }
                    10 -> {
                        renewDurationValue = compositeDecoder.decodeNullableSerializableElement(serialDesc, 10, Int.serializer(), renewDurationValue)
                        seen = seen or 0x400
                    }
                    11 -> {
                        refundRule = compositeDecoder.decodeNullableSerializableElement(serialDesc, 11, String.serializer(), refundRule)
                        seen = seen or 0x800
                    }
                    12 -> {
                        remark = compositeDecoder.decodeNullableSerializableElement(serialDesc, 12, String.serializer(), remark)
                        seen = seen or 0x1000
                    }
                    13 -> {
                        marketingConfig = compositeDecoder.decodeNullableSerializableElement(serialDesc, 13, String.serializer(), marketingConfig)
                        seen = seen or 0x2000
                    }
                    14 -> {
                        paymentConfigs = compositeDecoder.decodeStringElement(serialDesc, 14)
                        seen = seen or 0x4000
                    }
                    15 -> {
                        sortOrder = compositeDecoder.decodeIntElement(serialDesc, 15)
                        seen = seen or 0x8000
                    }
                    16 -> {
                        enabled = compositeDecoder.decodeBooleanElement(serialDesc, 16)
                        seen = seen or 0x10000
                    }
                    17 -> {
                        packageScene = compositeDecoder.decodeNullableSerializableElement(serialDesc, 17, String.serializer(), packageScene)
                        seen = seen or 0x20000
                    }
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        // The structure is closed before the constructor runs, so a decoder failure at the end
        // surfaces before any DTO is built.
        compositeDecoder.endStructure(serialDesc)
        // The argument order must match the DTO constructor exactly. The mask comes first, then
        // the values in descriptor index order.
        return PackagePlanDto(seen, id, packageCode, planName, price, paymentType, renewPrice, originalPrice, durationUnit, durationValue, renewDurationUnit, renewDurationValue, refundRule, remark, marketingConfig, paymentConfigs, sortOrder, enabled, packageScene)
    }

    /**
     * An element is skipped only when shouldEncodeElementDefault returns false and the value
     * equals its default. Otherwise it is written with the primitive or nullable call that matches
     * its childSerializers entry.
     */
    override fun serialize(encoder: Encoder, value: PackagePlanDto) {
        val serialDesc = descriptor
        val compositeEncoder = encoder.beginStructure(serialDesc)

        // Default value based serialization for property 'id' at index 0
        val idDefault = 0L
        val id = value.id
        // With defaults off, id = 0 is left out and any other id, such as 42, is written.
        if (compositeEncoder.shouldEncodeElementDefault(serialDesc, 0) || id != idDefault) {
            compositeEncoder.encodeLongElement(serialDesc, 0, id)
        }

        // Default value based serialization for property 'packageCode' at index 1
        val emptyString = ""
        val packageCode = value.packageCode
        if (compositeEncoder.shouldEncodeElementDefault(serialDesc, 1) || packageCode != emptyString) {
            compositeEncoder.encodeStringElement(serialDesc, 1, packageCode)
        }

        // Default value based serialization for property 'planName' at index 2
        val planName = value.planName
        if (compositeEncoder.shouldEncodeElementDefault(serialDesc, 2) || planName != emptyString) {
            compositeEncoder.encodeStringElement(serialDesc, 2, planName)
        }

        // Default value based serialization for property 'price' at index 3
        val priceDefault = 0.0
        val price = value.price
        // compareTo is used instead of ==, so 0.0 is skipped as the default. -0.0 compares as less
        // than 0.0 and NaN as greater, so both of those are written.
        if (compositeEncoder.shouldEncodeElementDefault(serialDesc, 3) || price.compareTo(priceDefault) != 0) {
            compositeEncoder.encodeDoubleElement(serialDesc, 3, price)
        }

        // Default value based serialization for property 'paymentType' at index 4
        val paymentType = value.paymentType
        if (compositeEncoder.shouldEncodeElementDefault(serialDesc, 4) || paymentType != emptyString) {
            compositeEncoder.encodeStringElement(serialDesc, 4, paymentType)
        }

        // Default value based serialization for property 'renewPrice' at index 5
        val renewPrice = value.renewPrice
        // For the nullable elements at indices 5 to 13, the default is null. A null value is
        // dropped when defaults are off, and any non-null value is written.
        if (compositeEncoder.shouldEncodeElementDefault(serialDesc, 5) || renewPrice != null) {
            compositeEncoder.encodeNullableSerializableElement(serialDesc, 5, Double.serializer(), renewPrice)
        }

        // Default value based serialization for property 'originalPrice' at index 6
        val originalPrice = value.originalPrice
        if (compositeEncoder.shouldEncodeElementDefault(serialDesc, 6) || originalPrice != null) {
            compositeEncoder.encodeNullableSerializableElement(serialDesc, 6, Double.serializer(), originalPrice)
        }

        // Default value based serialization for property 'durationUnit' at index 7
        val durationUnit = value.durationUnit
        if (compositeEncoder.shouldEncodeElementDefault(serialDesc, 7) || durationUnit != null) {
            compositeEncoder.encodeNullableSerializableElement(serialDesc, 7, String.serializer(), durationUnit)
        }

        // Default value based serialization for property 'durationValue' at index 8
        val durationValue = value.durationValue
        if (compositeEncoder.shouldEncodeElementDefault(serialDesc, 8) || durationValue != null) {
            compositeEncoder.encodeNullableSerializableElement(serialDesc, 8, Int.serializer(), durationValue)
        }

        // Default value based serialization for property 'renewDurationUnit' at index 9
        val renewDurationUnit = value.renewDurationUnit
        if (compositeEncoder.shouldEncodeElementDefault(serialDesc, 9) || renewDurationUnit != null) {
            compositeEncoder.encodeNullableSerializableElement(serialDesc, 9, String.serializer(), renewDurationUnit)
        }

        // Default value based serialization for property 'renewDurationValue' at index 10
        val renewDurationValue = value.renewDurationValue
        if (compositeEncoder.shouldEncodeElementDefault(serialDesc, 10) || renewDurationValue != null) {
            compositeEncoder.encodeNullableSerializableElement(serialDesc, 10, Int.serializer(), renewDurationValue)
        }

        // Default value based serialization for property 'refundRule' at index 11
        val refundRule = value.refundRule
        if (compositeEncoder.shouldEncodeElementDefault(serialDesc, 11) || refundRule != null) {
            compositeEncoder.encodeNullableSerializableElement(serialDesc, 11, String.serializer(), refundRule)
        }

        // Default value based serialization for property 'remark' at index 12
        val remark = value.remark
        if (compositeEncoder.shouldEncodeElementDefault(serialDesc, 12) || remark != null) {
            compositeEncoder.encodeNullableSerializableElement(serialDesc, 12, String.serializer(), remark)
        }

        // Default value based serialization for property 'marketingConfig' at index 13
        val marketingConfig = value.marketingConfig
        if (compositeEncoder.shouldEncodeElementDefault(serialDesc, 13) || marketingConfig != null) {
            compositeEncoder.encodeNullableSerializableElement(serialDesc, 13, String.serializer(), marketingConfig)
        }

        // Default value based serialization for property 'paymentConfigs' at index 14
        val paymentConfigs = value.paymentConfigs
        if (compositeEncoder.shouldEncodeElementDefault(serialDesc, 14) || paymentConfigs != emptyString) {
            compositeEncoder.encodeStringElement(serialDesc, 14, paymentConfigs)
        }

        // Default value based serialization for property 'sortOrder' at index 15
        val sortOrderDefault = 0
        val sortOrder = value.sortOrder
        if (compositeEncoder.shouldEncodeElementDefault(serialDesc, 15) || sortOrder != sortOrderDefault) {
            compositeEncoder.encodeIntElement(serialDesc, 15, sortOrder)
        }

        // Default value based serialization for property 'enabled' at index 16
        val enabledDefault = true
        val enabled = value.enabled
        // The default compared here is true, so with defaults off, enabled = true is omitted and
        // enabled = false is written.
        if (compositeEncoder.shouldEncodeElementDefault(serialDesc, 16) || enabled != enabledDefault) {
            compositeEncoder.encodeBooleanElement(serialDesc, 16, enabled)
        }

        // Default value based serialization for property 'packageScene' at index 17
        val packageSceneDefault = "NORMAL"
        val packageScene = value.packageScene
        // The default compared here is "NORMAL", so that value is omitted when defaults are off. A
        // null packageScene differs from it and is therefore written, as an explicit null through
        // the nullable call.
        if (compositeEncoder.shouldEncodeElementDefault(serialDesc, 17) || packageScene != packageSceneDefault) {
            compositeEncoder.encodeNullableSerializableElement(serialDesc, 17, String.serializer(), packageScene)
        }
        // Closes the structure once all eighteen conditional writes are done.
        compositeEncoder.endStructure(serialDesc)
    }
}
