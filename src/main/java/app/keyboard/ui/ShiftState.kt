package app.keyboard.ui

/** The English keys' shift: lower case, upper case for the next letter only, or upper case until the lock is tapped off. */
enum class ShiftState { Lowercase, UppercaseOnce, CapsLock }
