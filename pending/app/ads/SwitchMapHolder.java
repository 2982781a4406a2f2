/*
 * Builds int lookup tables that turn enum ordinals into small case numbers for switch statements,
 * leaving 0 for any constant without a case. Each table is sized by values().length, so every
 * ordinal has a slot. Each assignment sits in its own try block that catches NoSuchFieldError, so
 * a constant missing at run time leaves only that slot at 0 and does not fail class
 * initialization.
 */
package app.ads;

import reward.RewardOrderState;

public abstract class SwitchMapHolder {
    public static final int[] $SwitchMap$app$ads$AdKind;
    public static final int[] $SwitchMap$app$ads$AdStage;

    static {
        int[] kindMapping = new int[AdKind.values().length];
        try {
            kindMapping[2] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            AdKindCompanion companion = AdKind.Companion;
            kindMapping[3] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            AdKindCompanion companion = AdKind.Companion;
            kindMapping[0] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            AdKindCompanion companion = AdKind.Companion;
            kindMapping[1] = 4;
        } catch (NoSuchFieldError e) {}
        int[] orderStateMapping = new int[RewardOrderState.values().length];
        try {
            orderStateMapping[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            RewardOrderState orderState = RewardOrderState.CREATED;
            orderStateMapping[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            RewardOrderState orderState = RewardOrderState.CREATED;
            orderStateMapping[2] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            RewardOrderState orderState = RewardOrderState.CREATED;
            orderStateMapping[3] = 4;
        } catch (NoSuchFieldError e) {}
        int[] placementMapping = new int[AdPlacement.values().length];
        try {
            // Only REWARD_FREE_VIP gets case 1 in the AdKind table; every other placement reads 0.
            placementMapping[AdPlacement.REWARD_FREE_VIP.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$app$ads$AdKind = placementMapping;
        int[] stageMapping = new int[AdStage.values().length];
        try {
            // Stage ordinal 3 maps to case 1; every other stage reads 0.
            stageMapping[3] = 1;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$app$ads$AdStage = stageMapping;
    }
}
