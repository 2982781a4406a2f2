package payment

import app.PaymentOutcome
import java.util.concurrent.CopyOnWriteArrayList

/** Payment results reported by the payment callbacks, handed to every registered listener. */
object PaymentEvents {
    val listeners = CopyOnWriteArrayList<(PaymentOutcome) -> Unit>()

    fun dispatch(outcome: PaymentOutcome) = listeners.forEach { it(outcome) }
}
