/*
 * Converts between a JSON array of two-number arrays and a list of Float pairs. For example, [[0,
 * 1.1], [2, 3.3]] decodes to [(0f, 1.1f), (2f, 3.3f)], and encoding writes each pair back as a
 * two-element array. Both directions go through JsonArray, so only a JSON encoder or decoder works
 * here.
 */
package app.variation

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.PairSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.floatOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonPrimitive

/**
 * 自定义序列化器：处理二维数组格式的 value
 * 将 [[0, 1.1], [2, 3.3]] 映射为 List<Pair<Float, Float>>
 */
object RangeListSerializer : KSerializer<List<Pair<Float, Float>>> {

    override val descriptor: SerialDescriptor =
        ListSerializer(PairSerializer(Float.serializer(), Float.serializer())).descriptor

    override fun deserialize(decoder: Decoder): List<Pair<Float, Float>> {
        val jsonInput = decoder.decodeSerializableValue(JsonArray.serializer())

        return jsonInput.map { item ->
            // item 是 JsonElement，按 JsonArray 读取
            val pairArray = item.jsonArray

            // Only the first two entries of each inner array are read and any extras are ignored.
            // An inner array with fewer than two entries throws IndexOutOfBoundsException, and a
            // null or non-numeric entry gives null and throws IllegalArgumentException.
            val first = pairArray[0].jsonPrimitive.floatOrNull
            val second = pairArray[1].jsonPrimitive.floatOrNull

            if (first != null && second != null) {
                Pair(first, second)
            } else {
                throw IllegalArgumentException("Invalid range format")
            }
        }
    }

    override fun serialize(encoder: Encoder, value: List<Pair<Float, Float>>) {
        val jsonList = value.map { (f, s) ->
            JsonArray(
                listOf(JsonPrimitive(f), JsonPrimitive(s))
            )
        }
        encoder.encodeSerializableValue(JsonArray.serializer(), JsonArray(jsonList))
    }
}
