/*
 * Checks that resolveStatus maps Alipay codes 9000, 6001 and 4000/5000/6002 to Success, Cancelled
 * and Failed, and any other code to Processing. It also checks that OrderHolder refuses a result
 * for another order number. For its own order, both binds return true but only the first state is
 * kept, until clearOrder empties the holder.
 */
package pay

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class PayResultTest {
    @Test
    fun alipayStatusesMapToCallbackStatesAndTheFirstResultOfAnOrderWins() {
        fun state(status: String) = PayResult(status, "", "", "c1").resolveStatus()
        assertEquals(CallbackState.Success, state("9000"))
        assertEquals(CallbackState.Cancelled, state("6001"))
        assertEquals(listOf(CallbackState.Failed, CallbackState.Failed, CallbackState.Failed), listOf("4000", "5000", "6002").map(::state))
        // Unknown and empty codes stay open for the server's confirmation.
        assertEquals(CallbackState.Processing, state("8000"))
        assertEquals(CallbackState.Processing, state(""))

        val holder = OrderHolder()
        holder.order = PayOrder("c1", null)
        assertFalse(holder.bindResult("other", CallbackState.Success))
        assertTrue(holder.bindResult("c1", CallbackState.Cancelled))
        assertTrue(holder.bindResult("c1", CallbackState.Success))
        assertEquals(PayOrder("c1", CallbackState.Cancelled), holder.order)
        holder.clearOrder("c1")
        assertEquals(null, holder.order)
    }
}
