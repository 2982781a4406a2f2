package speech

import android.content.Context
import app.dispatch.DeferredAction
import app.dispatch.SwitchCallback
import app.ime.util.AppThemeColors
import app.ime.util2.SettingsMappers
import app.settings.backup.SettingsRepository
import app.settings.backup.SpeechSettings
import app.suspension.SuspensionState
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref
import kotlin.math.absoluteValue

/**
 * Routes speech requests to the session manager reached through appThemeColors.sessionHolder, and
 * keeps the current profile in profileCache.
 */
class SpeechController(
    context: Context,
    val callbackAdapter: CallbackAdapter?,
) {
    val appThemeColors = AppThemeColors(context.applicationContext)
    @Volatile
    var profileCache: SpeechProfile = SpeechProfile(
        voiceId = "system:default",
        rate = 1.0f,
        cloudConsentAccepted = false,
    )
    var configurations: Any = emptyList<Any>()

    init {
        // The companion instance always points at the most recently constructed controller.
        instance = this
    }

    /**
     * Clears both this controller's configurations and the holder's, then reconciles the manager
     * with null.
     */
    @Synchronized
    fun reset() {
        val empty = emptyList<Any>()
        configurations = empty
        val holder = appThemeColors.sessionHolder as SessionHolder
        // The lock owner's sessionHolder doubles as the shared lock
        synchronized((holder.lockOwner as AppThemeColors).sessionHolder) {
            holder.configurations = empty
            (holder.manager as SpeechSessionManager).reconcile(null)
        }
    }

    fun getStateFlow() = ((appThemeColors.sessionHolder as SessionHolder).manager as SpeechSessionManager).state

    fun enqueue(source: ShowDialogContinuation, delayMillis: Long?) {
        val holder = appThemeColors.sessionHolder as SessionHolder
        synchronized((holder.lockOwner as AppThemeColors).sessionHolder) {
            val manager = holder.manager as SpeechSessionManager
            manager.dispatcher.post(SessionTask(2, manager, delayMillis, source))
        }
    }

    fun request(speechIntent: SpeechIntent, onResult: ((Boolean) -> Unit)?): FeedbackType {
        // Refresh the profile from the current settings
        callbackAdapter?.let {
            val settings = (it.settings as SettingsRepository).state.value as SpeechSettings
            val profile = SettingsMappers.toSpeechProfile(settings)
            setProfile(profile)
        }
        // Read once, so the request below uses a single profile even if setProfile runs
        // concurrently.
        val profile = profileCache
        val callback = onResult?.let { SwitchCallback(AtomicBoolean(false), this, it) }
        val wantsCloud = profile.voiceId.startsWith("cloud:")
        // Cloud needs both a "cloud:" voice and accepted consent. For example, "cloud:x" without
        // consent goes to SYSTEM with voice "system:default" and no fallback.
        val canUseCloud = wantsCloud && profile.cloudConsentAccepted
        val request = SpeechRequest(
            source = speechIntent.source,
            text = speechIntent.text,
            urgency = speechIntent.source.urgency,
            preferredSink = if (canUseCloud) ManagerId.CLOUD else ManagerId.SYSTEM,
            fallbackSink = if (canUseCloud) ManagerId.SYSTEM else null,
            rate = profile.rate,
            voiceId = when {
                canUseCloud -> profile.voiceId
                wantsCloud -> "system:default"
                else -> profile.voiceId
            },
            dedupeKey = speechIntent.dedupeKey,
            cancellationToken = speechIntent.cancellationToken,
            onResult = callback
        )
        val holder = appThemeColors.sessionHolder as SessionHolder
        val suspension = holder.suspension as SuspensionState
        val result: FeedbackType
        synchronized((suspension.lockOwner as AppThemeColors).sessionHolder) {
            // A suspended session rejects the request without posting anything to the dispatcher.
            if (suspension.suspendedUntil != null) {
                result = FeedbackType.REJECTED_SUSPENDED
            } else {
                val manager = holder.manager as SpeechSessionManager
                // Filled in by the deferred action
                val resultRef = Ref.ObjectRef<FeedbackType>()
                // The result is read right after posting, so it stays REJECTED_INVALID unless the
                // posted action has set it by then.
                resultRef.element = FeedbackType.REJECTED_INVALID
                val pendingRef = Ref.ObjectRef<PendingUtterance?>()
                val dispatcher = manager.dispatcher
                dispatcher.post(DeferredAction(resultRef, manager, request, pendingRef, 1))
                val pending = pendingRef.element
                // The second task is posted only when the first left a pending utterance.
                if (pending != null) {
                    dispatcher.post(SessionTask(1, resultRef, pending, manager))
                }
                result = resultRef.element
            }
        }
        // Any result other than ACCEPTED or QUEUED reports false to the caller's callback, outside
        // the lock.
        if (result != FeedbackType.ACCEPTED && result != FeedbackType.QUEUED && callback != null) {
            callback.invoke(false)
        }
        return result
    }

    @Synchronized
    fun setProfile(profile: SpeechProfile) {
        // Rejects NaN, infinities, zero and negative rates.
        require(profile.rate.absoluteValue <= Float.MAX_VALUE && profile.rate > 0) { "Failed requirement." }
        // Only consent transitions act; an unchanged consent flag just replaces the profile.
        val revokedCloud = profileCache.cloudConsentAccepted && !profile.cloudConsentAccepted
        val grantedCloud = !profileCache.cloudConsentAccepted && profile.cloudConsentAccepted
        profileCache = profile
        // On revocation, posts ServiceActions kind 2 and then clears the holder's configurations,
        // in two separate lock sections.
        if (revokedCloud) {
            val holder = appThemeColors.sessionHolder as SessionHolder
            synchronized((holder.lockOwner as AppThemeColors).sessionHolder) {
                val manager = holder.manager as SpeechSessionManager
                manager.dispatcher.post(ServiceActions(manager, 2))
            }
            synchronized((holder.lockOwner as AppThemeColors).sessionHolder) {
                holder.configurations = emptyList<Any>()
                (holder.manager as SpeechSessionManager).reconcile(null)
            }
        } else if (grantedCloud && (configurations as Collection<*>).isNotEmpty()) {
            val holder = appThemeColors.sessionHolder as SessionHolder
            // Captured before the lambda runs, so a later reset does not change what gets applied.
            val pendingConfigurations = configurations
            (holder.lockOwner as AppThemeColors).execute { holder.applyConfigurations(pendingConfigurations) }
        }
    }

    companion object {
        @Volatile
        var instance: SpeechController? = null
    }
}
