/*
 * Feeds each upstream value either into a restartable transform or into a typed config decoder,
 * and then emits to one downstream collector. The variant fixed at construction picks the branch
 * in emit. The second constructor sets variant 0 and holds a shared job reference, a scope and a
 * transformer. The first constructor holds the repository, the config key and a fallback, which
 * the config branches hand to loadFrom. loadFrom reads the repository's parsed object for the key
 * and shares the repository's object cache, locking on that map for every read and write.
 */
package app.config

import app.config2.AboutConfig
import app.config2.AppAnnouncementConfig
import app.config2.AppConfigRepository
import app.config2.ConfigDefaults
import app.config2.CustomerServiceConfig
import app.config2.EmojiTabsConfig
import app.config2.KeyboardSettingsMenuConfig
import app.config2.MemberPageConfig
import app.config2.MemberPurchaseConfig
import app.config2.PointReadingAppRulesConfig
import app.config2.VoiceInputLanguagesConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import kotlinx.serialization.DeserializationStrategy
import kotlin.jvm.internal.Ref

class ConfigCacheFlow : FlowCollector<Any?> {
    private val variant: Int
    private val downstream: FlowCollector<Any?>
    /**
     * What holder, key and payload hold depends on the variant: for 0 they are the job reference,
     * the scope and the transformer, and for the rest they are the repository, the config key and
     * the fallback.
     */
    private val holder: Any?
    private val key: Any?
    private val payload: Any?

    constructor(
        downstream: FlowCollector<Any?>,
        repository: AppConfigRepository,
        key: String,
        fallback: Any?,
        variant: Int
    ) {
        this.variant = variant
        this.downstream = downstream
        this.holder = repository
        this.key = key
        this.payload = fallback
    }

    // 分支 0：每个新值都会取消上一个子协程，再以 UNDISPATCHED 启动新的
    constructor(
        previousJob: Ref.ObjectRef<Job?>,
        scope: CoroutineScope,
        transformer: LatestTransformFlow,
        downstream: FlowCollector<Any?>
    ) {
        this.variant = 0
        this.holder = previousJob
        this.key = scope
        this.payload = transformer
        this.downstream = downstream
    }

    /**
     * Variants 1 to 8 map to fixed config types, and any other non-zero variant decodes voice
     * input languages; for example, variant 3 casts the value to String? and decodes
     * CustomerServiceConfig. In those branches a non-String value fails the cast with
     * ClassCastException.
     */
    override suspend fun emit(value: Any?) {
        when (variant) {
            0 -> launchLatest(value)
            1 -> fetchAboutConfig(value as String?)
            2 -> fetchAppAnnouncement(value as String?)
            3 -> fetchCustomerService(value as String?)
            4 -> fetchEmojiTabs(value as String?)
            5 -> fetchKeyboardSettingsMenu(value as String?)
            6 -> fetchMemberPage(value as String?)
            7 -> fetchMemberPurchase(value as String?)
            8 -> fetchPointReadingAppRules(value as String?)
            else -> fetchVoiceInputLanguages(value as String?)
        }
    }

    private suspend fun launchLatest(value: Any?) {
        @Suppress("UNCHECKED_CAST")
        val previousJob = holder as Ref.ObjectRef<Job?>
        // The reference is shared across emits, so it holds the child launched by the previous
        // value.
        val job = previousJob.element
        if (job != null) {
            job.cancel(ChildCancellationException("Child of the scoped flow was cancelled"))
            // Joining after cancel makes the old transform finish before the new one starts, so at
            // most one transform per collector runs at a time.
            job.join()
        }
        val transformer = payload as LatestTransformFlow
        // UNDISPATCHED runs the new child in the caller's thread until its first suspension point.
        previousJob.element = (key as CoroutineScope).launch(start = CoroutineStart.UNDISPATCHED) {
            transformer.transform(downstream, value)
        }
    }

    /**
     * Each fetch method differs only in the serializer it passes; the emitted value may be the
     * fallback, or null if the fallback is null.
     */
    private suspend fun fetchAboutConfig(value: String?) {
        downstream.emit(loadFrom(value, AboutConfig.serializer()))
    }

    private suspend fun fetchVoiceInputLanguages(value: String?) {
        downstream.emit(loadFrom(value, VoiceInputLanguagesConfig.serializer()))
    }

    private suspend fun fetchPointReadingAppRules(value: String?) {
        downstream.emit(loadFrom(value, PointReadingAppRulesConfig.serializer()))
    }

    private suspend fun fetchMemberPurchase(value: String?) {
        downstream.emit(loadFrom(value, MemberPurchaseConfig.serializer()))
    }

    private suspend fun fetchMemberPage(value: String?) {
        downstream.emit(loadFrom(value, MemberPageConfig.serializer()))
    }

    private suspend fun fetchKeyboardSettingsMenu(value: String?) {
        downstream.emit(loadFrom(value, KeyboardSettingsMenuConfig.serializer()))
    }

    private suspend fun fetchEmojiTabs(value: String?) {
        downstream.emit(loadFrom(value, EmojiTabsConfig.serializer()))
    }

    private suspend fun fetchCustomerService(value: String?) {
        downstream.emit(loadFrom(value, CustomerServiceConfig.serializer()))
    }

    private suspend fun fetchAppAnnouncement(value: String?) {
        downstream.emit(loadFrom(value, AppAnnouncementConfig.serializer()))
    }

    // value 非空时与仓库中的原始配置合并后解析；value 为空或解析失败时读取 "object:" 缓存
    private inline fun <reified T : Any> loadFrom(
        value: String?,
        serializer: DeserializationStrategy<T>
    ): T? {
        val repository = holder as AppConfigRepository
        val configKey = key as String
        // The result starts as the fallback and stays so unless a decode succeeds.
        var result: T? = payload as T?
        if (value == null) {
            synchronized(repository.objectCache) {
                val cache = repository.objectCache
                val cacheKey = "object:$configKey"
                // The cache is keyed only by the config key with an "object:" prefix, so every
                // serializer reading the same key shares one entry.
                var cached = cache[cacheKey]
                if (cached == null) {
                    val element = repository.loadParsedObject(configKey)
                    if (element != null) {
                        val decoded = runCatching {
                            // A decode failure is caught, and the fallback is kept.
                            ConfigDefaults.lazyJson.decodeFromJsonElement(serializer, element)
                        }
                        if (decoded.isSuccess) {
                            result = decoded.getOrThrow()
                        }
                    }
                    // The fallback is stored on a failed decode too; a null stored here reads as a
                    // miss, so the next call decodes again.
                    cache[cacheKey] = result
                    cached = result
                }
                result = cached as T
            }
        } else {
            val element = repository.loadParsedObject(configKey)
            // If the repository has no parsed object, the fallback is returned and the cache is
            // not touched.
            if (element != null) {
                val decoded = runCatching {
                    val json = ConfigDefaults.lazyJson
                    // The repository's object and the parsed value are combined before decoding; a
                    // malformed value string throws inside runCatching and goes to the cache path.
                    val merged = ConfigDefaults.mergeElements(element, json.parseToJsonElement(value))
                    json.decodeFromJsonElement(serializer, merged)
                }
                if (decoded.exceptionOrNull() == null) {
                    result = decoded.getOrThrow()
                } else {
                    synchronized(repository.objectCache) {
                        val cache = repository.objectCache
                        val cacheKey = "object:$configKey"
                        var cached = cache[cacheKey]
                        if (cached == null) {
                            // On a miss, the same repository object is decoded alone, without the
                            // value.
                            val cachedElement = repository.loadParsedObject(configKey)
                            if (cachedElement != null) {
                                val fallbackDecoded = runCatching {
                                    ConfigDefaults.lazyJson.decodeFromJsonElement(serializer, cachedElement)
                                }
                                if (fallbackDecoded.isSuccess) {
                                    result = fallbackDecoded.getOrThrow()
                                }
                            }
                            cache[cacheKey] = result
                            cached = result
                        }
                        result = cached as T
                    }
                }
            }
        }
        // The function is inline and reified, so each fetch method gets its own copy of this body.
        return result
    }
}
