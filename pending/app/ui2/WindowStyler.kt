/*
 * Applies one of three fixed window appearance setups, chosen once from an integer variant when
 * the styler is built and rerun on each invoke. Each setup does nothing for a null window;
 * otherwise it makes the status and navigation bars transparent and asks for light bar appearance.
 */
package app.ui2

import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.webkit.internal.a_2

class WindowStyler(
        window : Window?,
        variant : Int
) : Function0<Unit> {

    /**
     * Used for any variant other than 0 or 1. It resizes the window for the soft keyboard, keeps a
     * 0.3 dim behind the window and sets light status bar appearance through the insets
     * controller.
     */
    private data class SystemUiSettings(
        val window: Window?
    ) : Function0<Unit> {
        override operator fun invoke() {
            with(window) {
                if (this != null) {
                    setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
                    statusBarColor = 0
                    navigationBarColor = 0
                    setDimAmount(0.3f)
                    WindowCompat.getInsetsController(this, decorView).isAppearanceLightStatusBars = true
                }
            }
        }
    }

    /**
     * Variant 1 clears the behind-window dim flag and sets the dim amount to zero. It then applies
     * the same bar appearance as the bottom-sheet setup.
     */
    private data class ImeSettings(
            val window: Window?
    ) : Function0<Unit> {
        override operator fun invoke() {
            with(window) {
                this?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                this?.setDimAmount(0f)
                this?.statusBarColor = 0
                this?.navigationBarColor = 0
                // The a_2.l call runs only on API level 29 and above.
                if (Build.VERSION.SDK_INT >= 29) {
                    this?.let { a_2.l(it) }
                }
                if (this != null) {
                    WindowInsetsControllerCompat(this, this.decorView).run {
                        isAppearanceLightNavigationBars = true
                    }
                }
                // The light status bar flag is ORed in, so flags already set on the decor view are
                // kept.
                this?.decorView?.let {
                    it.systemUiVisibility = it.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                }
            }
        }
    }

    /**
     * Variant 0 applies the same bar colours and light appearance as the IME setup, but leaves the
     * window's dim settings as they are.
     */
    private data class AndroidBottomSheetSettings(
        val window: Window?
    ) : Function0<Unit> {

        override operator fun invoke() {
            with(window) {
                this?.statusBarColor = Color.Transparent.toArgb()
                this?.navigationBarColor = Color.Transparent.toArgb()
                if (Build.VERSION.SDK_INT >= 29) {
                    this?.let { a_2.l(it) }
                }
                if (this != null) {
                    WindowInsetsControllerCompat(this, this.decorView).run {
                        isAppearanceLightNavigationBars = true
                    }
                }
                this?.decorView?.let {
                    it.systemUiVisibility = it.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                }
            }
        }
    }

    private val _block: () -> Unit

    /**
     * Any variant other than 0 or 1, such as 2 or -1, selects SystemUiSettings.
     */
    init {
        when (variant) {
            0 ->_block = AndroidBottomSheetSettings(window)
             1 -> _block =  ImeSettings(window)
            else -> _block = SystemUiSettings(window)
        }
    }

    override fun invoke(): Unit = _block.invoke()
}
