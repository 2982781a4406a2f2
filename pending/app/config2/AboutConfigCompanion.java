/*
 * Gives access to the shared AboutConfigSerializer instance through serializer().
 */
package app.config2;

public final class AboutConfigCompanion {
    public final Q3.b serializer() {
        return AboutConfigSerializer.instance;
    }
}
