/*
 * Rebuilds a UserSettings from a restored backup map, reading each backed-up key through
 * BackupFormat helpers and checking it before the object is built. String ids must already be in
 * normalized form, integers are read with inclusive bounds, and enums are read against their
 * type's entries. A few keys fall back to fixed values when absent. Settings that a backup does
 * not restore come from a fresh UserSettings, and all values reach its constructor by position.
 */
package app.settings.backup;

import kotlin.ranges.IntRange;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public abstract class KeyboardSettingsReader {
    /**
     * This is computed once when the class loads, so it holds the key set that toBackupMap
     * produces for a default UserSettings, not for any user's settings.
     */
    public static final Set defaultKeys = BackupFormat.INSTANCE.toBackupMap(new UserSettings()).keySet();

    public static UserSettings parseSettings(LinkedHashMap map) {
        String keyboardSkinId = BackupFormat.INSTANCE.decodeField(256, "keyboardSkinId", BackupFormat.INSTANCE.getRawValue(map, "keyboardSkinId"), false);
        // The skin id is accepted only when normalizeSkinId returns it unchanged, so an id that
        // normalization would alter is rejected rather than rewritten.
        if (!SettingsBackupCodec.INSTANCE.normalizeSkinId(keyboardSkinId).equals(keyboardSkinId)) {
            BackupFormat.INSTANCE.fail("keyboardSkinId");
            // If fail returns instead of throwing, throw null still aborts with a
            // NullPointerException, so a rejected id never reaches the result.
            throw null;
        }
        String speechVoiceId = BackupFormat.INSTANCE.decodeField(256, "speechVoiceId", BackupFormat.INSTANCE.getRawValue(map, "speechVoiceId"), false);
        // The voice id gets the same unchanged-after-normalization test, using
        // normalizeCloudSkinId.
        if (!SettingsBackupCodec.INSTANCE.normalizeCloudSkinId(speechVoiceId).equals(speechVoiceId)) {
            BackupFormat.INSTANCE.fail("speechVoiceId");
            throw null;
        }
        DarkThemeConfig darkThemeConfig = (DarkThemeConfig) BackupFormat.INSTANCE.parseEnum(map, "darkThemeConfig", DarkThemeConfig.getEntries());
        // Null is passed instead of a range object, unlike every other integer setting here.
        int appAccentColor = BackupFormat.INSTANCE.parseInt(map, "appAccentColor", null);
        // A backup without defaultKeyboard still loads and gets InputMode2.Handwriting; when the
        // key is present, its value is parsed like any other enum.
        InputMode2 defaultKeyboard = map.containsKey("defaultKeyboard") ? (InputMode2) BackupFormat.INSTANCE.parseEnum(map, "defaultKeyboard", InputMode2.getEntries()) : InputMode2.Handwriting;
        boolean imeFeedbackEnabled = BackupFormat.INSTANCE.parseBoolean(map, "imeFeedbackEnabled");
        // Kotlin's IntRange is inclusive at both ends, so the text size may be 25, 100 or anything
        // between.
        int candidateTextSize = BackupFormat.INSTANCE.parseInt(map, "candidateTextSize", new IntRange(25, 100));
        int soundVolume = BackupFormat.INSTANCE.parseInt(map, "soundVolume", new IntRange(0, 40));
        int vibrationAmplitude = BackupFormat.INSTANCE.parseInt(map, "vibrationAmplitude", new IntRange(0, 4));
        int longPressTimeoutMs = BackupFormat.INSTANCE.parseInt(map, "longPressTimeoutMs", new IntRange(100, 700));
        boolean keyboardBalloonEnabled = BackupFormat.INSTANCE.parseBoolean(map, "keyboardBalloonEnabled");
        HalfWidthSymbolsMode halfWidthSymbolsMode = (HalfWidthSymbolsMode) BackupFormat.INSTANCE.parseEnum(map, "halfWidthSymbolsMode", HalfWidthSymbolsMode.getEntries());
        boolean appAnnouncementsEnabled = BackupFormat.INSTANCE.parseBoolean(map, "appAnnouncementsEnabled");
        int speechRate = BackupFormat.INSTANCE.parseInt(map, "speechRate", new IntRange(0, 4));
        String voiceInputLanguage = BackupFormat.INSTANCE.decodeField(64, "voiceInputLanguage", BackupFormat.INSTANCE.getRawValue(map, "voiceInputLanguage"), false);
        // Keys are looked up by their literal names, which need not match the local names: the
        // "asrProvider" key fills asrEngine.
        AsrEngine asrEngine = (AsrEngine) BackupFormat.INSTANCE.parseEnum(map, "asrProvider", AsrEngine.getEntries());
        boolean clipboardListeningEnabled = BackupFormat.INSTANCE.parseBoolean(map, "clipboardListeningEnabled");
        int clipboardHistoryLimit = BackupFormat.INSTANCE.parseInt(map, "clipboardHistoryLimit", new IntRange(10, 110));
        boolean clipboardSuggestionEnabled = BackupFormat.INSTANCE.parseBoolean(map, "clipboardSuggestionEnabled");
        ClipboardLayout clipboardLayout = (ClipboardLayout) BackupFormat.INSTANCE.parseEnum(map, "clipboardLayout", ClipboardLayout.getEntries());
        boolean sidebarSymbolsEnabled = BackupFormat.INSTANCE.parseBoolean(map, "sidebarSymbolsEnabled");
        // The pinyin and number sidebar symbol lists go through parseSideSymbols rather than the
        // scalar helpers.
        List sidebarPinyinSymbols = BackupFormat.INSTANCE.parseSideSymbols(map, "sidebarPinyinSymbols");
        List sidebarNumberSymbols = BackupFormat.INSTANCE.parseSideSymbols(map, "sidebarNumberSymbols");
        boolean traditionalChineseEnabled = BackupFormat.INSTANCE.parseBoolean(map, "traditionalChineseEnabled");
        boolean chinesePredictionEnabled = BackupFormat.INSTANCE.parseBoolean(map, "chinesePredictionEnabled");
        boolean chinesePredictionDateEnabled = BackupFormat.INSTANCE.parseBoolean(map, "chinesePredictionDateEnabled");
        boolean englishWordCompletionEnabled = BackupFormat.INSTANCE.parseBoolean(map, "englishWordCompletionEnabled");
        boolean englishAutoSpaceEnabled = BackupFormat.INSTANCE.parseBoolean(map, "englishAutoSpaceEnabled");
        // Absent keys default differently: inputCalculationEnabled becomes true, while
        // handwritingExpanded and keyboardSmoothModeEnabled below become false.
        boolean inputCalculationEnabled = map.containsKey("inputCalculationEnabled") ? BackupFormat.INSTANCE.parseBoolean(map, "inputCalculationEnabled") : true;
        boolean emojiInputEnabled = BackupFormat.INSTANCE.parseBoolean(map, "emojiInputEnabled");
        boolean symbolPairInputEnabled = BackupFormat.INSTANCE.parseBoolean(map, "symbolPairInputEnabled");
        int handwritingStrokeWidth = BackupFormat.INSTANCE.parseInt(map, "handwritingStrokeWidth", new IntRange(0, 100));
        int handwritingRecognitionMs = BackupFormat.INSTANCE.parseInt(map, "handwritingRecognitionMs", new IntRange(300, 1300));
        boolean handwritingExpanded = map.containsKey("handwritingExpanded") ? BackupFormat.INSTANCE.parseBoolean(map, "handwritingExpanded") : false;
        boolean imeHideIconEnabled = BackupFormat.INSTANCE.parseBoolean(map, "imeHideIconEnabled");
        // Height is bounded to 80 through 120 and font size below to 70 through 170, both
        // inclusive.
        int keyboardHeightPercent = BackupFormat.INSTANCE.parseInt(map, "keyboardHeightPercent", new IntRange(80, 120));
        boolean keyboardFontBold = BackupFormat.INSTANCE.parseBoolean(map, "keyboardFontBold");
        int keyboardFontSizePercent = BackupFormat.INSTANCE.parseInt(map, "keyboardFontSizePercent", new IntRange(70, 170));
        boolean keyboardPressAnimationEnabled = BackupFormat.INSTANCE.parseBoolean(map, "keyboardPressAnimationEnabled");
        boolean keyboardSmoothModeEnabled = map.containsKey("keyboardSmoothModeEnabled") ? BackupFormat.INSTANCE.parseBoolean(map, "keyboardSmoothModeEnabled") : false;
        KeyboardPressAnimationLevel keyboardPressAnimationLevel = (KeyboardPressAnimationLevel) BackupFormat.INSTANCE.parseEnum(map, "keyboardPressAnimationLevel", KeyboardPressAnimationLevel.getEntries());
        boolean keyboardSymbolEnabled = BackupFormat.INSTANCE.parseBoolean(map, "keyboardSymbolEnabled");
        // As in every parseEnum call, the entries list passed must belong to the enum the result
        // is cast to, or the cast throws ClassCastException.
        KeyboardSize symbolSlideUpMode = (KeyboardSize) BackupFormat.INSTANCE.parseEnum(map, "symbolSlideUpMode", KeyboardSize.getEntries());
        boolean keyBorderEnabled = BackupFormat.INSTANCE.parseBoolean(map, "keyBorderEnabled");
        int keyHorizontalMargin = BackupFormat.INSTANCE.parseInt(map, "keyHorizontalMargin", new IntRange(0, 100));
        int keyVerticalMargin = BackupFormat.INSTANCE.parseInt(map, "keyVerticalMargin", new IntRange(0, 100));
        // The corner radius accepts 0 through 60, while the two margins above accept 0 through
        // 100.
        int keyRadiusDp = BackupFormat.INSTANCE.parseInt(map, "keyRadiusDp", new IntRange(0, 60));
        // Arguments are matched by position, so the order must follow the constructor. Fields
        // that a backup does not carry keep their defaults.
        UserSettings defaults = new UserSettings();
        // The consent and privacy flags, gender choice, IME warning flag and point-reading values
        // come from the fresh defaults and never from the map, so a restore resets them;
        // defaultKeyboard is parsed early but goes last to match its constructor position.
        return new UserSettings(defaults.getPrivacyAgreementAccepted(), defaults.getPrivacyAgreementAcceptedVersion(), defaults.getGenderPreference(), defaults.getGenderSelectionCompleted(), defaults.getPersonalizedAdsEnabled(), defaults.getContactsUsageEnabled(), defaults.getImeEnableWarningShown(), darkThemeConfig, appAccentColor, keyboardSkinId, imeFeedbackEnabled, candidateTextSize, soundVolume, vibrationAmplitude, longPressTimeoutMs, keyboardBalloonEnabled, halfWidthSymbolsMode, appAnnouncementsEnabled, defaults.getCloudSpeechConsentAccepted(), defaults.getPointReadingConsentAccepted(), defaults.getPointReadingEnabled(), defaults.getDisabledPointReadingAppIds(), speechRate, speechVoiceId, voiceInputLanguage, asrEngine, clipboardListeningEnabled, clipboardHistoryLimit, clipboardSuggestionEnabled, clipboardLayout, sidebarSymbolsEnabled, sidebarPinyinSymbols, sidebarNumberSymbols, traditionalChineseEnabled, chinesePredictionEnabled, chinesePredictionDateEnabled, englishWordCompletionEnabled, englishAutoSpaceEnabled, inputCalculationEnabled, emojiInputEnabled, symbolPairInputEnabled, handwritingStrokeWidth, handwritingRecognitionMs, handwritingExpanded, imeHideIconEnabled, keyboardHeightPercent, keyboardFontBold, keyboardFontSizePercent, keyboardPressAnimationEnabled, keyboardSmoothModeEnabled, keyboardPressAnimationLevel, keyboardSymbolEnabled, symbolSlideUpMode, keyBorderEnabled, keyHorizontalMargin, keyVerticalMargin, keyRadiusDp, defaultKeyboard);
    }
}
