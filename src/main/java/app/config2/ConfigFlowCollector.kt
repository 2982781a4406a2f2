/*
 * Wraps a downstream flow collector and, by the mode fixed at construction, casts each emitted
 * value to one config type, checks it against bundled defaults and forwards the result. Mode 0
 * vets about-page agreements and ICP text, mode 1 parses raw strings through the repository, mode
 * 2 vets customer-service phone and URLs, mode 3 filters keyboard menu items, and any other mode
 * applies the repository's visibility filter. Bundled defaults come from a cache on the
 * repository's object cache, read under its lock.
 */
package app.config2

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer

internal class ConfigFlowCollector(
    private val collector: FlowCollector<Any?>,
    private val repository: AppConfigRepository,
    private val mode: Int,
) : FlowCollector<Any?> {
    /**
     * A value whose type does not match the mode fails its cast and throws ClassCastException.
     */
    override suspend fun emit(value: Any?) {
        when (mode) {
        0 -> {
            val cfg = value as AboutConfig
            val defaultFallback = cachedAsset("about_config.json", AboutConfig.serializer(), AboutConfig())
            val defaultAgreements = cachedAsset(
                "agreement_documents.json",
                ListSerializer(Document.serializer()),
                emptyList(),
            )
            // The about page's agreements are document labels; each stands for its document's URL.
            val trustedAgreementUrls = defaultFallback.agreements.mapNotNull { AgreementRepository.findDocument(it)?.url } + defaultAgreements.map { it.url }
            // The list is all-or-nothing: one blank label, or one whose document URL shares no
            // host with a trusted URL, swaps in the whole default list, as does an empty list.
            val agreements = cfg.agreements.takeIf { agreements ->
                agreements.isNotEmpty() && agreements.all { document ->
                    document.isNotBlank() && ConfigUtils.containsSameHost(AgreementRepository.findDocument(document)?.url.orEmpty(), trustedAgreementUrls)
                }
            } ?: defaultFallback.agreements
            // A 300-character text, or one with a tab, falls back to the trimmed default; newlines
            // are allowed.
            val icpRecordText = cfg.icpRecordText.trim().takeIf { text ->
                text.isNotBlank() && text.length <= 256 && text.none { it.isISOControl() && it != '\n' }
            } ?: defaultFallback.icpRecordText.trim()
            collector.emit(AboutConfig(description = cfg.description, agreements = agreements, icpRecordText = icpRecordText))
        }
        1 -> collector.emit(repository.parseConfig(value as String))
        2 -> {
            val cfg = value as CustomerServiceConfig
            val defaults = cachedAsset("customer_service_faq.json", CustomerServiceConfig.serializer(), CustomerServiceConfig())
            // Phone "+1 555-0100" passes, while "(555)" or 33 characters fall back; a URL survives
            // if blank, equal to the default or trusted.
            val support = cfg.support.copy(
                phone = cfg.support.phone.takeIf { phone ->
                    phone.length <= 32 && phone.all { it.isDigit() || it in "+ -" }
                } ?: defaults.support.phone,
                url = cfg.support.url.takeIf { url ->
                    url == defaults.support.url || url.isBlank() || RemoteConfigMapper.isTrustedUrl(url)
                } ?: defaults.support.url,
            )
            // Unlike agreements, FAQs are dropped one by one: blank titles, or URLs that are
            // neither blank, equal to the same-titled default's, nor trusted.
            val faqs = cfg.faqs.mapNotNull { faq ->
                val defaultFaq = defaults.faqs.firstOrNull { it.title == faq.title }
                when {
                    faq.title.isBlank() -> null
                    faq.url != defaultFaq?.url && faq.url.isNotBlank() && !RemoteConfigMapper.isTrustedUrl(faq.url) -> null
                    else -> faq
                }
            }
            collector.emit(CustomerServiceConfig(support = support, faqs = faqs))
        }
        3 -> {
            val cfg = value as KeyboardSettingsMenuConfig
            // An item survives only when its icon equals the one mapped for its action.
            val items = cfg.items.filter { item -> ConfigDefaults.iconMap[item.action] == item.icon }
            collector.emit(
                if (items.isEmpty()) {
                    cachedAsset(
                        "keyboard_settings_menu.json",
                        KeyboardSettingsMenuConfig.serializer(),
                        KeyboardSettingsMenuConfig(),
                    )
                } else {
                    KeyboardSettingsMenuConfig(items = items)
                }
            )
        }
        else -> collector.emit(repository.filterByVisibility(value as NordeVexAppConfig))
    }
    }

    // Bundled default parsed once and kept in the repository's cache; a missing or unparsable asset yields the fallback.
    private inline fun <reified T : Any> cachedAsset(fileName: String, serializer: KSerializer<T>, fallback: T): T =
        synchronized(repository.objectCache) {
            // The fallback is cached too, so a missing asset is not re-read; the cast assumes each
            // file name is always requested with the same type.
            repository.objectCache.getOrPut("object:$fileName") {
                AppConfigRepository.loadAssetJson(repository, fileName)?.let { element ->
                    runCatching { ConfigDefaults.lazyJson.decodeFromJsonElement(serializer, element) }.getOrNull()
                } ?: fallback
            } as T
        }
}
