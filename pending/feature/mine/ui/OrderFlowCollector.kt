package feature.mine.ui

import app.home.state.DerivedFlow
import app.ui2.EventCollector
import com.valmetia.newime.feature.mine.MineViewModel

class OrderFlowCollector(private val viewModel: MineViewModel) {

    suspend fun collect() {
        val originalFlow = viewModel.authRepository.state
        val invalidFlow = J3.n.l(
            DerivedFlow(originalFlow, 1)
        )
        // Suspends for as long as the derived flow keeps emitting.
        invalidFlow.collect(EventCollector(viewModel, 2))
    }
}
