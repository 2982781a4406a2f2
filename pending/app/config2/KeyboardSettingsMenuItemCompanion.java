/*
 * Gives access to the shared KeyboardSettingsMenuItemSerializer instance through serializer().
 */
package app.config2;

public final class KeyboardSettingsMenuItemCompanion {
    public final Q3.b serializer() {
        return KeyboardSettingsMenuItemSerializer.INSTANCE;
    }
}
