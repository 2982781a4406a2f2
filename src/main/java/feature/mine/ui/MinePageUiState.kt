/*
 * Holds everything the mine page renders as one immutable snapshot: configs, message and payment
 * data with their loading and error flags, order numbers being refunded, the session and the login
 * form.
 */
package feature.mine.ui

import app.config2.AboutConfig
import app.config2.CustomerServiceConfig
import app.config2.MemberPageConfig
import app.config2.PaymentManagement
import app.remote.ClientSession

/**
 * Both loading flags start true, before any result arrives; visibleMessageCount and
 * visibleOrderCount both start at 10.
 */
data class MinePageUiState(
    val aboutConfig: AboutConfig = AboutConfig(),
    val customerServiceConfig: CustomerServiceConfig = CustomerServiceConfig(),
    val memberPageConfig: MemberPageConfig = MemberPageConfig(),
    val notifications: List<Any> = emptyList(),
    val messagesLoading: Boolean = true,
    val messagesError: String? = null,
    val visibleMessageCount: Int = 10,
    val actionMessage: String? = null,
    val submitting: Boolean = false,
    val paymentManagement: PaymentManagement = PaymentManagement(),
    val paymentLoading: Boolean = true,
    val paymentError: String? = null,
    val visibleOrderCount: Int = 10,
    val refundingOrderNos: Set<String> = emptySet(),
    val feedbackSuccessEventId: Long? = null,
    val session: ClientSession = ClientSession(),
    val login: LoginUiState = LoginUiState()
)
