/*
 * Collects the auth repository's session state through DerivedFlow, skips consecutive duplicates,
 * and passes each value to an EventCollector, suspending while collection runs.
 */
package feature.mine.ui

import app.home.state.DerivedFlow
import app.ui2.EventCollector
import com.valmetia.newime.feature.mine.MineViewModel
import kotlinx.coroutines.flow.distinctUntilChanged

class OrderFlowCollector(private val viewModel: MineViewModel) {

    suspend fun collect() {
        val originalFlow = viewModel.authRepository.sessionState
        val invalidFlow = DerivedFlow(originalFlow, 1).distinctUntilChanged()
        invalidFlow.collect(EventCollector(viewModel, 2))
    }
}
