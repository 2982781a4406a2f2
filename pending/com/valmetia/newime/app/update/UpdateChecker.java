package com.valmetia.newime.app.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import D3.A_2;
import D3.q;
import D3.s;

import app.skin.download.ImeServiceBridge;

import app.ui3.CommonUtils;

import app.update.Available;
import app.update.NoUpdate;
import app.update.OfficialUpdateConfig;
import app.update.UpdateConfig;
import app.update.UpdateEnvironment;
import app.update.UpdateInfo;
import app.update.UpdateLevel;
import app.update.UpdateResult;
import app.update.UpdateStatus;

import com.valmetia.newime.app.ValmetiaNewApplication;

import f3.Failure;

import java.net.URI;
import java.util.Iterator;

import kotlin.jvm.functions.Function1;

import pay.PayTask2;

public final class UpdateChecker {
    public final Context appContext;
    public final Handler mainHandler;

    public UpdateChecker(ValmetiaNewApplication valmetiaNewApplication) {
        this.appContext = valmetiaNewApplication.getApplicationContext();
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * The callback is posted to the main looper, so function1 always runs on the main thread,
     * whatever thread the check ran on.
     */
    public static void postAction(final UpdateChecker updateChecker, final Function1 function1, final UpdateStatus updateStatus, final String str) {
        updateChecker.mainHandler.post(new PayTask2(function1, updateStatus, str, null, 5));
    }

    public final UpdateResult resolveUpdate(UpdateConfig updateConfig, UpdateEnvironment updateEnvironment, ImeServiceBridge imeServiceBridge) {
        UpdateLevel updateLevel;
        long j = updateConfig.latestVersionCode;
        UpdateResult updateResult2 = NoUpdate.INSTANCE;
        // The version must be a positive value that fits in an Int and exceeds the installed one.
        // For example, 0 or 2147483648 yields NoUpdate even though it looks newer.
        if (j <= 2147483647L && j > 0 && j > updateEnvironment.currentVersionCode) {
            OfficialUpdateConfig officialUpdateConfig = updateConfig.official;
            String str = officialUpdateConfig.apkUrl;
            Object safe;
            // Only an https URL with a non-blank host is accepted
            try {
                URI uri = new URI(str);
                String scheme = uri.getScheme();
                boolean isSecureUrl = true;
                String host;
                if (!A_2.F(scheme, "https", true) || (host = uri.getHost()) == null || s.b0(host)) {
                    isSecureUrl = false;
                }
                safe = isSecureUrl;
            } catch (Throwable th) {
                safe = CommonUtils.createFailure(th);
            }
            // A URI parse failure counts as not secure and yields NoUpdate.
            if ((Boolean) (safe instanceof Failure ? Boolean.FALSE : safe)) {
                q sha256Pattern = ApkVerifier.SHA256_PATTERN;
                // Both the package hash and the signing-certificate hash must pass the SHA-256
                // check, otherwise NoUpdate.
                if (ApkVerifier.isSha256(officialUpdateConfig.sha256) && ApkVerifier.isSha256(officialUpdateConfig.signatureSha256)) {
                    UpdateLevel.Companion.getClass();
                    // Linear search for the level whose code matches the config. An unknown code
                    // throws IllegalStateException rather than returning NoUpdate.
                    Iterator it = UpdateLevel.entries.iterator();
                    while (true) {
                        if (!it.hasNext()) {
                            updateLevel = null;
                            break;
                        }
                        updateLevel = (UpdateLevel) it.next();
                        if (updateLevel.code == updateConfig.updateLevel) {
                            break;
                        }
                    }
                    UpdateLevel updateLevel2 = updateLevel;
                    if (updateLevel2 == null) {
                        throw new IllegalStateException("Required value was null.");
                    }
                    return new Available(new UpdateInfo(updateConfig.latestVersionCode, updateConfig.latestVersionName, updateLevel2, updateConfig.releaseNotes, officialUpdateConfig.apkUrl, officialUpdateConfig.sha256, officialUpdateConfig.signatureSha256));
                }
            }
        }
        // Every rejected check falls through to NoUpdate.
        return updateResult2;
    }
}
