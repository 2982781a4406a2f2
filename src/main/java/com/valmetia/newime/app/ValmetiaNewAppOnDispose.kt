package com.valmetia.newime.app

import androidx.compose.runtime.DisposableEffectResult
import app.ui3.ComponentHolder

/** ResumeEffectCallback's disposable effect result: stops the screen-reader holder it started. */
class ValmetiaNewAppOnDispose(private val holder: ComponentHolder) : DisposableEffectResult {
    override fun dispose() = holder.stop()
}
