/*
 * Returns the shared FeedbackRequestSerializer instance as its serializer.
 */
package app.remote;

import app.serialization.BackupFormatException;

public final class ComponentCompanion {
    public final BackupFormatException serializer() {
        return FeedbackRequestSerializer.INSTANCE;
    }
}
