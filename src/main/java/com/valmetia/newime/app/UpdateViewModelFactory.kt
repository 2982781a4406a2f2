/*
 * Builds UpdateViewModel for MainActivity, passing the activity's updateChecker check and
 * startUpdate functions as references; requesting any other ViewModel class fails the require.
 */
package com.valmetia.newime.app

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class UpdateViewModelFactory(private val activity: MainActivity) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        require(modelClass.isAssignableFrom(UpdateViewModel::class.java))
        val provider = activity.updateChecker
        return UpdateViewModel(
            provider::check,
            provider::startUpdate,
        ) as T
    }
}
