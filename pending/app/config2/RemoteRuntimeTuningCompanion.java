/*
 * Gives access to the shared RemoteRuntimeTuningSerializer instance through serializer().
 */
package app.config2;

public final class RemoteRuntimeTuningCompanion {
    public final Q3.b serializer() {
        return RemoteRuntimeTuningSerializer.INSTANCE;
    }
}
