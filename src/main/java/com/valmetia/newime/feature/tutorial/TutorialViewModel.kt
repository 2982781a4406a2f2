package com.valmetia.newime.feature.tutorial

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.remote.RemoteFlowHolder
import app.remote.RemoteState
import app.remote.TutorialPayload
import app.tutorial.TutorialUiState
import app.tutorial.tutorialRemoteUiState
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn

/** The tutorial tab's state from the server's tutorial that the holder loads and caches. */
class TutorialViewModel(val holder: RemoteFlowHolder) : ViewModel() {
    val state: StateFlow<TutorialUiState> = combine(holder.profileData, holder.profileError, holder.profileLoading) { data, error, loading ->
        // Once content is there, a failed reload only shows as a refresh error.
        tutorialRemoteUiState(remoteState(data, error), loading == true && data != null, error?.toString()?.takeIf { data != null })
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), TutorialUiState())

    fun refresh() {
        holder.profileRefreshLoader.load(force = true)
    }

    companion object {
        fun remoteState(data: Any?, error: Any? = null): RemoteState<TutorialPayload> = when {
            data != null -> RemoteState.Success(data as TutorialPayload)
            error != null -> RemoteState.Error(error.toString())
            else -> RemoteState.Loading
        }
    }
}
