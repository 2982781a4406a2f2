/*
 * Explains why installing an update needs the unknown-sources permission, sends the user to this
 * package's settings page for it, and installs the cached update once they return with it granted.
 * The settingsOpened flag, kept across recreation through the saved state, marks that the user
 * went to settings. onResume then checks the grant, verifies the cached APK for the version code
 * from the launching intent on the IO dispatcher, and hands it to the system installer.
 * permissionRequested makes that path run once unless the button resets it, and each outcome of
 * that path finishes the activity.
 */
package com.valmetia.newime.app.update

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.paneTitle
import androidx.compose.ui.semantics.semantics
import androidx.core.net.toUri
import androidx.lifecycle.lifecycleScope
import app.io.closeable.updateApkFile
import com.king.app.updater.util.AppUtils
import com.ggdfwl.imezmsrf.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class InstallUpdatePermissionActivity : ComponentActivity() {
    /**
     * Set before leaving for settings so the next onResume knows to check the grant; saved and
     * restored so recreation while away does not lose it.
     */
    private var settingsOpened = false
    /**
     * Not saved in instance state, so a recreated activity starts with it false.
     */
    private var permissionRequested = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A null bundle on first launch makes this false.
        settingsOpened = savedInstanceState?.getBoolean("settingsOpened") == true

        setContent {
            InstallPermissionScreen()
        }
    }

    override fun onResume() {
        super.onResume()
        // All three conditions are needed: without settingsOpened the first resume would install
        // before the user acted, and without permissionRequested every later resume would repeat
        // the install.
        if (settingsOpened && !permissionRequested && packageManager.canRequestPackageInstalls()) {
            permissionRequested = true
            // A missing extra gives version code 0, which is passed on unchanged to locate and
            // verify the cached file.
            val targetVersionCode = intent.getLongExtra("targetVersionCode", 0L)
            // Any exception while locating the file, or a path that is not a regular file, leaves
            // file null and leads to the failure toast below.
            val file = runCatching {
                updateApkFile(cacheDir, targetVersionCode)?.takeIf { it.isFile }
            }.getOrNull()
            val expectedSha256 = intent.getStringExtra("sha256")
            val expectedSignatureSha256 = intent.getStringExtra("signatureSha256")
            // Both expected digests come from the intent; if either is missing, nothing is
            // verified or installed.
            if (file == null || expectedSha256 == null || expectedSignatureSha256 == null) {
                Toast.makeText(
                    this,
                    "\u66f4\u65b0\u5305\u4fe1\u606f\u5df2\u5931\u6548\uff0c\u8bf7\u91cd\u65b0\u4e0b\u8f7d",
                    Toast.LENGTH_SHORT
                ).show()
                finish()
                return
            }
            // Runs on the activity's lifecycle scope, so the verification and install are dropped
            // if the activity is destroyed first.
            lifecycleScope.launch {
                // UpdatePackageVerifier deletes a refused package, and turns an exception into a failure message.
                @Suppress("UNCHECKED_CAST")
                val validationMessage = withContext(
                    Dispatchers.IO,
                    UpdatePackageVerifier(
                        targetVersionCode,
                        this@InstallUpdatePermissionActivity,
                        file,
                        expectedSha256,
                        expectedSignatureSha256,
                        null
                    ) as suspend CoroutineScope.() -> String?
                )
                // A non-null message means the package was refused; it is shown and the activity
                // closes without installing.
                if (validationMessage != null) {
                    Toast.makeText(this@InstallUpdatePermissionActivity, validationMessage, Toast.LENGTH_SHORT).show()
                    finish()
                    return@launch
                }
                try {
                    // The file is exposed to the installer through a FileProvider whose authority
                    // is this package name plus the AppUpdaterFileProvider suffix, which must
                    // match the provider declared for the app.
                    AppUtils.installApk(
                        this@InstallUpdatePermissionActivity,
                        file,
                        "$packageName.AppUpdaterFileProvider"
                    )
                } catch (error: Throwable) {
                    Log.e(
                        "InstallUpdatePermission",
                        "\u6388\u6743\u540e\u65e0\u6cd5\u6253\u5f00\u7cfb\u7edf\u5b89\u88c5\u7a0b\u5e8f",
                        error
                    )
                    Toast.makeText(
                        this@InstallUpdatePermissionActivity,
                        "\u65e0\u6cd5\u6253\u5f00\u7cfb\u7edf\u5b89\u88c5\u7a0b\u5e8f",
                        Toast.LENGTH_SHORT
                    ).show()
                }
                // Reached after a successful launch and after a caught install error alike.
                finish()
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean("settingsOpened", settingsOpened)
        super.onSaveInstanceState(outState)
    }

    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    private fun InstallPermissionScreen() {
        // Picks the dark or light scheme from the system setting when composed.
        MaterialTheme(
            colorScheme = if (isSystemInDarkTheme()) {
                darkColorScheme(
                    primary = Blue160,
                    surface = DarkSurface,
                    background = DarkSurface
                )
            } else {
                lightColorScheme(
                    primary = Blue100,
                    surface = Grey97,
                    background = Grey97
                )
            }
        ) {
            Scaffold(
                containerColor = MaterialTheme.colorScheme.surface,
                topBar = {
                    TopAppBar(
                        title = { Text(InstallPermission.title) },
                        navigationIcon = {
                            IconButton(onClick = { finish() }) {
                                // The back arrow's icon; its button finishes the activity like the
                                // exit button below.
                                Icon(
                                    painter = painterResource(R.drawable.ic_clipboard_back),
                                    contentDescription = InstallPermission.exitDescription
                                )
                            }
                        }
                    )
                }
            ) { padding ->
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(padding)
                        .padding(Spacing.Large)
                        .semantics { paneTitle = InstallPermission.title },
                    verticalArrangement = Arrangement.spacedBy(Spacing.Medium)
                ) {
                    Text(
                        text = InstallPermission.heading,
                        style = MaterialTheme.typography.titleMedium
                    )
                    Text(
                        text = InstallPermission.bodyFirst,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                    Text(
                        text = InstallPermission.bodySecond,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                    Spacer(Modifier.height(Spacing.Small))
                    Button(
                        modifier = Modifier.fillMaxWidth(),
                        shape = Radius.Control,
                        onClick = {
                            if (packageManager.canRequestPackageInstalls()) {
                                // Already granted: mark settings as done and clear
                                // permissionRequested, then call onResume directly so the
                                // verify-and-install path runs without leaving the screen.
                                settingsOpened = true
                                permissionRequested = false
                                onResume()
                                return@Button
                            }
                            try {
                                // Set before starting settings so the onResume after returning
                                // sees it; reset in the catch if no activity could be opened.
                                settingsOpened = true
                                // Opens the unknown-sources page scoped to this package through a
                                // package: URI.
                                startActivity(
                                    Intent(
                                        Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                                        "package:$packageName".toUri()
                                    )
                                )
                            } catch (error: Throwable) {
                                settingsOpened = false
                                Log.e("InstallUpdatePermission", InstallPermission.openSettingsFailureLog, error)
                                Toast.makeText(this@InstallUpdatePermissionActivity, InstallPermission.openSettingsFailureMessage, Toast.LENGTH_SHORT).show()
                            }
                        }
                    ) {
                        Text(InstallPermission.openAuthorization)
                    }
                    // Leaves without installing; the cached file is not touched here.
                    OutlinedButton(
                        modifier = Modifier.fillMaxWidth(),
                        shape = Radius.Control,
                        onClick = ::finish
                    ) {
                        Text(InstallPermission.exitButton)
                    }
                }
            }
        }
    }
}
