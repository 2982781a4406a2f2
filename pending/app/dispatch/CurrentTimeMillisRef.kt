/*
 * Wraps System.currentTimeMillis as a zero-argument function object, so code that takes a
 * Function0<Long> clock can share one instance.
 */
package app.dispatch

/** Callable reference to [System.currentTimeMillis]. */
class CurrentTimeMillisRef(arity: Int, owner: Class<*>, name: String, signature: String, flags: Int) :
    kotlin.jvm.internal.FunctionReferenceImpl(arity, owner, name, signature, flags), Function0<Long> {
    override fun invoke(): Long {
        return System.currentTimeMillis()
    }

    companion object {
        /**
         * Shared instance; arity 0 and the JVM descriptor ()J describe a no-argument method
         * returning long.
         */
        @JvmField
        val INSTANCE = CurrentTimeMillisRef(0, System::class.java, "currentTimeMillis", "currentTimeMillis()J", 0)
    }
}
