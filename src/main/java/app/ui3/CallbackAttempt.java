/*
 * Value object that pairs an id with a VideoPlayerLambda callback. Two attempts are equal when
 * both the id and the callback are equal, and hashCode mixes the same two fields so it agrees with
 * equals.
 */
package app.ui3;

import app.ui2.VideoPlayerLambda;

public final class CallbackAttempt {
    public final long id;
    public final VideoPlayerLambda callback;

    public CallbackAttempt(long id, VideoPlayerLambda consumer) {
        this.id = id;
        this.callback = consumer;
    }

    /**
     * callback must be non-null, because equals and hashCode call methods on it without a check.
     */
    public boolean equals(Object other) {
        if (this != other) {
            if (!(other instanceof CallbackAttempt)) return false;
            CallbackAttempt that = (CallbackAttempt) other;
            if (id != that.id) return false;
            if (!callback.equals(that.callback)) return false;
        }
        return true;
    }

    public int hashCode() {
        int result = Long.hashCode(id);
        result = 31 * result + callback.hashCode();
        return result;
    }

    public String toString() {
        return "CallbackAttempt(id=" + id + ", callback=" + callback + ")";
    }
}
