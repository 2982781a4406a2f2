package app.speech

import android.content.Context
import android.provider.Settings
import android.view.accessibility.AccessibilityManager

import androidx.compose.foundation.text.TextLinkScope
import androidx.compose.foundation.text.TextRangeLayoutMeasureResult
import androidx.compose.foundation.text.TextRangeLayoutMeasureScope
import androidx.compose.foundation.text.TextRangeScopeMeasurePolicy
import androidx.compose.ui.text.AnnotatedString

import app.accessibility.AccessibilityHolder
import app.common.AccessibilityStateListener
import app.common.Registration
import speech.ClickHandler
import app.session.SessionFactory

import com.sigmob.sdk.base.common.ad
import com.sigmob.sdk.base.models.BaseAdUnit
import com.sigmob.windad.rewardVideo.WindRewardInfo
import com.sigmob.windad.rewardVideo.WindRewardVideoAd

import org.json.JSONObject

/**
 * One adapter shared by several callback interfaces.
 * The [kind] tag selects the branch taken by [onAddExtra]; [owner] and [payload] are cast to the
 * type each callback needs when it is invoked.
 */
internal class CallbackAdapter(
    val kind: Int,
    val owner: Any,
    val payload: Any,
) : TextRangeScopeMeasurePolicy, SessionFactory, ad.a, com.sigmob.sdk.mraid.m.a, com.sigmob.sdk.videoAd.l,
    Registration {
    /**
     * Kind 1 with the context as owner and the credentials as payload is the shape buildDeviceInfo
     * casts to.
     */
    constructor(credentials: AliyunNuiCredentials, context: Context) : this(1, context, credentials)

    /** Builds a [SpeechSession] keyed by the Android ID, falling back to the package name when it is blank. */
    fun buildDeviceInfo(request: RowListOps): SpeechSession {
        val context = owner as Context
        // A failed ANDROID_ID lookup becomes "" and then falls back to the package name, as does a
        // blank ID.
        val androidId = runCatching<String?> {
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        }.getOrNull() ?: ""
        return SpeechSession(
            credentials = payload as AliyunNuiCredentials,
            deviceId = androidId.ifBlank { context.packageName },
            mode = request.languagePreference,
        )
    }

    /** Dispatches [event] for the subscriber held in [payload]. */
    fun postEvent(event: MembershipQuery) {
        // Requires owner to be a ListClickCallback and payload an EventSubscriber; any other shape
        // throws ClassCastException.
        val controller = owner as ListClickCallback
        controller.dispatcher.dispatch(ClickHandler(5, controller, payload as EventSubscriber, event))
    }

    /** Measures the link range through [TextLinkScope]. */
    override fun measure(scope: TextRangeLayoutMeasureScope): TextRangeLayoutMeasureResult =
        TextLinkScope.a(owner as TextLinkScope, payload as AnnotatedString.Range, scope)

    /** Adds the extra to the ad unit in [payload], using the handler selected by [kind]. */
    override fun onAddExtra(extra: Any?) {
        // Only kinds 5 and 6 have their own branch; every other kind, including 1, takes the MRAID
        // branch and needs a JSONObject owner.
        when (kind) {
            5 -> com.sigmob.sdk.manager.b.f(owner as com.sigmob.sdk.manager.b, payload as BaseAdUnit, extra)
            6 -> com.sigmob.sdk.manager.b.d(owner as String, payload as BaseAdUnit, extra)
            else -> com.sigmob.sdk.mraid.a.b(owner as JSONObject, payload as BaseAdUnit, extra)
        }
    }

    /** Forwards the MRAID failure to its controller. */
    override fun onFailure(error: com.sigmob.sdk.mraid.f) {
        com.sigmob.sdk.mraid.c.b(owner as com.sigmob.sdk.mraid.c, payload as com.sigmob.sdk.mraid.k, error)
    }

    /** Forwards the reward to the wrapped video ad listener. */
    override fun onVideoAdRewarded(info: WindRewardInfo, placementId: String) {
        WindRewardVideoAd.j(payload as com.sigmob.sdk.videoAd.l, info, owner as WindRewardVideoAd, placementId)
    }

    /** Removes the listener from the accessibility manager. */
    override fun unregister() {
        val listener = payload as AccessibilityStateListener
        // Owner must be an AccessibilityHolder whose manager is an AccessibilityManager, and
        // payload the listener that was added.
        val manager = (owner as AccessibilityHolder).accessibilityManager as AccessibilityManager
        androidx.core.text.util.b.m(manager, listener)
    }
}
