/*
 * Gives access to the shared RemoteOneClickLoginConfigSerializer instance through serializer().
 */
package app.config2;

public final class RemoteOneClickLoginConfigCompanion {
    public final Q3.b serializer() {
        return RemoteOneClickLoginConfigSerializer.instance;
    }
}
