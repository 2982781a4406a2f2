/*
 * Holds the tutorial screen's state as one immutable value; defaults describe a first load in
 * progress with empty config and no groups.
 */
package app.tutorial

import app.config2.TutorialBanner
import app.config2.TutorialConfig
import app.remote.TutorialVideoGroup

data class TutorialUiState(
    val config: TutorialConfig = TutorialConfig("", TutorialBanner(), emptyList()),
    val videoGroups: List<TutorialVideoGroup> = emptyList(),
    val isLoading: Boolean = true,
    val errorMessage: String? = null,
    val isRefreshing: Boolean = false,
    val refreshError: String? = null,
)
