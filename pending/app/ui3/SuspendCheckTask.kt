/*
 * Runs checker.storage() inside runCheck, and the block reports true once storage() returns.
 */
package app.ui3

import G3.z_2
import app.tasks.runCheck

suspend fun z_2.suspendCheckTask(checker: AppSessionHolder) {
    runCheck {
        checker.storage()
        true
    }
}
