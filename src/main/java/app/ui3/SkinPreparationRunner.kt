/*
 * Calls findSkin with the trimmed skin id from the current settings value and ignores what it
 * returns.
 */
package app.ui3

import android.util.Log
import com.valmetia.newime.app.ValmetiaNewApplication
import java.util.concurrent.CancellationException

/**
 * 预备已选皮肤；协程取消照常向上抛出，其余异常只记日志。
 */
internal class SkinPreparationRunner(private val application: ValmetiaNewApplication) {
    suspend operator fun invoke() {
        try {
            application.skinPackageStore.findSkin(application.userSettingsRepository.settings.value.keyboardSkinId.trim())
        } catch (exception: CancellationException) {
            throw exception
        } catch (exception: Exception) {
            Log.w("ValmetiaNewApplication", "所选皮肤预备失败", exception)
        }
    }
}
