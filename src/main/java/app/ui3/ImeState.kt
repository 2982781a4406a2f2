package app.ui3

/** The passthrough reading session: off, preparing, or active. */
enum class ImeState { OFF, PREPARING, ACTIVE }
