package app.config2

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer

@Serializable(EmojiTabsConfigSerializer::class)
data class EmojiTabsConfig(
    val tabs: List<EmojiTabConfig> = emptyList(),
) {
    // Deserialization constructor: tabs fall back to an empty list when absent.
    constructor(seen0: Int, tabs: List<EmojiTabConfig>) : this(
        tabs = if ((seen0 and 0x1) == 0) emptyList() else tabs,
    )

    /**
     * PUBLICATION lets concurrent first uses each build a serializer, but only one stored instance
     * is returned afterwards.
     */
    companion object {
        // Lazily created serializers of the properties, indexed like the descriptor's elements.
        @JvmField
        val lazyChildSerializers: Array<Lazy<KSerializer<List<EmojiTabConfig>>>> = arrayOf(
            lazy(LazyThreadSafetyMode.PUBLICATION) { ListSerializer(EmojiTabConfig.serializer()) },
        )
    }
}
