/*
 * Gives access to the shared MemberPurchaseBenefitSerializer instance through serializer().
 */
package app.config2;

public final class MemberPurchaseBenefitCompanion {
    public final Q3.b serializer() {
        return MemberPurchaseBenefitSerializer.instance;
    }
}
