package app.settings.backup;

import app.util.range.IntRange;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public abstract class KeyboardSettingsReader {
    /**
     * The key set that toBackupMap writes for a UserSettings built from these constructor
     * arguments.
     */
    public static final Set defaultKeys = BackupFormat.toBackupMap(new UserSettings(null, 0, null, false, 0, 0, 0, 0, false, null, false, 0, null, null, null, false, 0, false, null, false, null, null, false, false, false, false, false, false, false, false, 0, 0, false, false, 0, false, 0, false, false, null, false, null, false, 0, 0, 0, null, -1, 67108863)).keySet();

    /**
     * Builds UserSettings from a backup map, one key at a time, in the order below. The first key
     * that fails to parse stops the whole read.
     */
    public static UserSettings parseSettings(LinkedHashMap map) {
        String strDecodeField = BackupFormat.decodeField(256, "keyboardSkinId", BackupFormat.getRawValue(map, "keyboardSkinId"), false);
        // A skin id counts only if it is already in normalized form. A stored value that
        // normalization would change is rejected, not rewritten.
        if (!SettingsBackupCodec.normalizeSkinId(strDecodeField).equals(strDecodeField)) {
            BackupFormat.fail("keyboardSkinId");
            // This is reached only if fail returns. Throwing null then raises a
            // NullPointerException, so parsing never continues past a bad id.
            throw null;
        }
        String strDecodeField2 = BackupFormat.decodeField(256, "speechVoiceId", BackupFormat.getRawValue(map, "speechVoiceId"), false);
        // Voice ids follow the same rule as skin ids, using the cloud-id normalizer.
        if (!SettingsBackupCodec.normalizeCloudId(strDecodeField2).equals(strDecodeField2)) {
            BackupFormat.fail("speechVoiceId");
            throw null;
        }
        DarkThemeConfig darkThemeConfig2 = (DarkThemeConfig) BackupFormat.parseEnum(map, "darkThemeConfig", DarkThemeConfig.ENTRIES);
        // This passes null in place of a range, unlike every other integer key here.
        int num = BackupFormat.parseInt(map, "appAccentColor", null);
        // Only four keys are read conditionally: defaultKeyboard, inputCalculationEnabled,
        // handwritingExpanded and keyboardSmoothModeEnabled. When absent, they become Handwriting,
        // true, false and false.
        InputMode2 inputMode22 = map.containsKey("defaultKeyboard") ? (InputMode2) BackupFormat.parseEnum(map, "defaultKeyboard", InputMode2.ENTRIES) : InputMode2.Handwriting;
        boolean zBooleanValue = BackupFormat.parseBoolean(map, "imeFeedbackEnabled");
        // IntRange bounds are inclusive at both ends. For example, soundVolume allows both 0 and
        // 40, and longPressTimeoutMs allows both 100 and 700.
        int iIntValue = BackupFormat.parseInt(map, "candidateTextSize", new IntRange(25, 100, 1));
        int iIntValue2 = BackupFormat.parseInt(map, "soundVolume", new IntRange(0, 40, 1));
        int iIntValue3 = BackupFormat.parseInt(map, "vibrationAmplitude", new IntRange(0, 4, 1));
        int iIntValue4 = BackupFormat.parseInt(map, "longPressTimeoutMs", new IntRange(100, 700, 1));
        boolean zBooleanValue2 = BackupFormat.parseBoolean(map, "keyboardBalloonEnabled");
        HalfWidthSymbolsMode halfWidthSymbolsMode2 = (HalfWidthSymbolsMode) BackupFormat.parseEnum(map, "halfWidthSymbolsMode", HalfWidthSymbolsMode.ENTRIES);
        boolean zBooleanValue3 = BackupFormat.parseBoolean(map, "appAnnouncementsEnabled");
        int iIntValue5 = BackupFormat.parseInt(map, "speechRate", new IntRange(0, 4, 1));
        String strDecodeField3 = BackupFormat.decodeField(64, "voiceInputLanguage", BackupFormat.getRawValue(map, "voiceInputLanguage"), false);
        AsrEngine asrEngine = (AsrEngine) BackupFormat.parseEnum(map, "asrProvider", AsrEngine.ENTRIES);
        boolean zBooleanValue4 = BackupFormat.parseBoolean(map, "clipboardListeningEnabled");
        int iIntValue6 = BackupFormat.parseInt(map, "clipboardHistoryLimit", new IntRange(10, 110, 1));
        boolean zBooleanValue5 = BackupFormat.parseBoolean(map, "clipboardSuggestionEnabled");
        ClipboardLayout clipboardLayout2 = (ClipboardLayout) BackupFormat.parseEnum(map, "clipboardLayout", ClipboardLayout.ENTRIES);
        boolean zBooleanValue6 = BackupFormat.parseBoolean(map, "sidebarSymbolsEnabled");
        List sideSymbols = BackupFormat.parseSideSymbols(map, "sidebarPinyinSymbols");
        List sideSymbols2 = BackupFormat.parseSideSymbols(map, "sidebarNumberSymbols");
        boolean zBooleanValue7 = BackupFormat.parseBoolean(map, "traditionalChineseEnabled");
        boolean zBooleanValue8 = BackupFormat.parseBoolean(map, "chinesePredictionEnabled");
        boolean zBooleanValue9 = BackupFormat.parseBoolean(map, "chinesePredictionDateEnabled");
        boolean zBooleanValue10 = BackupFormat.parseBoolean(map, "englishWordCompletionEnabled");
        boolean zBooleanValue11 = BackupFormat.parseBoolean(map, "englishAutoSpaceEnabled");
        boolean zBooleanValue12 = map.containsKey("inputCalculationEnabled") ? BackupFormat.parseBoolean(map, "inputCalculationEnabled") : true;
        boolean zBooleanValue13 = BackupFormat.parseBoolean(map, "emojiInputEnabled");
        boolean zBooleanValue14 = BackupFormat.parseBoolean(map, "symbolPairInputEnabled");
        int iIntValue7 = BackupFormat.parseInt(map, "handwritingStrokeWidth", new IntRange(0, 100, 1));
        int iIntValue8 = BackupFormat.parseInt(map, "handwritingRecognitionMs", new IntRange(300, 1300, 1));
        boolean zBooleanValue15 = map.containsKey("handwritingExpanded") ? BackupFormat.parseBoolean(map, "handwritingExpanded") : false;
        boolean zBooleanValue16 = BackupFormat.parseBoolean(map, "imeHideIconEnabled");
        int iIntValue9 = BackupFormat.parseInt(map, "keyboardHeightPercent", new IntRange(80, 120, 1));
        boolean zBooleanValue17 = BackupFormat.parseBoolean(map, "keyboardFontBold");
        int iIntValue10 = BackupFormat.parseInt(map, "keyboardFontSizePercent", new IntRange(70, 170, 1));
        boolean zBooleanValue18 = BackupFormat.parseBoolean(map, "keyboardPressAnimationEnabled");
        boolean zBooleanValue19 = map.containsKey("keyboardSmoothModeEnabled") ? BackupFormat.parseBoolean(map, "keyboardSmoothModeEnabled") : false;
        KeyboardPressAnimationLevel keyboardPressAnimationLevel2 = (KeyboardPressAnimationLevel) BackupFormat.parseEnum(map, "keyboardPressAnimationLevel", KeyboardPressAnimationLevel.ENTRIES);
        boolean zBooleanValue20 = BackupFormat.parseBoolean(map, "keyboardSymbolEnabled");
        KeyboardSize keyboardSize2 = (KeyboardSize) BackupFormat.parseEnum(map, "symbolSlideUpMode", KeyboardSize.ENTRIES);
        boolean zBooleanValue21 = BackupFormat.parseBoolean(map, "keyBorderEnabled");
        int iIntValue11 = BackupFormat.parseInt(map, "keyHorizontalMargin", new IntRange(0, 100, 1));
        int iIntValue12 = BackupFormat.parseInt(map, "keyVerticalMargin", new IntRange(0, 100, 1));
        int iIntValue13 = BackupFormat.parseInt(map, "keyRadiusDp", new IntRange(0, 60, 1));
        boolean z = zBooleanValue2;
        boolean z2 = zBooleanValue3;
        // Arguments are matched by position, so the order must follow the constructor. For
        // example, the skin id goes third and the voice id goes thirteenth.
        return new UserSettings(darkThemeConfig2, num, strDecodeField, zBooleanValue, iIntValue, iIntValue2, iIntValue3, iIntValue4, z, halfWidthSymbolsMode2, z2, iIntValue5, strDecodeField2, strDecodeField3, asrEngine, zBooleanValue4, iIntValue6, zBooleanValue5, clipboardLayout2, zBooleanValue6, sideSymbols, sideSymbols2, zBooleanValue7, zBooleanValue8, zBooleanValue9, zBooleanValue10, zBooleanValue11, zBooleanValue12, zBooleanValue13, zBooleanValue14, iIntValue7, iIntValue8, zBooleanValue15, zBooleanValue16, iIntValue9, zBooleanValue17, iIntValue10, zBooleanValue18, zBooleanValue19, keyboardPressAnimationLevel2, zBooleanValue20, keyboardSize2, zBooleanValue21, iIntValue11, iIntValue12, iIntValue13, inputMode22, 3932287, 0);
    }
}
