package app.keyboard.ui

import app.config2.MemberPlan

/** The weekly-activity panel's pending agreement: the plan whose agreement dialog is open (a data class, so equal plans key one dialog). */
data class KeyboardWeeklyPanel(val plan: MemberPlan)
