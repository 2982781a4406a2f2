/*
 * Holds the settings-menu item list and sends serialization to
 * KeyboardSettingsMenuConfigSerializer, which takes its list serializer lazily from index 0 of the
 * companion array.
 */
package app.config2

import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer

@Serializable(with = KeyboardSettingsMenuConfigSerializer::class)
internal data class KeyboardSettingsMenuConfig constructor(
    val items: List<KeyboardSettingsMenuItem> = emptyList(),
) {

    companion object {

        val childSerializers: Array<Lazy<Any?>> = arrayOf(
            lazy(LazyThreadSafetyMode.PUBLICATION) {
                ListSerializer(KeyboardSettingsMenuItem.serializer())
            },
        )
    }
}
