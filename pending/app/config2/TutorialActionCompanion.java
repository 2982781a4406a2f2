/*
 * Gives access to the shared TutorialActionSerializer instance through serializer().
 */
package app.config2;

public final class TutorialActionCompanion {
    public final Q3.b serializer() {
        return TutorialActionSerializer.INSTANCE;
    }
}
