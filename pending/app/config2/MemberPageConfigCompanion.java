/*
 * Gives access to the shared MemberPageConfigSerializer instance through serializer().
 */
package app.config2;

public final class MemberPageConfigCompanion {
    public final Q3.b serializer() {
        return MemberPageConfigSerializer.INSTANCE;
    }
}
