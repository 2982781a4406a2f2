/*
 * Passes session state and a MembershipCheckCoroutine over swipeHolder to n.
 */
package app.ui3

import J3.n
import com.valmetia.newime.app.MainActivity

suspend fun MainActivity.collectActivity(swipeHolder: kotlin.jvm.internal.G) =
    sessionViewModel().sessionState.n(MembershipCheckCoroutine(swipeHolder))
