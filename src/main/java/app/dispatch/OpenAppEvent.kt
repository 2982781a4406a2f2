/*
 * A ChoiceAction that asks to open an app destination, optionally carrying where to return after a
 * member agreement. Two events are equal only when both fields match, and a null return value
 * hashes as 0.
 */
package app.dispatch

class OpenAppEvent(
    val destination: SidebarKind,
    val memberAgreementReturn: ImeMemberAgreementReturn?,
) : ChoiceAction {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OpenAppEvent) return false

        if (destination != other.destination) return false
        if (memberAgreementReturn != other.memberAgreementReturn) return false

        return true
    }

    override fun hashCode(): Int {
        var result = destination.hashCode()
        result = 31 * result + (memberAgreementReturn?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "OpenApp(destination=$destination, memberAgreementReturn=$memberAgreementReturn)"
    }
}
