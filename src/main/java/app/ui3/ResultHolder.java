/*
 * Plain holder of public, mutable fields with no logic. Callers set and read them directly, and
 * each field starts as null or zero until written.
 */
package app.ui3;

import java.io.Serializable;

/**
 * 由调用方按需写入的可变字段容器
 */
public final class ResultHolder {
    public long expiresAt;
    public Serializable extra;
    public Object payload;
    public Serializable meta;
    public Object tag;
    public Object value;
    /** The clipboard store's fields (see ClipboardMonitor). */
    public kotlinx.coroutines.CoroutineScope scope;
    public Object stringSetPublisher;
    public java.util.Set<String> trackedClips;
    public kotlinx.coroutines.sync.Mutex mutex;
}
