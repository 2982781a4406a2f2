package app.common

import app.config2.StateHolder
import app.environment.Environment
import app.remote.AuthRepository
import image.cache.ImageCache
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach

/**
 * Emits each time the member scope (the account's uid or the business API's state) changes after
 * the first value. The environment is fixed for the process and the runtime has no state of its own.
 */
fun memberScopeChanges(
    environment: Environment,
    businessApi: StateHolder,
    runtime: ImageCache.Runtime?,
    authRepository: AuthRepository,
): Flow<Any> = combine(authRepository.sessionState.map { it.userUid }, businessApi.state) { uid, api ->
    listOf(environment, uid, api)
}.distinctUntilChanged().drop(1)

/** Runs action on every value of changes, for the life of the process. */
fun observeChanges(changes: Flow<Any>, action: () -> Unit) {
    changes.onEach { action() }.launchIn(CoroutineScope(SupervisorJob() + Dispatchers.Default))
}
