package app.remote

import ads.support.AdUtils
import app.config2.StateHolder
import environment.Environment
import image.cache.CacheRuntime
import image.cache.CacheStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Both loaders share the disk cache, runtime, clock and IO dispatcher. They differ in serializer,
 * fetcher, mapper and the two numeric arguments.
 */
class RemoteFlowHolder(
    environment: Environment,
    businessApi: StateHolder,
    runtime: CacheRuntime,
    store: CacheStore,
    auth: AuthRepository,
) {
    val refreshAction: () -> Any?
    val homeContentFetcher: () -> Long
    val state: MutableStateFlow<List<Any?>>
    val stateReadOnly: StateFlow<List<Any?>>
    val userRefreshLoader: ConsentFormObserver<Any>
    val userData: StateFlow<Any?>
    val userError: StateFlow<Any?>
    val userLoading: StateFlow<Any?>
    val profileRefreshLoader: ConsentFormObserver<Any>
    val profileData: StateFlow<Any?>
    val profileError: StateFlow<Any?>
    val profileLoading: StateFlow<Any?>

    init {
        val contacts = ContactsAction(auth, null)
        val fetcher = HomeContentFetcher(auth, null)
        val invokeAction = PaymentInvokeAction(environment, businessApi, 2)
        val videosFlow = AdUtils.flow(
            environment,
            businessApi,
            runtime,
            null
        )
        val context = Dispatchers.IO

        refreshAction = invokeAction
        // This wall-clock millisecond supplier is the clock handed to both loaders.
        homeContentFetcher = { System.currentTimeMillis() }
        state = MutableStateFlow(emptyList())
        stateReadOnly = state.asStateFlow()

        val userSerializer = HomeResponseDto.serializer()
        val userResponseMapper = HomeResponseMapper
        // `this` escapes before init completes. An action run during construction would see
        // properties assigned further down still unset.
        userRefreshLoader = ConsentFormObserver<Any>(
            ReportTextAction(this, 0),
            900000L,
            604800000L,
            userSerializer,
            contacts,
            userResponseMapper,
            "请求失败，请稍后重试",
            store.diskCache,
            runtime,
            homeContentFetcher,
            onLoaded = ReportTextAction(this, 1),
            onError = androidx.room.c_2(this, 15),
            context = context
        )
        userData = userRefreshLoader.data
        userError = userRefreshLoader.error
        userLoading = userRefreshLoader.loading

        val profileSerializer = TutorialResponseDto.serializer()
        val profileMapper = TutorialResponseMapper
        // Unlike the user loader, this one registers no onLoaded or onError callbacks.
        profileRefreshLoader = ConsentFormObserver<Any>(
            ReportTextAction(this, 2),
            86400000L,
            2592000000L,
            profileSerializer,
            fetcher,
            profileMapper,
            "请求失败，请稍后重试",
            store.diskCache,
            runtime,
            homeContentFetcher,
            context = context
        )
        profileData = profileRefreshLoader.data
        profileError = profileRefreshLoader.error
        profileLoading = profileRefreshLoader.loading

        // This runs last, so every property is assigned before the flow's action can reach this
        // holder.
        AdUtils.launchUndispatched(videosFlow, ReportTextAction(this, 3))
    }
}
