/*
 * Gives access to the shared MemberPurchaseConfigSerializer instance through serializer().
 */
package app.config2;

public final class MemberPurchaseConfigCompanion {
    public final Q3.b serializer() {
        return MemberPurchaseConfigSerializer.INSTANCE;
    }
}
