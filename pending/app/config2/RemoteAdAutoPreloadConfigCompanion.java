/*
 * Gives access to the shared RemoteAdAutoPreloadConfigSerializer instance through serializer().
 */
package app.config2;

public final class RemoteAdAutoPreloadConfigCompanion {
    public final Q3.b serializer() {
        return RemoteAdAutoPreloadConfigSerializer.INSTANCE;
    }
}
