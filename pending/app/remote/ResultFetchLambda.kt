/*
 * Each invocation calls owner.fetchPersonas with a_2(21) and returns its Serializable result.
 */
package app.remote

import java.io.Serializable

internal class ResultFetchLambda(
    private val owner: ReplyService,
) {
    suspend operator fun invoke(): Serializable {
        return owner.fetchPersonas(androidx.navigation.internal.a_2(21))
    }
}
