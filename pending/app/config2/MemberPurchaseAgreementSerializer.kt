/*
 * Converts MemberPurchaseAgreement to and from any kotlinx.serialization format through a
 * descriptor of seven optional elements. The descriptor, childSerializers, deserialize and
 * serialize all use the same index order: checked 0, uncheckedText 1, checkedText 2, prefix 3,
 * suffix 4, requiredToast 5, documents 6. deserialize starts every field at a default and
 * overwrites only the elements the input carries. serialize skips elements that still equal those
 * defaults unless the encoder asks for defaults. The two methods must keep matching defaults, or
 * an omitted field would read back as a different value.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)
package app.config2

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(InternalSerializationApi::class)
internal object MemberPurchaseAgreementSerializer : GeneratedSerializer<MemberPurchaseAgreement> {
    /**
     * Every element is marked optional, so input may omit any of them. The count 7 passed to the
     * constructor must equal the number of addElement calls.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.valmetia.newime.core.data.MemberPurchaseAgreement", this, 7).apply {
            addElement("checked", isOptional = true)
            addElement("uncheckedText", isOptional = true)
            addElement("checkedText", isOptional = true)
            addElement("prefix", isOptional = true)
            addElement("suffix", isOptional = true)
            addElement("requiredToast", isOptional = true)
            addElement("documents", isOptional = true)
        }

    /**
     * The order must match the descriptor indices. Index 6 is the same documents serializer that
     * deserialize and serialize take from MemberPurchaseAgreement.serializers.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        Boolean.serializer(),
        String.serializer(),
        String.serializer(),
        String.serializer(),
        String.serializer(),
        String.serializer(),
        MemberPurchaseAgreement.serializers[6].value,
    )

    override fun deserialize(decoder: Decoder): MemberPurchaseAgreement {
        val composite = decoder.beginStructure(descriptor)
        val serializers = MemberPurchaseAgreement.serializers
        // These starting values are what a field keeps when its element is absent. They must equal
        // the values serialize treats as defaults: an agreement with prefix "" writes no prefix
        // and reads back with prefix "".
        var checked = false
        var uncheckedText = "○"
        var checkedText = "●"
        var prefix = ""
        var suffix = ""
        var requiredToast = ""
        var documents: List<AgreementDocument> = emptyList()

        if (composite.decodeSequentially()) {
            // Formats that decode sequentially deliver every element in declaration order
            checked = composite.decodeBooleanElement(descriptor, 0)
            uncheckedText = composite.decodeStringElement(descriptor, 1)
            checkedText = composite.decodeStringElement(descriptor, 2)
            prefix = composite.decodeStringElement(descriptor, 3)
            suffix = composite.decodeStringElement(descriptor, 4)
            requiredToast = composite.decodeStringElement(descriptor, 5)
            documents = composite.decodeSerializableElement(descriptor, 6, serializers[6].value)
        } else {
            loop@ while (true) {
                // Indices arrive in input order, so fields may come in any order. DECODE_DONE ends
                // the loop, and any index outside 0..6 throws UnknownFieldException.
                when (val index = composite.decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> break@loop
                    0 -> checked = composite.decodeBooleanElement(descriptor, 0)
                    1 -> uncheckedText = composite.decodeStringElement(descriptor, 1)
                    2 -> checkedText = composite.decodeStringElement(descriptor, 2)
                    3 -> prefix = composite.decodeStringElement(descriptor, 3)
                    4 -> suffix = composite.decodeStringElement(descriptor, 4)
                    5 -> requiredToast = composite.decodeStringElement(descriptor, 5)
                    // The documents decoded so far are passed as the previous value, so a repeated
                    // documents element is handed to that serializer together with the earlier
                    // list.
                    6 -> documents = composite.decodeSerializableElement(descriptor, 6, serializers[6].value, documents)
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        // endStructure must come after all elements are read and before the object is built.
        composite.endStructure(descriptor)
        return MemberPurchaseAgreement(
            checked = checked,
            uncheckedText = uncheckedText,
            checkedText = checkedText,
            prefix = prefix,
            suffix = suffix,
            requiredToast = requiredToast,
            documents = documents,
        )
    }

    override fun serialize(encoder: Encoder, value: MemberPurchaseAgreement) {
        val composite = encoder.beginStructure(descriptor)
        val serializers = MemberPurchaseAgreement.serializers
        // An element is written only when the encoder asks for defaults or the value differs from
        // its default. For example, checked = false sent to a default-skipping encoder writes
        // nothing for index 0.
        if (composite.shouldEncodeElementDefault(descriptor, 0) || value.checked) {
            composite.encodeBooleanElement(descriptor, 0, value.checked)
        }
        if (composite.shouldEncodeElementDefault(descriptor, 1) || value.uncheckedText != "○") {
            composite.encodeStringElement(descriptor, 1, value.uncheckedText)
        }
        if (composite.shouldEncodeElementDefault(descriptor, 2) || value.checkedText != "●") {
            composite.encodeStringElement(descriptor, 2, value.checkedText)
        }
        if (composite.shouldEncodeElementDefault(descriptor, 3) || value.prefix != "") {
            composite.encodeStringElement(descriptor, 3, value.prefix)
        }
        if (composite.shouldEncodeElementDefault(descriptor, 4) || value.suffix != "") {
            composite.encodeStringElement(descriptor, 4, value.suffix)
        }
        if (composite.shouldEncodeElementDefault(descriptor, 5) || value.requiredToast != "") {
            composite.encodeStringElement(descriptor, 5, value.requiredToast)
        }
        // The check uses list equality, so any empty list counts as the default and is skipped.
        if (composite.shouldEncodeElementDefault(descriptor, 6) || value.documents != emptyList<AgreementDocument>()) {
            composite.encodeSerializableElement(descriptor, 6, serializers[6].value, value.documents)
        }
        // endStructure closes the structure opened by beginStructure once all elements have been
        // written.
        composite.endStructure(descriptor)
    }
}
