package com.valmetia.newime.app.update

import androidx.core.content.pm.PackageInfoCompat
import app.io.closeable.updateApkFile
import com.valmetia.newime.app.MemberEntriesTestBase
import com.valmetia.newime.app.SelectedImeShadow
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The running app's update: the server's newer version is offered, downloaded from it, and a package whose hash is wrong refused. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [SelectedImeShadow::class])
class UpdateFromServerTest : MemberEntriesTestBase() {
    @Test
    fun theServersNewerVersionIsDownloadedAndAPackageWithAWrongHashRefused() {
        val installed = PackageInfoCompat.getLongVersionCode(app.packageManager.getPackageInfo(app.packageName, 0))
        server.features["IME_UPDATE_CONFIG"] =
            """{"latestVersionCode":${installed + 1},"latestVersionName":"9.9","updateLevel":1,"official":{"apkUrl":"https://downloads.example/updates/client.apk","sha256":"${"0".repeat(64)}","signatureSha256":"${"a".repeat(64)}"}}"""
        server.updatePackage = ByteArray(40_000) { it.toByte() }
        val activity = openFromKeyboard("Home")
        // Once the remote config is in, a check (the mine menu's entry calls it) offers the update.
        await { activity.appConfigRepository.getMergedConfig().updateConfig != null }
        activity.updateViewModel.requestManualCheck()
        await { "V9.9" in texts() }
        tap("去更新")
        await { "更新包 SHA256 校验失败" in texts() }
        assertFalse(updateApkFile(app.cacheDir, installed + 1)!!.exists())
    }
}
