/*
 * Gives access to the shared TutorialBannerSerializer instance through serializer().
 */
package app.config2;

public final class TutorialBannerCompanion {
    public final Q3.b serializer() {
        return TutorialBannerSerializer.INSTANCE;
    }
}
