/*
 * Produces one value per kind, which is fixed at construction: an initial Compose state holder, a
 * kotlinx.serialization serializer, or the result of a side effect. Kinds 0 to 15 build
 * mutableStateOf holders with their starting values, except kind 10, which returns Unit. Kind 16
 * resets the speech controller, and kinds 17 to 28 mostly return serializers for ad and config
 * types. The file-level suppression is what lets kind 18 build EnumSerializer from the library's
 * internal package.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.ui3

import app.ads.PendingRewardAdStage
import app.config2.AboutAgreementSerializer
import app.config2.AppAnnouncementTextSerializer
import app.config2.CustomerServiceFaqSerializer
import app.config2.EmojiTabConfigSerializer
import app.config2.KeyboardSettingsMenuItemSerializer
import app.sync.SessionLock
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.internal.EnumSerializer
import speech.ImeSessionHolder
import speech.SpeechController
import speech.SpeechSessionManager

internal class StateFactory(private val kind: Int) : Function0<Any?> {
    override fun invoke(): Any? = when (kind) {
        0 -> androidx.compose.runtime.mutableStateOf(false)
        1 -> androidx.compose.runtime.mutableStateOf<String?>(null)
        2 -> androidx.compose.runtime.mutableStateOf(false)
        3 -> androidx.compose.runtime.mutableStateOf(false)
        4 -> androidx.compose.runtime.mutableStateOf(true)
        5 -> androidx.compose.runtime.mutableStateOf(false)
        6 -> androidx.compose.runtime.mutableStateOf(false)
        7 -> androidx.compose.runtime.mutableStateOf<ZhuanRotationEditValue?>(null)
        8 -> androidx.compose.runtime.mutableStateOf(false)
        9 -> androidx.compose.runtime.mutableStateOf(false)
        10 -> Unit
        11 -> androidx.compose.runtime.mutableStateOf(WebRoutePayload.EMPTY)
        12 -> androidx.compose.runtime.mutableStateOf<android.webkit.WebView?>(null)
        13 -> androidx.compose.runtime.mutableStateOf(false)
        14 -> androidx.compose.runtime.mutableStateOf<WebRoutePayload?>(null)
        15 -> androidx.compose.runtime.mutableStateOf<androidx.activity.result.ActivityResultLauncher<WebRouteRequest>?>(null)
        16 -> {
            // With no session holder instance, kind 16 skips the reset and still returns Unit.
            val holder = ImeSessionHolder.instance
            if (holder != null) {
                // These casts throw if the session services hold objects of other types.
                val manager = holder.services.sessionManager as SpeechSessionManager
                // The controller is reset while holding the session lock.
                synchronized((manager.lockOwner as SessionLock).lock) {
                    (manager.controller as SpeechController).reset()
                }
            }
            Unit
        }
        17 -> PendingRewardAdStage.serializer()
        // Builds a new EnumSerializer from a serial name and the enum's values array each time
        // this kind is invoked.
        18 -> EnumSerializer("com.valmetia.newime.app.ad.PendingRewardAdStage", PendingRewardAdStage.values())
        19 -> Unit
        // Kinds 19 and 20 return plain values rather than state holders or serializers.
        20 -> false
        21 -> ListSerializer(AboutAgreementSerializer)
        22 -> MapSerializer(String.serializer(), AppAnnouncementTextSerializer)
        23 -> MapSerializer(String.serializer(), AppAnnouncementTextSerializer)
        24 -> MapSerializer(String.serializer(), AppAnnouncementTextSerializer)
        25 -> ListSerializer(CustomerServiceFaqSerializer)
        26 -> ListSerializer(EmojiTabConfigSerializer)
        27 -> ListSerializer(KeyboardSettingsMenuItemSerializer)
        // Kind 28, and any kind not listed (negatives included), gives a serializer for a list of
        // strings.
        28 -> ListSerializer(String.serializer())
        else -> ListSerializer(String.serializer())
    }
}
