package app.web

import app.member.HeaderModel
import app.ui2.ScreenState

/** Marks an agreement WebView with the inline agreement it shows and the text sizes it was laid out with. */
data class AgreementViewTag(val segment: HeaderModel, val textSizes: ScreenState)
