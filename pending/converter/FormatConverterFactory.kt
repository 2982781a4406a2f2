/*
 * A Retrofit converter factory. For each requested Java Type it looks up a kotlinx serializer in
 * the config's Json serializers module and wraps it in a response or request converter. Request
 * converters also get the factory's content type.
 */
package converter

import adapters.ResponseBodyConverter
import bodies.RequestBodyConverter
import kotlinx.serialization.serializer
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.Type

class FormatConverterFactory(
    val contentType: MediaType,
    val config : FormatConfig
) : Converter.Factory() {

    override fun responseBodyConverter(
        type: Type,
        annotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<ResponseBody, *> {
        // The lookup throws a SerializationException if the module has no serializer for the type,
        // so unsupported types fail when Retrofit builds the converter.
        val loader = config.format.serializersModule.serializer(type)
        return ResponseBodyConverter(7, loader, config)
    }

    override fun requestBodyConverter(
        type: Type,
        parameterAnnotations: Array<out Annotation>,
        methodAnnotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<*, RequestBody> {
        val saver = config.format.serializersModule.serializer(type)
        return RequestBodyConverter(contentType, saver, config)
    }

}
