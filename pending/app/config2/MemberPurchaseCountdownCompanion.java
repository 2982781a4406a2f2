/*
 * Gives access to the shared MemberPurchaseCountdownSerializer instance through serializer().
 */
package app.config2;

public final class MemberPurchaseCountdownCompanion {
    public final Q3.b serializer() {
        return MemberPurchaseCountdownSerializer.instance;
    }
}
