package com.netease.nis.quicklogin

import app.speech.FeedbackMode
import app.speech.MembershipQuery
import com.valmetia.newime.app.ComposeImeService

/**
 * App code under the minified name the first commit gives it (not the NetEase SDK): where the events
 * of the voice session started at [time] go: to the keyboard service, on its main thread.
 */
internal class d_2(private val time: Long, private val service: ComposeImeService) : FeedbackMode {
    override fun onResult(event: MembershipQuery) {
        service.mainHandler.post { service.onVoiceEvent(time, event) }
    }
}
