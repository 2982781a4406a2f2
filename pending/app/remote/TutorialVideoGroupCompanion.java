/*
 * Returns the shared TutorialVideoGroupSerializer instance as its serializer.
 */
package app.remote;

import app.serialization.BackupFormatException;

public final class TutorialVideoGroupCompanion {
    public final BackupFormatException serializer() {
        return TutorialVideoGroupSerializer.INSTANCE;
    }
}
