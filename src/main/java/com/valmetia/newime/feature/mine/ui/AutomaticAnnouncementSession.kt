package com.valmetia.newime.feature.mine.ui

/** What the mine sub-pages show besides the repositories' data: the action message and the page's own counters. */
data class AutomaticAnnouncementSession(
    val text: String? = null,
    val submitting: Boolean = false,
    val refundingOrderNos: Set<String> = emptySet(),
    val visibleOrderCount: Int = 10,
    val visibleMessageCount: Int = 10,
    val feedbackSuccessEventId: Long? = null,
)
