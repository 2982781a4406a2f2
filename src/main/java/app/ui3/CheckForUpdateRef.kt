package app.ui3

/** Runs the update check it is given, once the page that shows its result is open. */
class CheckForUpdateRef(private val onCheck: () -> Unit, private val kind: Int) : () -> Unit {
    override fun invoke() = onCheck()
}
