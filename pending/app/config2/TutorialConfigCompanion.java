/*
 * Gives access to the shared TutorialConfigSerializer instance through serializer().
 */
package app.config2;

public final class TutorialConfigCompanion {
    public final Q3.b serializer() {
        return TutorialConfigSerializer.INSTANCE;
    }
}
