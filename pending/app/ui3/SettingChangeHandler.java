/*
 * Handles a request to change the point-reading setting. It first chooses one of three outcomes:
 * open the entry screen, open member purchase or write the setting. It bases this on the current
 * value, the point-reading feature flag, the membership in the ad UI state and the user's reading
 * options.
 */
package app.ui3;

import java.util.List;

import app.ads.AppAdUiState;
import app.config2.NordeVexAppConfig;
import app.coroutines.scope.InvalidModeException;
import app.settings.backup.SettingsRepository;
import app.settings.backup.UserSettings;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class SettingChangeHandler implements Function1 {
    public final boolean currentValue;
    public final NordeVexAppConfig config;
    public final AppAdUiState adUiState;
    public final UserSettings userSettings;
    public final VoiceReadingEntryAction openEntry;
    public final OpenMemberPurchaseAction openMemberPurchase;
    public final SettingsRepository settingsRepository;

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        boolean zBooleanValue = ((Boolean) obj).booleanValue();
        // Feature flag for point reading, read from the config on each call.
        boolean z = this.config.featureFlags.pointReading;
        AppAdUiState adUiState = this.adUiState;
        UserSettings userSettings = this.userSettings;
        List entries = EntryList.entries;
        // Checks run in order. Take current=false and requested=true: they differ, so
        // FALLBACK_TO_ENTRY. Take both true with the flag off: FALLBACK_TO_ENTRY. Take both false:
        // the flag test is skipped because the request is false, and requiresMember chooses
        // between REQUIRE_MEMBER and UPDATE_SETTING.
        SettingDecision settingDecisionResolve = zBooleanValue != this.currentValue ? SettingDecision.FALLBACK_TO_ENTRY
                : zBooleanValue && !z ? SettingDecision.FALLBACK_TO_ENTRY
                : RouteUtils.requiresMember(adUiState.membership, userSettings.readingOptions, zBooleanValue)
                        ? SettingDecision.REQUIRE_MEMBER : SettingDecision.UPDATE_SETTING;
        // The cases depend on the declaration order of SettingDecision: 0 opens the entry, 1 opens
        // purchase and 2 writes the setting. Reordering the enum changes which action runs.
        switch (settingDecisionResolve.ordinal()) {
            case 0:
                this.openEntry.invoke();
                break;
            case 1:
                this.openMemberPurchase.invoke();
                break;
            case 2:
                this.settingsRepository.setPointReadingEnabled(zBooleanValue);
                break;
            default:
                // Any ordinal other than 0, 1 or 2 raises InvalidModeException.
                throw new InvalidModeException();
        }
        return Unit.INSTANCE;
    }

    public SettingChangeHandler(boolean z, NordeVexAppConfig nordeVexAppConfig, AppAdUiState appAdUiState, UserSettings userSettings, VoiceReadingEntryAction voiceReadingEntryAction, OpenMemberPurchaseAction openMemberPurchaseAction, SettingsRepository settingsRepository) {
        this.currentValue = z;
        this.config = nordeVexAppConfig;
        this.adUiState = appAdUiState;
        this.userSettings = userSettings;
        this.openEntry = voiceReadingEntryAction;
        this.openMemberPurchase = openMemberPurchaseAction;
        this.settingsRepository = settingsRepository;
    }
}
