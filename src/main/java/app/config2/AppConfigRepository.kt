/*
 * Holds the app's remote config values and turns them into typed config flows. refresh() loads the
 * raw strings for every key in ConfigDefaults.dialectCodes into rawConfigFlow on the IO
 * dispatcher. Each observe method then picks its key and skips repeats. It overlays the remote
 * JSON on the bundled asset named in ConfigDefaults.configTable, decodes the result, and falls
 * back to a default config. Bundled assets are parsed once and kept in parsedCache, and the
 * bundled ad config in objectCache, both under the objectCache lock; memberFlow and defaultsFlow
 * are combined into some flows, so their changes re-emit too.
 */
package app.config2

import android.content.Context
import app.environment.Environment
import app.nordevex.NordeVexManager
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.decodeFromJsonElement
import storage.UpdateConfig

class AppConfigRepository(
    context: Context,
    environment: Environment,
) {

    /**
     * Reads bundled config files by name; loadAssetJson treats a null read as no asset.
     */
    val fileStore = UpdateConfig(context.applicationContext)
    val remoteSource = PhraseGroupStore(context.applicationContext, environment, 0)
    /**
     * Used by refresh and by ioScope, so JSON parsing and decoding run off the caller's thread.
     */
    val dispatcher: CoroutineDispatcher = Dispatchers.IO
    /**
     * Holds the bundled ad config under one key; its monitor is also the lock for parsedCache.
     */
    val objectCache = mutableMapOf<String, Any>()
    /**
     * Asset file name to parsed JSON; a stored null marks an asset that was missing or failed to
     * parse, so it is not read again.
     */
    val parsedCache = mutableMapOf<String, JsonElement?>()
    /**
     * Phrase groups; setDialect trims this list to the default groups (id -1) whenever the dialect
     * changes.
     */
    val dialectFlow = MutableStateFlow<List<PhraseGroupConfig>>(emptyList())
    val aboutFlow = MutableStateFlow<List<AboutAgreement>>(emptyList())
    /**
     * Overlay for the member flows: its first element replaces the parsed purchase config, and any
     * change re-sends the member page.
     */
    val memberFlow = MutableStateFlow<List<MemberPurchaseConfig>>(emptyList())
    /**
     * Remote key to raw JSON string; it is empty until refresh, so the observe flows emit nothing
     * before then.
     */
    val rawConfigFlow = MutableStateFlow<Map<String, String>>(emptyMap())
    /**
     * Base that RemoteConfigMapper builds the feature config on; a new value re-emits
     * observeFeatureFlags.
     */
    val defaultsFlow = MutableStateFlow(NordeVexAppConfig())
    /** The member page's plans and benefits as last loaded for the current account. */
    val memberPlansFlow = MutableStateFlow<List<Any?>>(emptyList())
    val memberBenefitsFlow = MutableStateFlow<List<Any?>>(emptyList())
    var cachedAdConfig: PhraseGroupsSnapshot? = null
    var loaded: Boolean = false
    /**
     * Last code passed to setDialect; it is null until the first call, so the first call always
     * trims.
     */
    var currentDialect: String? = null

    /**
     * Reads the current snapshot, not a flow; before refresh the key is absent and the bundled
     * default is returned.
     */
    fun getAdConfig(): AdConfig {
        val payload = rawConfigFlow.value["IME_AD_CONFIG"]
        return parseConfig(payload)
    }

    /** The bundled file's parsed JSON, read once (loadAssetJson). */
    fun loadParsedObject(fileName: String): JsonElement? = loadAssetJson(this, fileName)

    /**
     * Replaces the list wholesale; StateFlow skips the emission when the new list equals the
     * current one.
     */
    fun setMemberPlans(plans: List<Any?>) {
        memberPlansFlow.value = plans
    }

    fun setMemberBenefits(benefits: List<Any?>) {
        memberBenefitsFlow.value = benefits
    }

    /** The synced phrase groups become the saved list that the keyboard's phrase panel reads. */
    fun savePhraseGroups(groups: List<PhraseGroupConfig>) {
        // Each save stamps the snapshot with the current wall-clock time in milliseconds.
        remoteSource.save(PhraseGroupsSnapshot(groups, savedAtMillis = System.currentTimeMillis()))
    }

    /**
     * One-off build from the current raw map and defaults; observeFeatureFlags gives the same
     * result as a stream.
     */
    fun getMergedConfig(): NordeVexAppConfig {
        return RemoteConfigMapper.buildConfig(rawConfigFlow.value, defaultsFlow.value)
    }

    fun observeAnnouncement(): Flow<AppAnnouncementConfig> {
        val fallback = AppAnnouncementConfig()
        // getValue throws if the key is missing from configTable, so every key read this way needs
        // an asset entry.
        val fileName = ConfigDefaults.configTable.getValue("IME_APP_ANNOUNCEMENT")
        // Chain shared by the observe methods: mapNotNull waits until the key is present, and
        // distinctUntilChanged stops a refresh with the same payload from reparsing.
        return rawConfigFlow
            .mapNotNull { map -> map["IME_APP_ANNOUNCEMENT"] }
            .distinctUntilChanged()
            .mapParsed(fileName, fallback)
            .ioScope()
    }

    fun observeVoiceInputLanguages(): Flow<List<String>> {
        // The built-in language list is used when neither the asset nor the remote JSON decodes.
        val fallback = ConfigDefaults.dialectPhrases
        val fileName = ConfigDefaults.configTable.getValue("IME_VOICE_INPUT_LANGUAGES")
        // The trailing map sits after flowOn, so extracting the languages runs in the collector's
        // context.
        return rawConfigFlow
            .mapNotNull { map -> map["IME_VOICE_INPUT_LANGUAGES"] }
            .distinctUntilChanged()
            .mapParsed(fileName, fallback)
            .ioScope()
            .map { languages -> languages.languages }
    }

    fun observeMemberPage(): Flow<MemberPageConfig> {
        val fallback = MemberPageConfig()
        val fileName = ConfigDefaults.configTable.getValue("IME_MEMBER_PAGE_CONFIG")
        // combine waits for both sources, and memberFlow always has a value, so the first parsed
        // page goes out at once; every memberFlow change re-sends the same page.
        return rawConfigFlow
            .mapNotNull { map -> map["IME_MEMBER_PAGE_CONFIG"] }
            .distinctUntilChanged()
            .mapParsed(fileName, fallback)
            .ioScope()
            .combine(memberFlow) { base, _ -> base }
    }

    fun observeMemberPurchase(): Flow<MemberPurchaseConfig> {
        val fallback = MemberPurchaseConfig()
        val fileName = ConfigDefaults.configTable.getValue("IME_MEMBER_PURCHASE_COMPONENT")
        // Example: memberFlow = [] gives the parsed config, while memberFlow = [p, q] gives p
        // whatever the remote JSON says.
        return rawConfigFlow
            .mapNotNull { map -> map["IME_MEMBER_PURCHASE_COMPONENT"] }
            .distinctUntilChanged()
            .mapParsed(fileName, fallback)
            .ioScope()
            .combine(memberFlow) { base, overlay -> overlay.firstOrNull() ?: base }
    }

    fun observeAboutPage(): Flow<AboutConfig> {
        val fallback = AboutConfig()
        val fileName = ConfigDefaults.configTable.getValue("IME_APP_ABOUT_CONFIG")
        // checked sits before ioScope, so the ConfigFlowCollector step also runs on the IO
        // dispatcher.
        return rawConfigFlow
            .mapNotNull { map -> map["IME_APP_ABOUT_CONFIG"] }
            .distinctUntilChanged()
            .mapParsed(fileName, fallback)
            .checked(0)
            .ioScope()
    }

    fun observeAboutConfig(): Flow<List<String>> {
        // The mode-0 check from observeAboutPage applies first; the second ioScope moves the
        // agreements extraction onto IO as well.
        return observeAboutPage()
            .map { about -> about.agreements }
            .ioScope()
    }

    fun observeCustomerService(): Flow<CustomerServiceConfig> {
        val fallback = CustomerServiceConfig()
        val fileName = ConfigDefaults.configTable.getValue("IME_CUSTOMER_SERVICE_CONFIG")
        // Uses check mode 2, where the about page uses 0 and the settings menu uses 3.
        return rawConfigFlow
            .mapNotNull { map -> map["IME_CUSTOMER_SERVICE_CONFIG"] }
            .distinctUntilChanged()
            .mapParsed(fileName, fallback)
            .checked(2)
            .ioScope()
    }

    /** The keyboard settings panel's menu: remote items whose icon is their action's, else the bundled menu. */
    internal fun observeKeyboardSettingsMenu(): Flow<KeyboardSettingsMenuConfig> {
        val fileName = ConfigDefaults.configTable.getValue("IME_KEYBOARD_SETTINGS_MENU")
        return rawConfigFlow
            .mapNotNull { map -> map["IME_KEYBOARD_SETTINGS_MENU"] }
            .distinctUntilChanged()
            .mapParsed(fileName, KeyboardSettingsMenuConfig())
            .checked(3)
            .ioScope()
    }

    /** The keyboard emoji panel's tabs (IME_KEYBOARD_EMOJI_TABS) overlaid on the bundled tabs. */
    fun observeKeyboardEmojiTabs(): Flow<EmojiTabsConfig> {
        val fileName = ConfigDefaults.configTable.getValue("IME_KEYBOARD_EMOJI_TABS")
        // Unlike the about, customer service and settings menu flows, this one passes through no
        // check.
        return rawConfigFlow
            .mapNotNull { map -> map["IME_KEYBOARD_EMOJI_TABS"] }
            .distinctUntilChanged()
            .mapParsed(fileName, EmojiTabsConfig())
            .ioScope()
    }

    /** The point-reading service's per-app rules (which texts and view ids to read in which app). */
    fun observePointReadingAppRules(): Flow<PointReadingAppRulesConfig> {
        // The trailing distinctUntilChanged also catches two different payloads that decode to
        // equal configs.
        val fileName = ConfigDefaults.configTable.getValue("IME_POINT_READING_APP_RULES")
        // Repeats are dropped before and after parsing.
        return rawConfigFlow
            .mapNotNull { map -> map["IME_POINT_READING_APP_RULES"] }
            .distinctUntilChanged()
            .mapParsed(fileName, PointReadingAppRulesConfig())
            .ioScope()
            .distinctUntilChanged()
    }

    /** The feature config with the mine menu's switched-off entries left out. */
    fun filterByVisibility(config: NordeVexAppConfig): NordeVexAppConfig =
        config.copy(mineMenus = visibleMenuItems(config))

    fun observeFeatureFlags(): Flow<NordeVexAppConfig> {
        // Rebuilds on every change of either source and has no distinctUntilChanged, so an equal
        // rebuilt config is still emitted.
        return rawConfigFlow.combine(defaultsFlow) { raw, defaults -> RemoteConfigMapper.buildConfig(raw, defaults) }
            .ioScope()
    }

    /**
     * The lock is the repository instance, so the currentDialect check and the trim happen as one
     * step against other setDialect calls.
     */
    @Synchronized
    fun setDialect(code: String) {
        if (currentDialect == code) return
        currentDialect = code
        val flow = dialectFlow
        // Example: groups with ids [-1, 5, -1] leave only the two groups with id -1.
        flow.value = flow.value.filter { ConfigDefaults.isDefaultPhrase(it) }
    }

    suspend fun refresh() {
        withContext(dispatcher) {
            // The whole map is replaced and keys whose stringValue is null are left out, so a key
            // that stops returning a value simply gets no new emissions from its flows.
            rawConfigFlow.value = ConfigDefaults.dialectCodes.mapNotNull { key -> NordeVexManager.stringValue(key)?.let { key to it } }.toMap()
        }
    }

    fun parseConfig(content: String?): AdConfig {
        val defaultConfig: AdConfig
        // Lock shared with loadAssetJson; the bundled ad config is read and parsed at most once,
        // and a null parse caches AdConfig().
        synchronized(objectCache) {
            var cached = objectCache["object:ad_config.json"]
            if (cached == null) {
                cached = AdConfigParser.parseAdConfig(fileStore.read("ad_config.json")) ?: AdConfig()
                objectCache["object:ad_config.json"] = cached
            }
            defaultConfig = cached as AdConfig
        }
        // With no remote payload the bundled default is returned. A present payload is parsed on
        // its own, not merged, and a null parse yields AdConfig().
        if (content == null) {
            return defaultConfig
        }
        return AdConfigParser.parseAdConfig(content) ?: AdConfig()
    }

    /**
     * flowOn moves only the upstream operators to the dispatcher; operators added after it run in
     * the collector's context.
     */
    private fun <T> Flow<T>.ioScope(): Flow<T> = flowOn(dispatcher)

    /** Passes each parsed value through ConfigFlowCollector's check for its mode. */
    @Suppress("UNCHECKED_CAST")
    private fun <T> Flow<T>.checked(mode: Int): Flow<T> =
        flow { collect(ConfigFlowCollector(this as FlowCollector<Any?>, this@AppConfigRepository, mode)) }

    // Overlays the remote JSON onto the bundled asset and decodes it, falling back to the given default.
    private inline fun <reified T> Flow<String>.mapParsed(fileName: String, fallback: T): Flow<T> {
        // Runs once per distinct payload. Example: asset {"a":1,"b":{"c":2}} and remote
        // {"b":{"d":3}} merge to {"a":1,"b":{"c":2,"d":3}}. An unparsable remote uses the asset
        // alone, and a failed decode returns fallback.
        return this.map { content ->
            val base = loadAssetJson(this@AppConfigRepository, fileName)
            val remote = runCatching { ConfigDefaults.lazyJson.parseToJsonElement(content) }.getOrNull()
            val merged = when {
                base == null -> remote
                remote == null -> base
                else -> ConfigDefaults.mergeJson(base, remote)
            }
            merged?.let { runCatching { ConfigDefaults.lazyJson.decodeFromJsonElement<T>(it) }.getOrNull() }
                ?: fallback
        }
    }

    companion object {

        // Parses a bundled asset once and caches the result, a failed parse included.
        @JvmStatic
        fun loadAssetJson(repository: AppConfigRepository, fileName: String): JsonElement? {
            // Locks objectCache rather than parsedCache, so this and parseConfig share one lock;
            // containsKey tells a cached null apart from an unread file.
            synchronized(repository.objectCache) {
                if (!repository.parsedCache.containsKey(fileName)) {
                    val text = repository.fileStore.read(fileName)
                    repository.parsedCache[fileName] = text?.let {
                        runCatching { ConfigDefaults.lazyJson.parseToJsonElement(it) }.getOrNull()
                    }
                }
                return repository.parsedCache[fileName]
            }
        }

        // Hides menu entries whose feature is switched off.
        @JvmStatic
        fun visibleMenuItems(config: NordeVexAppConfig): ArrayList<MineMenu> {
            // Returns a new list in the original order. Example: with customer service off, the
            // entry with id "customer" is dropped, while ids without a rule, such as "about",
            // stay.
            return config.mineMenus.filterTo(ArrayList()) { item ->
                val flags = config.featureFlags
                when (item.id) {
                    "customer" -> flags.customerServiceEnabled
                    "voice_reading" -> flags.voiceReadingEnabled
                    "update" -> flags.updateCheckEnabled
                    else -> true
                }
            }
        }
    }
}
