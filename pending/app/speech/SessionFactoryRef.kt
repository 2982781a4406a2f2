/*
 * Supplies a fresh ImeInputState each time this function object is invoked.
 */
package app.speech

internal class SessionFactoryRef : () -> ImeInputState {
    override fun invoke(): ImeInputState = ImeInputState()
}
