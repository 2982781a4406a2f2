package app.dispatch

/** The keyboard member panel's choice of a paid plan (by its id); the service opens the app's member page for it. */
data class PlanChoice(val planId: String) : ChoiceAction

/** The weekly panel's plan with the confirmation its agreements recorded (JSON); the app's member page buys it without asking again. */
data class SessionPayload(val planId: String, val confirmationJson: String) : ChoiceAction

/** The member panel's choice of a membership kind other than a plan. */
data class MemberKindChoice(val kind: MemberKind) : ChoiceAction

enum class MemberKind { FreeMember }
