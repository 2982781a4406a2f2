/*
 * Builds a cached, encoded snapshot of the non-default phrase groups from the remote source. It
 * returns null when there is no source or when the loader yields nothing.
 */
package app.remote

import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.ListSerializer

/**
 * 在数据源的上下文中加载分组，过滤掉 isDefaultPhrase 命中的分组后序列化为字节载荷。
 */
internal class SyncPayloadLambda(
    private val repository: PhraseSyncManager,
) {
    suspend operator fun invoke(token: String): CachedResource? {
        val source = repository.remoteSourceOrNull ?: return null
        // The clock is read on the caller's side before the switch to the source's dispatcher.
        // CachedValueLoader then runs there with the token as its device id.
        val resource = withContext(
            source.dispatcher,
            CachedValueLoader(
                source = source,
                deviceId = token,
                nowMillis = repository.nowMillisProvider(),
            ),
        )
            ?: return null
        val payload = RemoteJson.lazyJson.encodeToString(
            ListSerializer(PhraseGroupConfig.serializer()),
            resource.groups
                .filterNot(ConfigDefaults::isDefaultPhrase),
        )
        return CachedResource(
            payload = IntParser.encode(payload),
            savedAtMillis = resource.savedAtMillis,
            null,
            null,
        )
    }
}
