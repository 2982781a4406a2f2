package app.ui3

/** The touch exploration session: inactive, starting (waiting for the flag), active, or stopping. */
enum class ControllerState { INACTIVE, STARTING, ACTIVE, STOPPING }
