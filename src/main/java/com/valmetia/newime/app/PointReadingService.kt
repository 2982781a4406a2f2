package com.valmetia.newime.app

import app.config2.PointReadingAppRulesConfig
import app.settings.backup.SettingsRepository
import kotlinx.coroutines.flow.flowOf
import speech.SpeechController

/**
 * The point-reading accessibility service that the manifest declares: AccessibilityReadingService
 * with the app's settings, its speech controller and the per-app rules.
 */
class PointReadingService : AccessibilityReadingService() {
    override fun onCreate() {
        // The app's own settings and speech controller (what the home page's switches write and the
        // app reads aloud with); a bare host without the app's injection gets its own.
        val app = application as? ValmetiaNewApplication
        userSettingsRepository = app?.userSettingsRepository ?: SettingsRepository(this)
        speechCoordinator = app?.speechEngineProvider?.get() as SpeechController? ?: SpeechController(this)
        // The remote config's per-app rules; without the app's config (a bare host) every app
        // takes the generic path.
        pointReadingAppRulesRepository = (application as? ValmetiaNewApplication)?.appContentRepository
            ?.observePointReadingAppRules() ?: flowOf(PointReadingAppRulesConfig())
        super.onCreate()
    }
}
