/*
 * Gives access to the shared RemoteFeatureFlagsSerializer instance through serializer().
 */
package app.config2;

public final class RemoteFeatureFlagsCompanion {
    public final Q3.b serializer() {
        return RemoteFeatureFlagsSerializer.instance;
    }
}
