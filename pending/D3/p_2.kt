/*
 * A one-argument function reference named next: invoke casts its argument and returns the result
 * of calling c on it, and a holds one shared instance.
 */
package D3

import kotlin.jvm.internal.FunctionReferenceImpl

class p_2(arity: Int, owner: Class<*>, functionName: String, signature: String, flags: Int) :
    FunctionReferenceImpl(arity, owner, functionName, signature, flags), Function1<Any?, Any?> {

    override fun invoke(p1: Any?): Any? {
        val matchResult = p1 as k
        return (matchResult as n).c()
    }

    companion object {
        @JvmField
        val a: p_2 = p_2(1, k::class.java, "next", "next()Lkotlin/text/MatchResult;", 0)
    }
}
