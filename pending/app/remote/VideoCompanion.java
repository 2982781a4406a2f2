/*
 * Returns the shared VideoSerializer instance as its serializer.
 */
package app.remote;

import app.serialization.BackupFormatException;

public final class VideoCompanion {
    public final BackupFormatException serializer() {
        return VideoSerializer.INSTANCE;
    }
}
