/*
 * Gives access to the shared RemoteAdPlacementSerializer instance through serializer().
 */
package app.config2;

public final class RemoteAdPlacementCompanion {
    public final Q3.b serializer() {
        return RemoteAdPlacementSerializer.instance;
    }
}
