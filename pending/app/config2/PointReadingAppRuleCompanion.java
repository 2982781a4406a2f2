/*
 * Gives access to the shared PointReadingAppRuleSerializer instance through serializer().
 */
package app.config2;

public final class PointReadingAppRuleCompanion {
    public final Q3.b serializer() {
        return PointReadingAppRuleSerializer.INSTANCE;
    }
}
