package app.skin.voice

import app.skin.SkinBackground
import app.skin.SkinSurfaces

/** The voice panel's own background: the voice surface's, or the keyboard's where the voice surface inherits it. */
fun SkinSurfaces.resolveVoiceButton(): SkinBackground? = if (voice.inheritKeyboard) keyboard.background else voice.background
