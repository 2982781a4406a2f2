/*
 * Removes window dimming and restores a previously saved status bar appearance. applyWindowStyle
 * clears the dim amount and the dim-behind flag, and may hand the saved appearance to a restore
 * posted for the next animation frame. resetWindowStyle clears the dim fields and then calls
 * applyWindowStyle, unless nothing is dimmed or saved.
 */
package app.ui3

import android.view.Window
import android.view.WindowManager
import androidx.core.view.WindowCompat

/**
 * [StatusBarStyler] 的职责：
 *  - 缓存/还原状态栏前景图标颜色；
 *  - 清除 [Window] 的背景变暗效果；
 *  - 无需还原时跳过写入。
 */
class StatusBarStyler(private val windowProvider: () -> Window?) {
    /**
     * Null means there is nothing to restore; applyWindowStyle consumes the value and sets it back
     * to null.
     */
    var savedLightStatusBars: Boolean? = null
    var pendingDimAmount: Float = 0f
    var savedDimAmount: Float = 0f
    var savedFlags: Int = 0
    var dimmed: Boolean = false

    fun applyWindowStyle(window: Window) {
        val params = window.attributes
        params.dimAmount = 0f
        params.flags = params.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND.inv()
        window.attributes = params
        val savedLight = savedLightStatusBars
        if (savedLight != null) {
            val insetsController = WindowCompat.getInsetsController(window, window.decorView)
            // The inverted value is applied now, and StatusBarRestore receives the saved value to
            // run on the next animation frame.
            insetsController.isAppearanceLightStatusBars = !savedLight
            window.decorView.postOnAnimation(app.ui3.StatusBarRestore(this, insetsController, savedLight))
        }
        savedLightStatusBars = null
    }

    fun resetWindowStyle() {
        if (
            pendingDimAmount == 0f &&
            savedDimAmount == 0f &&
            !dimmed &&
            savedLightStatusBars == null &&
            windowProvider()?.attributes?.let { params ->
                (params.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND) == 0 &&
                    params.dimAmount == 0f
            } != false
        ) {
            return
        }
        pendingDimAmount = 0f
        savedDimAmount = 0f
        dimmed = false
        windowProvider()?.let { window -> applyWindowStyle(window) }
    }
}
