/*
 * Watches the raw config flow for the point-reading app rules entry. It passes each distinct
 * value, the default rules and the rules key through a FlowAdapter on the repository's dispatcher,
 * and hands each distinct result to the accessibility service's collector.
 */
package app.ui3

import app.config2.ConfigDefaults
import app.config2.FlowAdapter
import app.config2.PointReadingAppRulesKey
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flowOn

class ReadingRulesLoader(
    private val service: com.valmetia.newime.app.AccessibilityReadingService,
) {

    suspend fun run() {
    val repository = service.appContentRepository
    val rulesKey = PointReadingAppRulesKey()
    val defaultRules = ConfigDefaults.defaultValues.getValue("IME_POINT_READING_APP_RULES")
    val flow = J3.s(
        5,
        repository.rawConfigFlow,
        "IME_POINT_READING_APP_RULES",
    ).distinctUntilChanged()
    // collect suspends while the upstream flow is active, so run returns only when the flow
    // completes or the coroutine is cancelled.
    J3.w_2(
        FlowAdapter(
            flow,
            repository,
            defaultRules,
            rulesKey,
            7,
        ).flowOn(repository.dispatcher),
        4,
    ).distinctUntilChanged().collect(ServiceStateCollector2(service, 0))
    }
    }
