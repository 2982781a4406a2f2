/*
 * Gives access to the shared TutorialVideoConfigSerializer instance through serializer().
 */
package app.config2;

public final class TutorialVideoConfigCompanion {
    public final Q3.b serializer() {
        return TutorialVideoConfigSerializer.instance;
    }
}
