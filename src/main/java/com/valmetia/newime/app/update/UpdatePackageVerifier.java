/*
 * Coroutine body that re-checks a staged update package before installation and reports the
 * outcome as a string. It passes the file, the installation session id and the expected package
 * and signature hashes to ApkVerifier.verifyApk, and any exception thrown there becomes a fixed
 * failure message. When the result is non-null and the file still exists, the file is deleted, so
 * only a package that yielded null is kept.
 */
package com.valmetia.newime.app.update;

import android.util.Log;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;

import java.io.File;

import kotlin.jvm.functions.Function2;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlinx.coroutines.CoroutineScope;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

import kotlin.coroutines.Continuation;

public final class UpdatePackageVerifier extends SuspendLambda implements Function2<Object, Object, Object> {
    public final /* synthetic */ File $apkFile;
    public final /* synthetic */ InstallUpdatePermissionActivity $context;
    public final /* synthetic */ long $installationSessionId;
    public final /* synthetic */ String $sourceSha256;
    public final /* synthetic */ String $signatureSha256;
    /**
     * Holds the receiver passed to create.
     */
    public Object L$0;

    public UpdatePackageVerifier(long installationSessionId, InstallUpdatePermissionActivity installUpdatePermissionActivity, File file, String sourceSha256, String signatureSha256, Continuation continuation) {
        super(2, continuation);
        this.$installationSessionId = installationSessionId;
        this.$apkFile = file;
        this.$context = installUpdatePermissionActivity;
        this.$sourceSha256 = sourceSha256;
        this.$signatureSha256 = signatureSha256;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // Each launch gets a fresh instance with the same captured values; the constructor takes
        // the activity before the file.
        UpdatePackageVerifier updatePackageVerifier = new UpdatePackageVerifier(this.$installationSessionId, this.$context, this.$apkFile, this.$sourceSha256, this.$signatureSha256, continuation);
        updatePackageVerifier.L$0 = obj;
        return updatePackageVerifier;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((UpdatePackageVerifier) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineScope coroutineScope = (CoroutineScope) this.L$0;
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows if the coroutine was resumed with a failure; the body has no suspension point,
        // so it runs to completion in one call.
        ResultKt.throwOnFailure(obj);
        InstallUpdatePermissionActivity context = this.$context;
        File file = this.$apkFile;
        Object verifyApk;
        try {
            verifyApk = ApkVerifier.INSTANCE.verifyApk(context, file, this.$installationSessionId, this.$sourceSha256, this.$signatureSha256);
        } catch (Throwable th) {
            verifyApk = ResultKt.createFailure(th);
        }
        Throwable a = verifyApk instanceof Result.Failure ? ((Result.Failure) verifyApk).exception : null;
        if (a != null) {
            Log.e("InstallUpdatePermission", "更新包二次校验异常", a);
            verifyApk = "更新包校验失败";
        }
        String str = (String) verifyApk;
        // A failed delete is only logged, and the message is still returned.
        if (str != null && file.exists() && !file.delete()) {
            Log.w("InstallUpdatePermission", "无法删除二次校验失败的更新包");
        }
        return str;
    }
}
