/*
 * Pairs an input mode with an enabled flag, with value equality, hashing and a readable text form.
 */
package app.keyboard.ui;

import app.settings.backup.InputMode2;

public final class KeyboardModeOption {
    public final boolean enabled;
    public final InputMode2 mode;

    /**
     * A mode given alone is enabled by default.
     */
    public KeyboardModeOption(InputMode2 inputMode2) {
        this(inputMode2, true);
    }

    public KeyboardModeOption(InputMode2 inputMode2, boolean enabled) {
        this.mode = inputMode2;
        this.enabled = enabled;
    }

    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof KeyboardModeOption)) return false;
        KeyboardModeOption that = (KeyboardModeOption) other;
        // Modes are compared with !=, so two distinct mode objects never match even if they would
        // be equal by equals.
        if (mode != that.mode) return false;
        if (enabled != that.enabled) return false;
        return true;
    }

    public int hashCode() {
        // mode must be non-null here because hashCode dereferences it; equals itself tolerates a
        // null mode.
        return 31 * mode.hashCode() + Boolean.hashCode(enabled);
    }

    public String toString() {
        return "KeyboardModeOption(mode=" + mode + ", enabled=" + enabled + ")";
    }
}
