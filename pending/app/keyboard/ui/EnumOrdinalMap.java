/*
 * Builds lookup tables in a static initializer. Each table is sized by an enum's values() length
 * and holds 1-based case numbers at fixed slots. Only the PanelType table reaches switchMap. Each
 * store sits in its own NoSuchFieldError catch, so a missing enum constant skips that one entry
 * and class initialization still completes.
 */
package app.keyboard.ui;

import app.dispatch.PanelType;
import app.permission.PermissionStatus;
import app.settings.backup.EnumOpenPanel;

public abstract class EnumOrdinalMap {

    /**
     * Indexed by PanelType ordinal: switchMap[2] is 1 and every other slot stays 0, meaning no
     * mapped case.
     */
    public static final int[] switchMap;

    // Only the panel type table is published; the other tables are built but left unused.
    static {
        // The enums need at least as many constants as the highest slot written: six for
        // EnumOpenPanel and three for the other two. A store past the end throws
        // ArrayIndexOutOfBoundsException, which the NoSuchFieldError catches do not cover.
        int[] inputModeOrdinals = new int[EnumOpenPanel.values().length];
        try {
            inputModeOrdinals[0] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            // Only reading EnumOpenPanel.Handwriting can raise NoSuchFieldError in this block; the
            // value itself is never used.
            EnumOpenPanel mode = EnumOpenPanel.Handwriting;
            inputModeOrdinals[2] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            EnumOpenPanel mode = EnumOpenPanel.Handwriting;
            inputModeOrdinals[1] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            EnumOpenPanel mode = EnumOpenPanel.Handwriting;
            inputModeOrdinals[3] = 4;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            EnumOpenPanel mode = EnumOpenPanel.Handwriting;
            inputModeOrdinals[4] = 5;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            EnumOpenPanel mode = EnumOpenPanel.Handwriting;
            inputModeOrdinals[5] = 6;
        } catch (NoSuchFieldError ignored) {
        }
        int[] permissionOrdinals = new int[PermissionStatus.values().length];
        try {
            permissionOrdinals[0] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            PermissionStatus status = PermissionStatus.Granted;
            permissionOrdinals[1] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            PermissionStatus status = PermissionStatus.Granted;
            permissionOrdinals[2] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        int[] actionOrdinals = new int[KeyboardAction.values().length];
        try {
            actionOrdinals[1] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            KeyboardAction action = KeyboardAction.HideKeyboard;
            actionOrdinals[0] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            KeyboardAction action = KeyboardAction.HideKeyboard;
            actionOrdinals[2] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        int[] panelTypeOrdinals = new int[PanelType.values().length];
        try {
            panelTypeOrdinals[2] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        switchMap = panelTypeOrdinals;
    }
}
