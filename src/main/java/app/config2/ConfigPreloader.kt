/*
 * Warms the config repository ahead of use. It loads each parsed file named in the defaults table,
 * decodes a fixed set of object configs into the repository's shared object cache, and then
 * computes the merged and ad configs. Each object config is stored under an "object:" key while
 * holding the lock on that cache. A missing or undecodable file stores its default, so later calls
 * return that default without decoding again.
 */
package app.config2

import kotlinx.serialization.KSerializer

class ConfigPreloader(private val cache: AppConfigRepository) {
	fun preload() {
		ConfigDefaults.configTable.values.forEach { fileName ->
			cache.loadParsedObject(fileName)
		}
		loadObjectConfig("member_page_config.json", MemberPageConfig.serializer(), MemberPageConfig())
		loadObjectConfig("member_purchase_component.json", MemberPurchaseConfig.serializer(), MemberPurchaseConfig())
		loadObjectConfig("customer_service_faq.json", CustomerServiceConfig.serializer(), CustomerServiceConfig())
		loadObjectConfig("keyboard_settings_menu.json", KeyboardSettingsMenuConfig.serializer(), KeyboardSettingsMenuConfig())
		loadObjectConfig("keyboard_emoji_tabs.json", EmojiTabsConfig.serializer(), EmojiTabsConfig())
		// Unlike the other calls, this one falls back to a shared default from ConfigDefaults
		// rather than a new instance.
		loadObjectConfig(
			"voice_input_languages.json",
			VoiceInputLanguagesConfig.serializer(),
			ConfigDefaults.dialectPhrases,
		)
		loadObjectConfig("point_reading_app_rules.json", PointReadingAppRulesConfig.serializer(), PointReadingAppRulesConfig())
		cache.getMergedConfig()
		cache.getAdConfig()
	}

	// Returns the cached object for the file, decoding and caching it on first use;
	// falls back to the default when the file is missing or cannot be decoded.
	private fun <T : Any> loadObjectConfig(fileName: String, serializer: KSerializer<T>, default: T): T {
		synchronized(cache.objectCache) {
			val key = "object:$fileName"
			var value = cache.objectCache[key]
			if (value == null) {
				var result: Any = default
				val element = cache.loadParsedObject(fileName)
				if (element != null) {
					runCatching { ConfigDefaults.lazyJson.decodeFromJsonElement(serializer, element) }
						.onSuccess { result = it }
				}
				cache.objectCache[key] = result
				value = result
			}
			@Suppress("UNCHECKED_CAST")
			return value as T
		}
	}
}
