/*
 * Exposes a property reference named "id" whose get casts the receiver to MessageNotification and
 * returns its id, so any other receiver type throws ClassCastException.
 */
package feature.mine.ui

import app.config2.MessageNotification
import kotlin.jvm.internal.A_2

class IdPropertyReference(name: String, signature: String, flags: Int, owner: Class<*>) :
    A_2(name, signature, flags, owner) {

    override fun get(receiver: Any?): Any? {
        return (receiver as MessageNotification).id
    }

    companion object {
        val instance = IdPropertyReference(
            "id", "getId()Ljava/lang/String;",
            0, MessageNotification::class.java
        )
    }
}
