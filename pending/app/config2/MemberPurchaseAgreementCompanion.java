/*
 * Gives access to the shared MemberPurchaseAgreementSerializer instance through serializer().
 */
package app.config2;

public final class MemberPurchaseAgreementCompanion {
    public final Q3.b serializer() {
        return MemberPurchaseAgreementSerializer.instance;
    }
}
