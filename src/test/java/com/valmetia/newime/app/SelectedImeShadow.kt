package com.valmetia.newime.app

import android.view.inputmethod.InputMethodInfo
import android.view.inputmethod.InputMethodManager
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowInputMethodManager

/** Robolectric's input-method manager, plus the current input method that SDK 34+ reports (its own shadow has none). */
@Implements(InputMethodManager::class)
class SelectedImeShadow : ShadowInputMethodManager() {
    @Implementation(minSdk = 34)
    protected fun getCurrentInputMethodInfo(): InputMethodInfo? = current

    companion object {
        var current: InputMethodInfo? = null
    }
}
