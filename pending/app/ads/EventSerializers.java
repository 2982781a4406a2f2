/*
 * Casts AdStage.serializerLazy and returns the Q3.b obtained from its getValue.
 */
package app.ads;

public final class EventSerializers {
    public final Q3.b serializer() {
        return (Q3.b) ((f3.g) AdStage.serializerLazy).getValue();
    }
}
