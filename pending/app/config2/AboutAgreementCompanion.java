/*
 * Gives access to the shared AboutAgreementSerializer instance through serializer().
 */
package app.config2;

public final class AboutAgreementCompanion {
    public final Q3.b serializer() {
        return AboutAgreementSerializer.INSTANCE;
    }
}
