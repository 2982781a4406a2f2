package app.ads

import kotlinx.coroutines.withContext

internal suspend fun LoadConfigJob(repository: app.ads.AdManager, tag: String) =
    withContext(repository.api.dispatchers.io) {
        InitializeCoroutine(tag, repository.api)
    }
