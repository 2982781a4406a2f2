package app.remote

/**
 * How the stored session was obtained: none yet, a guest login, or a user login by phone.
 */
enum class AccountType {
    NONE,
    GUEST,
    USER,
}
