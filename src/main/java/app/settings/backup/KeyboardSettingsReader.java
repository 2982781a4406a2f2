package app.settings.backup;

import kotlin.ranges.IntRange;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public abstract class KeyboardSettingsReader {
    /**
     * The key set that toBackupMap writes for a UserSettings built from these constructor
     * arguments.
     */
    public static final Set defaultKeys = BackupFormat.INSTANCE.toBackupMap(new UserSettings()).keySet();

    /**
     * Builds UserSettings from a backup map, one key at a time, in the order below. The first key
     * that fails to parse stops the whole read.
     */
    public static UserSettings parseSettings(LinkedHashMap map) {
        String strDecodeField = BackupFormat.INSTANCE.decodeField(256, "keyboardSkinId", BackupFormat.INSTANCE.getRawValue(map, "keyboardSkinId"), false);
        // A skin id counts only if it is already in normalized form. A stored value that
        // normalization would change is rejected, not rewritten.
        if (!SettingsBackupCodec.INSTANCE.normalizeSkinId(strDecodeField).equals(strDecodeField)) {
            BackupFormat.INSTANCE.fail("keyboardSkinId");
            // This is reached only if fail returns. Throwing null then raises a
            // NullPointerException, so parsing never continues past a bad id.
            throw null;
        }
        String strDecodeField2 = BackupFormat.INSTANCE.decodeField(256, "speechVoiceId", BackupFormat.INSTANCE.getRawValue(map, "speechVoiceId"), false);
        // Voice ids follow the same rule as skin ids, using the cloud-id normalizer.
        if (!SettingsBackupCodec.INSTANCE.normalizeCloudSkinId(strDecodeField2).equals(strDecodeField2)) {
            BackupFormat.INSTANCE.fail("speechVoiceId");
            throw null;
        }
        DarkThemeConfig darkThemeConfig2 = (DarkThemeConfig) BackupFormat.INSTANCE.parseEnum(map, "darkThemeConfig", DarkThemeConfig.getEntries());
        // This passes null in place of a range, unlike every other integer key here.
        int num = BackupFormat.INSTANCE.parseInt(map, "appAccentColor", null);
        // Only four keys are read conditionally: defaultKeyboard, inputCalculationEnabled,
        // handwritingExpanded and keyboardSmoothModeEnabled. When absent, they become Handwriting,
        // true, false and false.
        InputMode2 inputMode22 = map.containsKey("defaultKeyboard") ? (InputMode2) BackupFormat.INSTANCE.parseEnum(map, "defaultKeyboard", InputMode2.getEntries()) : InputMode2.Handwriting;
        boolean zBooleanValue = BackupFormat.INSTANCE.parseBoolean(map, "imeFeedbackEnabled");
        // IntRange bounds are inclusive at both ends. For example, soundVolume allows both 0 and
        // 40, and longPressTimeoutMs allows both 100 and 700.
        int iIntValue = BackupFormat.INSTANCE.parseInt(map, "candidateTextSize", new IntRange(25, 100));
        int iIntValue2 = BackupFormat.INSTANCE.parseInt(map, "soundVolume", new IntRange(0, 40));
        int iIntValue3 = BackupFormat.INSTANCE.parseInt(map, "vibrationAmplitude", new IntRange(0, 4));
        int iIntValue4 = BackupFormat.INSTANCE.parseInt(map, "longPressTimeoutMs", new IntRange(100, 700));
        boolean zBooleanValue2 = BackupFormat.INSTANCE.parseBoolean(map, "keyboardBalloonEnabled");
        HalfWidthSymbolsMode halfWidthSymbolsMode2 = (HalfWidthSymbolsMode) BackupFormat.INSTANCE.parseEnum(map, "halfWidthSymbolsMode", HalfWidthSymbolsMode.getEntries());
        boolean zBooleanValue3 = BackupFormat.INSTANCE.parseBoolean(map, "appAnnouncementsEnabled");
        int iIntValue5 = BackupFormat.INSTANCE.parseInt(map, "speechRate", new IntRange(0, 4));
        String strDecodeField3 = BackupFormat.INSTANCE.decodeField(64, "voiceInputLanguage", BackupFormat.INSTANCE.getRawValue(map, "voiceInputLanguage"), false);
        AsrEngine asrEngine = (AsrEngine) BackupFormat.INSTANCE.parseEnum(map, "asrProvider", AsrEngine.getEntries());
        boolean zBooleanValue4 = BackupFormat.INSTANCE.parseBoolean(map, "clipboardListeningEnabled");
        int iIntValue6 = BackupFormat.INSTANCE.parseInt(map, "clipboardHistoryLimit", new IntRange(10, 110));
        boolean zBooleanValue5 = BackupFormat.INSTANCE.parseBoolean(map, "clipboardSuggestionEnabled");
        ClipboardLayout clipboardLayout2 = (ClipboardLayout) BackupFormat.INSTANCE.parseEnum(map, "clipboardLayout", ClipboardLayout.getEntries());
        boolean zBooleanValue6 = BackupFormat.INSTANCE.parseBoolean(map, "sidebarSymbolsEnabled");
        List sideSymbols = BackupFormat.INSTANCE.parseSideSymbols(map, "sidebarPinyinSymbols");
        List sideSymbols2 = BackupFormat.INSTANCE.parseSideSymbols(map, "sidebarNumberSymbols");
        boolean zBooleanValue7 = BackupFormat.INSTANCE.parseBoolean(map, "traditionalChineseEnabled");
        boolean zBooleanValue8 = BackupFormat.INSTANCE.parseBoolean(map, "chinesePredictionEnabled");
        boolean zBooleanValue9 = BackupFormat.INSTANCE.parseBoolean(map, "chinesePredictionDateEnabled");
        boolean zBooleanValue10 = BackupFormat.INSTANCE.parseBoolean(map, "englishWordCompletionEnabled");
        boolean zBooleanValue11 = BackupFormat.INSTANCE.parseBoolean(map, "englishAutoSpaceEnabled");
        boolean zBooleanValue12 = map.containsKey("inputCalculationEnabled") ? BackupFormat.INSTANCE.parseBoolean(map, "inputCalculationEnabled") : true;
        boolean zBooleanValue13 = BackupFormat.INSTANCE.parseBoolean(map, "emojiInputEnabled");
        boolean zBooleanValue14 = BackupFormat.INSTANCE.parseBoolean(map, "symbolPairInputEnabled");
        int iIntValue7 = BackupFormat.INSTANCE.parseInt(map, "handwritingStrokeWidth", new IntRange(0, 100));
        int iIntValue8 = BackupFormat.INSTANCE.parseInt(map, "handwritingRecognitionMs", new IntRange(300, 1300));
        boolean zBooleanValue15 = map.containsKey("handwritingExpanded") ? BackupFormat.INSTANCE.parseBoolean(map, "handwritingExpanded") : false;
        boolean zBooleanValue16 = BackupFormat.INSTANCE.parseBoolean(map, "imeHideIconEnabled");
        int iIntValue9 = BackupFormat.INSTANCE.parseInt(map, "keyboardHeightPercent", new IntRange(80, 120));
        boolean zBooleanValue17 = BackupFormat.INSTANCE.parseBoolean(map, "keyboardFontBold");
        int iIntValue10 = BackupFormat.INSTANCE.parseInt(map, "keyboardFontSizePercent", new IntRange(70, 170));
        boolean zBooleanValue18 = BackupFormat.INSTANCE.parseBoolean(map, "keyboardPressAnimationEnabled");
        boolean zBooleanValue19 = map.containsKey("keyboardSmoothModeEnabled") ? BackupFormat.INSTANCE.parseBoolean(map, "keyboardSmoothModeEnabled") : false;
        KeyboardPressAnimationLevel keyboardPressAnimationLevel2 = (KeyboardPressAnimationLevel) BackupFormat.INSTANCE.parseEnum(map, "keyboardPressAnimationLevel", KeyboardPressAnimationLevel.getEntries());
        boolean zBooleanValue20 = BackupFormat.INSTANCE.parseBoolean(map, "keyboardSymbolEnabled");
        KeyboardSize keyboardSize2 = (KeyboardSize) BackupFormat.INSTANCE.parseEnum(map, "symbolSlideUpMode", KeyboardSize.getEntries());
        boolean zBooleanValue21 = BackupFormat.INSTANCE.parseBoolean(map, "keyBorderEnabled");
        int iIntValue11 = BackupFormat.INSTANCE.parseInt(map, "keyHorizontalMargin", new IntRange(0, 100));
        int iIntValue12 = BackupFormat.INSTANCE.parseInt(map, "keyVerticalMargin", new IntRange(0, 100));
        int iIntValue13 = BackupFormat.INSTANCE.parseInt(map, "keyRadiusDp", new IntRange(0, 60));
        boolean z = zBooleanValue2;
        boolean z2 = zBooleanValue3;
        // Arguments are matched by position, so the order must follow the constructor. Fields
        // that a backup does not carry keep their defaults.
        UserSettings defaults = new UserSettings();
        return new UserSettings(defaults.getPrivacyAgreementAccepted(), defaults.getPrivacyAgreementAcceptedVersion(), defaults.getGenderPreference(), defaults.getGenderSelectionCompleted(), defaults.getPersonalizedAdsEnabled(), defaults.getContactsUsageEnabled(), defaults.getImeEnableWarningShown(), darkThemeConfig2, num, strDecodeField, zBooleanValue, iIntValue, iIntValue2, iIntValue3, iIntValue4, z, halfWidthSymbolsMode2, z2, defaults.getCloudSpeechConsentAccepted(), defaults.getPointReadingConsentAccepted(), defaults.getPointReadingEnabled(), defaults.getDisabledPointReadingAppIds(), iIntValue5, strDecodeField2, strDecodeField3, asrEngine, zBooleanValue4, iIntValue6, zBooleanValue5, clipboardLayout2, zBooleanValue6, sideSymbols, sideSymbols2, zBooleanValue7, zBooleanValue8, zBooleanValue9, zBooleanValue10, zBooleanValue11, zBooleanValue12, zBooleanValue13, zBooleanValue14, iIntValue7, iIntValue8, zBooleanValue15, zBooleanValue16, iIntValue9, zBooleanValue17, iIntValue10, zBooleanValue18, zBooleanValue19, keyboardPressAnimationLevel2, zBooleanValue20, keyboardSize2, zBooleanValue21, iIntValue11, iIntValue12, iIntValue13, inputMode22);
    }
}
