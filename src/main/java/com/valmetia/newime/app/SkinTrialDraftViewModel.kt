package com.valmetia.newime.app

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.text.input.TextFieldValue
import androidx.lifecycle.ViewModel

/**
 * The text typed in the skin trial dialog. It lives in a view model so the draft outlives closing
 * and reopening the dialog.
 */
class SkinTrialDraftViewModel : ViewModel() {
    val draftText = mutableStateOf(TextFieldValue())
}
