package app.ui3

/** A motion event as TouchGestureDetector sees it; the detector relies on this order. */
enum class TouchAction { DOWN, MOVE, POINTER_DOWN, UP, CANCEL, OTHER }
