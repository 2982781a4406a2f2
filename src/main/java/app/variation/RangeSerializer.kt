/*
 * Maps a JSON array of two numbers to a Float pair and back: [0, 1.1] decodes to (0f, 1.1f), and
 * (0f, 1.1f) encodes as [0.0, 1.1]. Both directions go through JsonArray, so only JSON formats are
 * supported.
 */
package app.variation

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.PairSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.floatOrNull
import kotlinx.serialization.json.jsonPrimitive

/**
 * 自定义序列化器：处理数组格式的 value
 * 将 [0, 1.1] 映射为 Pair<Float, Float>
 */
object RangeSerializer : KSerializer<Pair<Float, Float>> {

    override val descriptor: SerialDescriptor =
        PairSerializer(Float.serializer(), Float.serializer()).descriptor

    override fun deserialize(decoder: Decoder): Pair<Float, Float> {
        // 1. 以 JsonArray 解码，拿到原始的 JSON 结构
        val jsonInput = decoder.decodeSerializableValue(JsonArray.serializer())

        // 2. 取出前两项的 float
        val first = jsonInput[0].jsonPrimitive.floatOrNull
        val second = jsonInput[1].jsonPrimitive.floatOrNull

        // Entries after the second are ignored, and an array shorter than two fails earlier with
        // IndexOutOfBoundsException. A null or non-numeric entry ends up here, so [1, "a"] throws
        // IllegalArgumentException.
        if (first == null || second == null) {
            throw IllegalArgumentException("Invalid range format")
        } else {
            return Pair(first, second)
        }

    }

    override fun serialize(encoder: Encoder, value: Pair<Float, Float>) {
        val jsonList = listOf(JsonPrimitive(value.first), JsonPrimitive(value.second))
        encoder.encodeSerializableValue(JsonArray.serializer(), JsonArray(jsonList))
    }
}
