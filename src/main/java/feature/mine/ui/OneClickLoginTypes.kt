package feature.mine.ui

/** The one-click login page's phases: checking one-click login, the carrier page, a token being sent, the SMS login. */
enum class LoginPhase { PREPARING, AUTHORIZING, SUBMITTING, SMS }

/** How the login is presented; the login route shows it full screen. */
enum class ScreenLayout { FULL_SCREEN }

/** What one-click login can do here: run on the mobile network, not now (no SIM or data), or not at all. */
enum class SessionType { ONLY_LTE, NO_SIM_OR_DATA, UNSUPPORTED }
