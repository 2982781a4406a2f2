package app.config2

import android.content.Context
import app.environment.Environment
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

/**
 * Smallest form of the remote-config repository (the full class waits in pending/ for the
 * remote-config part): the mine sub-pages' configs, as their bundled defaults.
 */
class AppConfigRepository(
    context: Context,
    environment: Environment,
) {
    fun observeCustomerService(): Flow<CustomerServiceConfig> = flowOf(CustomerServiceConfig())

    fun observeMemberPage(): Flow<MemberPageConfig> = flowOf(MemberPageConfig())

    fun observeAboutPage(): Flow<AboutConfig> = flowOf(AboutConfig())
}
