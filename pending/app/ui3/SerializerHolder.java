/*
 * serializer() returns the shared JalviVelDictionarySerializer.INSTANCE on every call, typed as
 * Q3.b.
 */
package app.ui3;

public final class SerializerHolder {
    public final Q3.b serializer() {
        return JalviVelDictionarySerializer.INSTANCE;
    }
}
