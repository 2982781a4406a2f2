/*
 * Gives access to the shared RemoteMenuItemSerializer instance through serializer().
 */
package app.config2;

public final class RemoteMenuItemCompanion {
    public final Q3.b serializer() {
        return RemoteMenuItemSerializer.INSTANCE;
    }
}
