/*
 * Gives access to the shared RemoteAdConfigSerializer instance through serializer().
 */
package app.config2;

public final class RemoteAdConfigCompanion {
    public final Q3.b serializer() {
        return RemoteAdConfigSerializer.INSTANCE;
    }
}
