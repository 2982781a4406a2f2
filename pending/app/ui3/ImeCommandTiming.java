/*
 * Immutable value record of one command's timing: a request id, three nanosecond durations and a
 * batch size, with equality, hashing and text form over all five fields.
 */
package app.ui3;

public final class ImeCommandTiming {
    public final long requestId;

    public final long queueWaitNanos;

    public final long executionNanos;

    public final long mainDeliveryWaitNanos;

    public final int batchSize;

    /**
     * The constructor takes batchSize first, while the fields, equals and toString list it last;
     * new ImeCommandTiming(3, 42L, ...) gives batchSize 3 and requestId 42.
     */
    public ImeCommandTiming(int batchSize, long requestId, long queueWaitNanos, long executionNanos, long mainDeliveryWaitNanos) {
        this.requestId = requestId;
        this.queueWaitNanos = queueWaitNanos;
        this.executionNanos = executionNanos;
        this.mainDeliveryWaitNanos = mainDeliveryWaitNanos;
        this.batchSize = batchSize;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ImeCommandTiming)) {
            return false;
        }
        ImeCommandTiming imeCommandTiming = (ImeCommandTiming) obj;
        if (this.requestId != imeCommandTiming.requestId || this.queueWaitNanos != imeCommandTiming.queueWaitNanos || this.executionNanos != imeCommandTiming.executionNanos || this.mainDeliveryWaitNanos != imeCommandTiming.mainDeliveryWaitNanos) {
            return false;
        }
        return this.batchSize == imeCommandTiming.batchSize;
    }

    @Override
    public final int hashCode() {
        // Starts from Long.hashCode(requestId) * 31, passes it through nested calls with each of
        // the three durations and 31, then adds batchSize's hash; it reads the same five fields
        // that equals compares.
        return Integer.hashCode(this.batchSize) + androidx.compose.foundation.b.e(this.mainDeliveryWaitNanos, androidx.compose.foundation.b.e(this.executionNanos, androidx.compose.foundation.b.e(this.queueWaitNanos, Long.hashCode(this.requestId) * 31, 31), 31), 31);
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("ImeCommandTiming(requestId=").append(this.requestId).append(", queueWaitNanos=")
                .append(this.queueWaitNanos).append(", executionNanos=").append(this.executionNanos).append(", mainDeliveryWaitNanos=").append(this.mainDeliveryWaitNanos)
                .append(", batchSize=");
        return androidx.compose.foundation.b.r(this.batchSize, builder, ")");
    }
}
