/*
 * Gives access to the shared MemberPurchaseButtonSerializer instance through serializer().
 */
package app.config2;

public final class MemberPurchaseButtonCompanion {
    public final Q3.b serializer() {
        return MemberPurchaseButtonSerializer.INSTANCE;
    }
}
