/*
 * Gives access to the shared AgreementDocumentSerializer instance through serializer().
 */
package app.config2;

public final class DocumentCompanion {
    public final Q3.b serializer() {
        return AgreementDocumentSerializer.INSTANCE;
    }
}
