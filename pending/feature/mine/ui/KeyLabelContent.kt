/*
 * Verifies a SubmitLogin action's request id through the login controller's API, forwarding the
 * given callback.
 */
package feature.mine.ui

import common.LoginController

internal class KeyLabelContent(private val loginController: LoginController, private val action: LoginAction) {
    suspend fun invoke(block: (Any?) -> Any?): Any? =
        loginController.api.verify((action as SubmitLogin).requestId, block)
}
