/*
 * Gives access to the shared RemoteNetworkConfigSerializer instance through serializer().
 */
package app.config2;

public final class RemoteNetworkConfigCompanion {
    public final Q3.b serializer() {
        return RemoteNetworkConfigSerializer.instance;
    }
}
