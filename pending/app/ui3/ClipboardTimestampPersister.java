/*
 * Coroutine body that writes one timestamp into the given SharedPreferences under
 * "last_handled_clip_timestamp" and throws if the write is not stored. create copies the
 * preferences and timestamp into a fresh instance bound to a new continuation. invoke runs that
 * copy's invokeSuspend once, and invokeSuspend does the write without ever suspending.
 */
package app.ui3;

import android.content.SharedPreferences;

import kotlin.jvm.functions.Function2;

public final class ClipboardTimestampPersister extends n3.i_2 implements Function2 {
    public final long timestamp;

    public ClipboardTimestampPersister(SharedPreferences sharedPreferences, long j, l3.c_2 continuation) {
        super(2, continuation);
        this.preferences = sharedPreferences;
        this.timestamp = j;
    }

    public final SharedPreferences preferences;

    @Override
    public final l3.c_2 create(Object obj, l3.c_2 continuation) {
        return new ClipboardTimestampPersister(this.preferences, this.timestamp, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        ClipboardTimestampPersister clipboardTimestampPersister = (ClipboardTimestampPersister) create((G3.z_2) obj, (l3.c_2) obj2);
        f3.z_2 unit = f3.z_2.a;
        clipboardTimestampPersister.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        m3.a_2 coroutineSingletons = m3.a_2.COROUTINE_SUSPENDED;
        CommonUtils.throwIfFailed(obj);
        // commit() writes synchronously and returns false when the change was not stored, so the
        // caller gets an exception instead of a silently lost timestamp.
        if (this.preferences.edit().putLong("last_handled_clip_timestamp", this.timestamp).commit()) {
            return f3.z_2.a;
        }
        throw new IllegalStateException("Unable to persist handled clipboard timestamp");
    }
}
