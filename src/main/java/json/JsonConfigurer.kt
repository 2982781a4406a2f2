/*
 * Sets permissive decoding flags on a kotlinx JsonBuilder, for use as a Json { } configuration
 * block.
 */
package json

import kotlinx.serialization.json.JsonBuilder

object JsonConfigurer : Function1<JsonBuilder, Unit>
{
    override operator fun invoke(builder: JsonBuilder) {
        builder.isLenient = true
        builder.ignoreUnknownKeys = true
        builder.coerceInputValues = true
    }
}
