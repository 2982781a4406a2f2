/*
 * Connects the auth repository state, via MappedFlow and the J3 helpers, to a String handler that
 * runs VisibleStateCollector's phrase refresh.
 */
package app.home.state

import J3.j
import J3.l
import com.valmetia.newime.feature.home.HomeViewModel

internal class StartupCollector(private val viewModel: HomeViewModel) {
    suspend fun collect() {
        J3.B(MappedFlow(viewModel.authRepository.state, 0), 2)
            .l()
            .j { _: String ->
                VisibleStateCollector(viewModel).collect()
            }
    }
}
