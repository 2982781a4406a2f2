/*
 * Configuration record whose serializer takes the list-element serializers from a lazy companion
 * array. Defaults are enabled false, empty lists and a debounce of 1000.
 */
package app.config2

import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer

@Serializable(with = RemoteAdAutoPreloadConfigSerializer::class)
internal data class RemoteAdAutoPreloadConfig constructor(
    val enabled: Boolean = false,
    val placements: List<String> = emptyList(),
    val debounceMillis: Int = 1000,
    val retryBackoffSeconds: List<Int> = emptyList(),
) {

    companion object {

        /**
         * The array is indexed by element order. Entries 0 and 2 are null because those elements
         * use primitive serializers directly, so only indices 1 and 3 may be dereferenced.
         */
        val childSerializers: Array<Lazy<Any?>?> = arrayOf(
            null,
            lazy(LazyThreadSafetyMode.PUBLICATION) {
                ListSerializer(String.serializer())
            },
            null,
            lazy(LazyThreadSafetyMode.PUBLICATION) {
                ListSerializer(Int.serializer())
            },
        )
    }
}
