/*
 * Returns the shared TutorialVideoGroupDtoSerializer instance as its serializer.
 */
package app.remote;

import app.serialization.BackupFormatException;

public final class ItemCompanion {
    public final BackupFormatException serializer() {
        return TutorialVideoGroupDtoSerializer.INSTANCE;
    }
}
