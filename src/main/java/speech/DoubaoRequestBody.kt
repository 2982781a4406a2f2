/*
 * Pairs a user with request params, serialized through DoubaoRequestBodySerializer.
 */
package speech

import kotlinx.serialization.Serializable

@Serializable(with = DoubaoRequestBodySerializer::class)
internal data class DoubaoRequestBody(
    val user: DoubaoUser,
    val reqParams: DoubaoRequestParams,
)
