/*
 * Gives access to the shared RemoteH5BridgeConfigSerializer instance through serializer().
 */
package app.config2;

public final class RemoteH5BridgeConfigCompanion {
    public final Q3.b serializer() {
        return RemoteH5BridgeConfigSerializer.INSTANCE;
    }
}
