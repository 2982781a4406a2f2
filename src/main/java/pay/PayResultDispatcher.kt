package pay

/** Posted to the main thread: hands an Alipay result to every AlipayHelper listener. */
class PayResultDispatcher(private val result: PayResult, private val kind: Int) : Runnable {
    override fun run() {
        AlipayHelper.listeners.forEach { it(result) }
    }
}
