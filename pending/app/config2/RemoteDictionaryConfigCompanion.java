/*
 * Gives access to the shared RemoteDictionaryConfigSerializer instance through serializer().
 */
package app.config2;

public final class RemoteDictionaryConfigCompanion {
    public final Q3.b serializer() {
        return RemoteDictionaryConfigSerializer.instance;
    }
}
