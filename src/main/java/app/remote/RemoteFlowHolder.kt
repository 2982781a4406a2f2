/*
 * Builds two ConsentFormObserver loaders, one for HomeResponseDto and one for TutorialResponseDto,
 * and exposes each loader's data, error and loading flows. Both loaders share HomeContentFetcher
 * calls, the store's disk cache, the image runtime, a millisecond clock and the IO dispatcher. A
 * separate list state flow starts empty. At the end of init, an ad flow from AdUtils is launched
 * with a callback bound to this holder.
 */
package app.remote

import ads.support.AdUtils
import app.config2.StateHolder
import app.environment.Environment
import image.cache.ImageCache
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class RemoteFlowHolder(
    environment: Environment,
    businessApi: StateHolder,
    runtime: ImageCache.Runtime,
    store: ImageCache,
    auth: AuthRepository,
) {
    val refreshAction: () -> Any?
    val homeContentFetcher: () -> Long
    val state: MutableStateFlow<List<Any?>>
    val stateReadOnly: StateFlow<List<Any?>>
    @JvmField internal val userRefreshLoader: ConsentFormObserver<HomeResponseDto>
    val userData: StateFlow<Any?>
    val userError: StateFlow<Any?>
    val userLoading: StateFlow<Any?>
    @JvmField internal val profileRefreshLoader: ConsentFormObserver<TutorialResponseDto>
    val profileData: StateFlow<Any?>
    val profileError: StateFlow<Any?>
    val profileLoading: StateFlow<Any?>

    init {
        val fetcher = HomeContentFetcher(auth)
        val contacts = fetcher::fetch
        // The action is built with the same environment and businessApi that the ad flow receives.
        val invokeAction = PaymentInvokeAction(environment, businessApi, 2)
        val videosFlow = AdUtils.createFlow(
            environment,
            businessApi,
            runtime,
            null
        )
        val context = Dispatchers.IO

        refreshAction = invokeAction
        // A wall-clock millisecond supplier, handed to both loaders as their clock.
        homeContentFetcher = { System.currentTimeMillis() }
        state = MutableStateFlow(emptyList())
        // Read-only view over state; callers cannot change the list through it.
        stateReadOnly = state.asStateFlow()

        val userSerializer = HomeResponseDto.serializer()
        val userResponseMapper = HomeResponseMapper::toDomain
        // ReportTextAction is created with this holder and a different index for each hookup: 0
        // and 1 here, 2 for the tutorial loader and 3 for the ad flow.
        userRefreshLoader = ConsentFormObserver(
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
            context = context
        )
        // These are the loader's own flows, exposed directly without copying.
        userData = userRefreshLoader.data
        userError = userRefreshLoader.error
        userLoading = userRefreshLoader.loading

        val profileSerializer = TutorialResponseDto.serializer()
        // fetchTutorial is passed as the fetch function, while the home loader uses fetch.
        val profileMapper = TutorialResponseMapper::toDomain
        // Unlike the user loader, this one registers no onLoaded callback.
        profileRefreshLoader = ConsentFormObserver(
            ReportTextAction(this, 2),
            86400000L,
            2592000000L,
            profileSerializer,
            fetcher::fetchTutorial,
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

        // Runs last in init, after every property has been assigned.
        AdUtils.launchUndispatched(videosFlow, ReportTextAction(this, 3))
    }
}
