/*
 * Gives access to the shared VoiceInputLanguagesConfigSerializer instance through serializer().
 */
package app.config2;

public final class VoiceInputLanguagesConfigCompanion {
    public final Q3.b serializer() {
        return VoiceInputLanguagesConfigSerializer.instance;
    }
}
