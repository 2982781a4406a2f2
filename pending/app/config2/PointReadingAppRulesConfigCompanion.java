/*
 * Gives access to the shared PointReadingAppRulesConfigSerializer instance through serializer().
 */
package app.config2;

public final class PointReadingAppRulesConfigCompanion {
    public final Q3.b serializer() {
        return PointReadingAppRulesConfigSerializer.INSTANCE;
    }
}
