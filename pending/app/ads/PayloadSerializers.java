/*
 * Returns PendingRewardAdSerializer.INSTANCE, the same object on every call.
 */
package app.ads;

public final class PayloadSerializers {
    public final Q3.b serializer() {
        return PendingRewardAdSerializer.INSTANCE;
    }
}
