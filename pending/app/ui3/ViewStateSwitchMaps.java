/*
 * Static tables from enum ordinals to switch case numbers, filled once at class load; slots that
 * are never written stay 0 and select the default branch.
 */
package app.ui3;

import app.dispatch.PanelType;
import app.keyboard.LoadState;
import app.permission.PermissionStatus;

public abstract class ViewStateSwitchMaps {
    /**
     * Maps LoadState ordinal 1 to case 1, ordinal 2 to case 2 and ordinal 0 to case 3.
     */
    public static final int[] $SwitchMap$app$keyboard$LoadState;

    static {
        int[] is = new int[LoadState.values().length];
        // Every write sits in its own NoSuchFieldError catch, so one missing constant leaves just
        // that slot at 0.
        try {
            is[1] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            LoadState loadState = LoadState.Loading;
            is[2] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            LoadState loadState = LoadState.Loading;
            is[0] = 3;
        } catch (NoSuchFieldError e) {}
        // PermissionStatus ordinals 0, 2 and 1 map to cases 1, 2 and 3.
        int[] is1 = new int[PermissionStatus.values().length];
        try {
            is1[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            PermissionStatus permissionStatus = PermissionStatus.Granted;
            is1[2] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            PermissionStatus permissionStatus = PermissionStatus.Granted;
            is1[1] = 3;
        } catch (NoSuchFieldError e) {}
        // ReadMode ordinals 2, 3, 4, 0 and 1 map to cases 1 through 5.
        int[] is2 = new int[ReadMode.values().length];
        try {
            is2[2] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            ReadMode readMode = ReadMode.SPOKEN;
            is2[3] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            ReadMode readMode = ReadMode.SPOKEN;
            is2[4] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            ReadMode readMode = ReadMode.SPOKEN;
            is2[0] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            ReadMode readMode = ReadMode.SPOKEN;
            is2[1] = 5;
        } catch (NoSuchFieldError e) {}
        // Only PanelType ordinal 2 is mapped, to case 1.
        int[] is3 = new int[PanelType.values().length];
        try {
            is3[2] = 1;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$app$keyboard$LoadState = is;
        // ApplyMode ordinals 0 and 1 map to cases 1 and 2.
        int[] is4 = new int[ApplyMode.values().length];
        try {
            is4[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            ApplyMode applyMode = ApplyMode.IMMEDIATE;
            is4[1] = 2;
        } catch (NoSuchFieldError e) {}
    }
}
