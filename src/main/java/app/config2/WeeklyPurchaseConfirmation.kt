package app.config2

/** The weekly activity's purchase confirmation under the name its callers use. */
typealias WeeklyPurchaseConfirmation = WeeklyActivityPurchaseConfirmation
