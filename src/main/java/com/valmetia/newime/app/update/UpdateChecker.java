/*
 * Decides whether a remote update configuration offers a newer official package, and starts
 * installing a package that has already been staged. resolveUpdate turns the configuration into
 * Available carrying an UpdateInfo, or into NoUpdate. installStagedUpdate either launches the
 * permission screen or the system installer. Progress and failures reach the caller only through
 * postAction, which hands each UpdateStatus and message to the callback on the main looper.
 */
package com.valmetia.newime.app.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

import kotlin.Result.Failure;
import kotlin.ResultKt;
import kotlin.text.StringsKt;

import app.skin.download.ImeServiceBridge;

import app.update.Available;
import app.update.NoUpdate;
import app.update.OfficialUpdateConfig;
import app.update.UpdateConfig;
import app.update.UpdateEnvironment;
import app.update.UpdateInfo;
import app.update.UpdateLevel;
import app.update.UpdateResult;
import app.update.UpdateStatus;

import android.content.Intent;
import android.util.Log;
import app.update.UpdateActionEvent;
import com.king.app.updater.util.AppUtils;

import java.net.URI;
import java.util.Iterator;

import kotlin.jvm.functions.Function1;


public final class UpdateChecker {
    public final Context appContext;
    public final Handler mainHandler;

    public UpdateChecker(Context context) {
        // Keeps the application context rather than the one given, so the checker does not hold a
        // caller's activity; the handler is bound to the main looper.
        this.appContext = context.getApplicationContext();
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * The callback always runs on the main thread, whichever thread calls this; the event carries
     * the status, the message and a null third value.
     */
    public static void postAction(final UpdateChecker updateChecker, final Function1 function1, final UpdateStatus updateStatus, final String str) {
        updateChecker.mainHandler.post(() -> function1.invoke(new UpdateActionEvent(updateStatus, str, null)));
    }

    public final void postAction(Function1 function1, UpdateStatus updateStatus, String str) {
        postAction(this, function1, updateStatus, str);
    }

    /**
     * Runs on the main thread once the staged package passed verification: installs it, or asks
     * for the permission to install unknown apps first.
     */
    public final void installStagedUpdate(File file, UpdateInfo updateInfo, Function1 function1) {
        Context ctx = appContext;
        // Without permission to install unknown apps, the permission screen is opened with the
        // target version and hashes so installation can resume after return. ctx is the
        // application context, so FLAG_ACTIVITY_NEW_TASK is required to start an activity from it.
        if (!ctx.getPackageManager().canRequestPackageInstalls()) {
            try {
                ctx.startActivity(new Intent(ctx, InstallUpdatePermissionActivity.class)
                        .putExtra("targetVersionCode", updateInfo.getTargetVersionCode())
                        .putExtra("sha256", updateInfo.getSha256())
                        .putExtra("signatureSha256", updateInfo.getSignatureSha256())
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                postAction(function1, UpdateStatus.PERMISSION_REQUIRED, "请确认安装用途并完成授权，返回后将继续安装");
            } catch (Throwable th) {
                postAction(function1, UpdateStatus.FAILED, "无法打开安装授权页面");
            }
            return;
        }
        try {
            // The authority is the package name plus a fixed suffix, and installApk receives it as
            // the FileProvider authority for the staged file.
            AppUtils.installApk(ctx, file, ctx.getPackageName() + ".AppUpdaterFileProvider");
            postAction(function1, UpdateStatus.INSTALLING, "正在打开系统安装程序");
        } catch (Throwable th) {
            Log.e("OfficialUpdateHandler", "无法打开系统安装程序", th);
            postAction(function1, UpdateStatus.FAILED, "无法打开系统安装程序");
        }
    }

    public final UpdateResult resolveUpdate(UpdateConfig updateConfig, UpdateEnvironment updateEnvironment, ImeServiceBridge imeServiceBridge) {
        UpdateLevel updateLevel;
        long j = updateConfig.getLatestVersionCode();
        UpdateResult updateResult2 = NoUpdate.INSTANCE;
        // The version must be positive, fit in an int and exceed the installed one. With current
        // 104, latest 105 passes, while 104 or 2147483648 yields NoUpdate.
        if (j <= 2147483647L && j > 0 && j > updateEnvironment.getCurrentVersionCode()) {
            OfficialUpdateConfig officialUpdateConfig = updateConfig.getOfficial();
            String str = officialUpdateConfig.getApkUrl();
            Object safe;
            // Only an https URL with a non-blank host is accepted
            try {
                URI uri = new URI(str);
                String scheme = uri.getScheme();
                boolean isSecureUrl = true;
                String host;
                if (!StringsKt.equals(scheme, "https", true) || (host = uri.getHost()) == null || StringsKt.isBlank(host)) {
                    isSecureUrl = false;
                }
                safe = isSecureUrl;
            } catch (Throwable th) {
                // A malformed URL makes the URI constructor throw; the Failure is treated as false
                // below, so it also ends in NoUpdate.
                safe = ResultKt.createFailure(th);
            }
            if ((Boolean) (safe instanceof Failure ? Boolean.FALSE : safe)) {
                // Both the package hash and the signing certificate hash must pass isSha256,
                // otherwise the result is NoUpdate.
                if (ApkVerifier.INSTANCE.isSha256(officialUpdateConfig.getSha256()) && ApkVerifier.INSTANCE.isSha256(officialUpdateConfig.getSignatureSha256())) {
                    UpdateLevel.Companion.getClass();
                    // Finds the UpdateLevel whose code equals the configured level; an unknown
                    // code throws IllegalStateException instead of returning NoUpdate.
                    Iterator it = UpdateLevel.getEntries().iterator();
                    while (true) {
                        if (!it.hasNext()) {
                            updateLevel = null;
                            break;
                        }
                        updateLevel = (UpdateLevel) it.next();
                        if (updateLevel.getCode() == updateConfig.getUpdateLevel()) {
                            break;
                        }
                    }
                    UpdateLevel updateLevel2 = updateLevel;
                    if (updateLevel2 == null) {
                        throw new IllegalStateException("Required value was null.");
                    }
                    return new Available(new UpdateInfo(updateConfig.getLatestVersionCode(), updateConfig.getLatestVersionName(), updateLevel2, updateConfig.getReleaseNotes(), officialUpdateConfig.getApkUrl(), officialUpdateConfig.getSha256(), officialUpdateConfig.getSignatureSha256(), null, ""));
                }
            }
        }
        return updateResult2;
    }
}
