package app.update

/**
 * How strongly an update is offered; code is the value of updateLevel in the update config.
 */
enum class UpdateLevel(val code: Int) {
    NORMAL(1),
    STRONG_NOTICE(2),
    FORCE(3);

    val level: Int
        get() = code

    companion object
}
