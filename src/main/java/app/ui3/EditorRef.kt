package app.ui3

import android.view.inputmethod.InputConnection

/** The editor connection that keyboard text is committed through. */
class EditorRef(val inputConnection: InputConnection)
