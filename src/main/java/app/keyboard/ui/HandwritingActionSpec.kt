/*
 * Holds the label, dispatched action, optional skin asset role and long-press repeat flag of one
 * action entry. Two entries are equal when all four fields are equal.
 */
package app.keyboard.ui

import app.dispatch.ChoiceAction
import app.skin.AssetKey2

class HandwritingActionSpec(val label: String,
                            val action: ChoiceAction,
                            val role: AssetKey2?,
                            val repeatOnLongPress: Boolean) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is HandwritingActionSpec) return false

        if (label != other.label) return false
        if (action != other.action) return false
        if (role != other.role) return false
        if (repeatOnLongPress != other.repeatOnLongPress) return false

        return true
    }

    /**
     * Combines the fields in declaration order with the multiplier 31, and a null role contributes
     * 0. This keeps the hash consistent with equals, which compares the same four fields.
     */
    override fun hashCode(): Int {
        var result = label.hashCode()
        result = 31 * result + action.hashCode()
        result = 31 * result + (role?.hashCode() ?: 0)
        result = 31 * result + repeatOnLongPress.hashCode()
        return result
    }

    override fun toString(): String {
        return "HandwritingActionSpec(label=$label, action=$action, role=$role, repeatOnLongPress=$repeatOnLongPress)"
    }
}
