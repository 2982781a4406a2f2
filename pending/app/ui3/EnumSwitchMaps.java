/*
 * Builds lookup tables from enum ordinals to small case numbers when the class loads, one table
 * per enum, so a switch can index a table by ordinal(). Each table is sized to the enum's current
 * values() length. Only the table built for AdsSettingsAction is stored in the static field
 * $SwitchMap$n2$AdsSettingsNavigation.
 */
package app.ui3;

public abstract class EnumSwitchMaps {
    public static final int[] $SwitchMap$n2$AdsSettingsNavigation;

    static {
        int[] navigationOrdinals = new int[AdsSettingsNavigation.values().length];
        // Each store sits in its own try, so a NoSuchFieldError raised while touching an enum
        // constant skips just that entry instead of failing class initialization.
        try {
            navigationOrdinals[0] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            AdsSettingsNavigation navigation = AdsSettingsNavigation.BACK;
            navigationOrdinals[1] = 2;
        } catch (NoSuchFieldError e) {
        }
        int[] dialogOrdinals = new int[AdsSettingsDialog.values().length];
        try {
            dialogOrdinals[0] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            AdsSettingsDialog dialog = AdsSettingsDialog.ConfirmDisable;
            dialogOrdinals[1] = 2;
        } catch (NoSuchFieldError e) {
        }
        int[] actionOrdinals = new int[AdsSettingsAction.values().length];
        try {
            actionOrdinals[0] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            AdsSettingsAction action = AdsSettingsAction.DisablePersonalizedAds;
            actionOrdinals[1] = 2;
        } catch (NoSuchFieldError e) {
        }
        // In this stored table, ordinal 0 maps to case 1 and ordinal 1 maps to case 2.
        $SwitchMap$n2$AdsSettingsNavigation = actionOrdinals;
        int[] optionOrdinals = new int[L2.OptionState.values().length];
        try {
            optionOrdinals[0] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            L2.OptionState option = L2.OptionState.None;
            optionOrdinals[1] = 2;
        } catch (NoSuchFieldError e) {
        }
    }
}
