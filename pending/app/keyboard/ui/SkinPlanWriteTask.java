/*
 * Suspendable task that writes a SkinStartupPlan to disk while a pending flag is set. It claims
 * the write through compareAndSet on the store's AtomicBoolean. Under SkinStartupCacheStore.LOCK
 * it encodes the plan, writes and syncs a temp file, then moves that file over the cache file. The
 * pending flag is checked again after encoding and after writing, so clearing it part way abandons
 * the write. A trace section records success or failure, and a failure releases the claim.
 */
package app.keyboard.ui;

import android.os.Trace;

import app.io.closeable.AppUtilsKt;
import app.ui3.CommonUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.jvm.functions.Function2;

import speech.ReceiverAction;

public final class SkinPlanWriteTask extends n3.i_2 implements Function2 {
    public final AtomicBoolean pending;
    public final SkinStartupCacheStore writer;

    public SkinPlanWriteTask(SkinStartupCacheStore skinStartupCacheStore, AtomicBoolean atomicBoolean, l3.c_2 continuation) {
        super(2, continuation);
        this.writer = skinStartupCacheStore;
        this.pending = atomicBoolean;
    }

    @Override
    public final l3.c_2 create(Object obj, l3.c_2 continuation) {
        // Builds a fresh task with the same store and flag; invoke runs that copy through
        // invokeSuspend.
        return new SkinPlanWriteTask(this.writer, this.pending, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((SkinPlanWriteTask) create(obj, (l3.c_2) obj2)).invokeSuspend(f3.z_2.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        m3.a_2 coroutineSingletons = m3.a_2.COROUTINE_SUSPENDED;
        CommonUtils.throwIfFailed(obj);
        SkinStartupCacheStore skinStartupCacheStore = this.writer;
        // Reference to pending's get, invoked at each checkpoint below so the flag is read again
        // every time.
        ReceiverAction isPending = new ReceiverAction(0, this.pending, AtomicBoolean.class, "get", "get()Z", 0, 11);
        // compareAndSet(false, true) lets only one task claim the write; a task that finds it
        // already true does nothing.
        if ((Boolean) isPending.invoke() && ((AtomicBoolean) skinStartupCacheStore.tempFile).compareAndSet(false, true)) {
            SkinStartupCacheStore skinStartupCacheStore2 = (SkinStartupCacheStore) skinStartupCacheStore.startupDir;
            SkinStartupPlan plan = (SkinStartupPlan) skinStartupCacheStore.cacheFile;
            boolean isWritten = false;

            // Holding the shared LOCK keeps two writers from using the same temp file at once.
            synchronized (SkinStartupCacheStore.LOCK) {
                writeAttempt:
                if (SkinStartupCacheStore.isValid(plan) && (Boolean) isPending.invoke()) {
                    Object result;
                    try {
                        byte[] bytes = SkinStartupCacheStore.encode(plan);
                        if (!(Boolean) isPending.invoke()) {
                            break writeAttempt;
                        }
                        // mkdirs returns false when the directory already exists, so isDirectory
                        // is checked before this is treated as an error.
                        if (!((File) skinStartupCacheStore2.startupDir).mkdirs() && !((File) skinStartupCacheStore2.startupDir).isDirectory()) {
                            throw new IllegalStateException("Check failed.");
                        }

                        FileOutputStream stream = new FileOutputStream((File) skinStartupCacheStore2.tempFile);

                        try {
                            stream.write(bytes);
                            // Syncing the descriptor pushes the bytes to storage before the move
                            // below publishes them as the cache file.
                            stream.getFD().sync();
                        } catch (Throwable writeError) {
                            AppUtilsKt.closeSafely(stream, writeError);
                            throw writeError;
                        }

                        stream.close();
                        if (!(Boolean) isPending.invoke()) {
                            ((File) skinStartupCacheStore2.tempFile).delete();
                            break writeAttempt;
                        }
                        // ATOMIC_MOVE with REPLACE_EXISTING means readers see the old cache file
                        // or the complete new one. If the filesystem cannot move atomically, the
                        // exception becomes a failed write.
                        Files.move(((File) skinStartupCacheStore2.tempFile).toPath(), ((File) skinStartupCacheStore2.cacheFile).toPath(), StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
                        result = Boolean.TRUE;
                    } catch (Throwable error) {
                        result = CommonUtils.createFailure(error);
                    }

                    // A failed write leaves no partial temp file behind.
                    if (f3.m.a(result) != null) {
                        ((File) skinStartupCacheStore2.tempFile).delete();
                        result = Boolean.FALSE;
                    }
                    // Reached only after the write finishes or fails; a break out of writeAttempt
                    // skips this and leaves isWritten false.
                    isWritten = (Boolean) result;
                }
            }

            if (isWritten) {
                Trace.beginSection("IME.SkinPlanWriteSuccess");
            } else {
                Trace.beginSection("IME.SkinPlanWriteFailed");
            }

            Trace.endSection();
            // The claim is released only on failure, so a later task on the same store can retry.
            // After a success it stays true and later tasks skip the write.
            if (!isWritten) {
                ((AtomicBoolean) skinStartupCacheStore.tempFile).set(false);
            }
        }

        return f3.z_2.a;
    }
}
