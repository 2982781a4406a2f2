/*
 * Gives access to the shared RemoteAppMenuConfigSerializer instance through serializer().
 */
package app.config2;

public final class RemoteAppMenuConfigCompanion {
    public final Q3.b serializer() {
        return RemoteAppMenuConfigSerializer.INSTANCE;
    }
}
