/*
 * Gives access to the shared KeyboardSettingsMenuConfigSerializer instance through serializer().
 */
package app.config2;

public final class KeyboardSettingsMenuConfigCompanion {
    public final Q3.b serializer() {
        return KeyboardSettingsMenuConfigSerializer.INSTANCE;
    }
}
