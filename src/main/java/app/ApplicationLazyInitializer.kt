/*
 * Turns an index into the value one lazy yields: most indices read an injected provider, 1 and 10
 * build a new object each time, and 17 starts the business API; any other index throws
 * AssertionError.
 */
package app

import com.valmetia.newime.app.ValmetiaNewApplication

/** The initializer of one of the application's lazies; index names the injected provider it reads. */
class ApplicationLazyInitializer(private val application: ValmetiaNewApplication, private val index: Int) : () -> Any? {
    override fun invoke(): Any? = when (index) {
        1 -> StartupRefresher(application)
        2 -> application.membershipRepositoryProvider.get()
        3 -> application.speechEngineProvider.get()
        4 -> application.memoryResourceCacheProvider.get()
        5 -> application.subscriptionRepositoryProvider.get()
        6 -> application.deferredRuntimeServiceProvider.get()
        7 -> application.deferredSyncServiceProvider.get()
        8 -> application.profileRepositoryProvider.get()
        9 -> application.deferredContentServiceProvider.get()
        10 -> PushRegistrar(application)
        // The lazy's value is whatever startBusinessApiInitialization returns.
        17 -> application.startBusinessApiInitialization()
        18 -> application.accountRepositoryProvider.get()
        else -> throw AssertionError(index)
    }
}
