/*
 * Maps the annotations of an HTTP API declaration onto a RequestBuilder. buildRequestLine takes
 * the method annotation and sets the HTTP verb and full URL, resolving the base URL through a
 * named mapping and optionally upgrading it to https. applyAnnotations is then called per
 * parameter with its declared type and runtime value. It checks that type against what each
 * annotation needs, then adds headers, form or query parameters, multipart parts or the body. Type
 * mismatches raise IllegalArgumentException, and annotations that match none of the cases are only
 * logged.
 */
package tv.athena.http.annotationconverter

import android.util.Log

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

import tv.athena.http.RequestBuilder
import tv.athena.http.api.IMultipartBody
import tv.athena.http.api.annotations.Body
import tv.athena.http.api.annotations.DELETE
import tv.athena.http.api.annotations.Field
import tv.athena.http.api.annotations.FieldMap
import tv.athena.http.api.annotations.Get
import tv.athena.http.api.annotations.GetParam
import tv.athena.http.api.annotations.GetParamMap
import tv.athena.http.api.annotations.Header
import tv.athena.http.api.annotations.HeaderMap
import tv.athena.http.api.annotations.PUT
import tv.athena.http.api.annotations.Part
import tv.athena.http.api.annotations.PartList
import tv.athena.http.api.annotations.Post
import tv.athena.http.api.annotations.PostParam
import tv.athena.http.api.annotations.PostParamMap
import tv.athena.http.api.annotations.Query
import tv.athena.http.api.annotations.QueryMap
import tv.athena.http.api.annotations.Url
import tv.athena.util.ClazzTypeUtils

object AnnotationConverter {

    private val httpPrefix = "http:"
    private val httpsPrefix = "https:"


    /**
     * Converts a URL string from "http://" to "https://" if conversion is enabled.
     */
    private fun convertUrl(url: String, convertToHttps: Boolean): String {
        if (url.startsWith(httpsPrefix)) return url
        return if (convertToHttps)
            httpPrefix.toRegex().replaceFirst(url, httpsPrefix)
        else url
    }

    private fun illegalArgument(message: String, vararg args: Any?): RuntimeException {
        return formatException(null, message, *args)
    }

    /**
     * The message goes through String.format with the given args before being wrapped, and the
     * cause is kept when present.
     */
    private fun formatException(cause: Throwable?, message: String, vararg args: Any?): RuntimeException {
        var message = message
        message = String.format(message, *args)
        return IllegalArgumentException(message, cause)
    }

    private fun parameterException(message: String, vararg args: Any?): RuntimeException {
        return illegalArgument("$message (parameter #)", *args)
    }

    /**
     * The raw class of the declared parameter type decides validation. PostParam and Field behave
     * the same, as do GetParam and Query. Those four use Kotlin's nullable toString, so a null
     * argument becomes the text "null".
     */
    private fun <T> applyAnnotation(request: RequestBuilder<T>, annotation: Annotation, type: Type, args: Any?) {
        val rawParameterType = ClazzTypeUtils.getRawType(type)
        when (annotation) {
            is Url -> {
                if (rawParameterType != String::class.java) {
                    throw parameterException("@Url  must be of type String: $rawParameterType")
                }
                // Replaces the whole URL built by buildRequestLine rather than appending to it.
                request.setAbsoluteUrl(args.toString())
            }
            is Header -> {
                if (rawParameterType != String::class.java) {
                    throw parameterException("@Header  must be of type String: $rawParameterType")
                }
                val key = annotation.key
                // The value is cast to String, so a null argument fails here instead of adding an
                // empty header.
                request.addHeader(key, args as String)
            }
            is HeaderMap -> {
                checkMapType(rawParameterType, type)
                request.addHeaders(args as Map<String, String>)
            }

            is PostParam -> {
                request.addHttpParam(annotation.key, args.toString())
            }

            is PostParamMap -> {
                checkMapType(rawParameterType, type)
                request.addHttpParams(args as Map<String, String>)
            }

            is GetParam -> {
                request.addQueryParam(annotation.key, args.toString())
            }

            is GetParamMap -> {
                checkMapType(rawParameterType, type)
                request.addQueryParams(args as Map<String, String>)
            }

            is Part -> {
                // The multipart type is recorded before the argument is checked. Only an
                // IMultipartBody instance is accepted, and null is rejected.
                request.setMultiPartType(annotation.multipartType)
                if (args is IMultipartBody) {
                    request.addMultipartBody(args)
                } else {
                    throw parameterException("@Part  must be of type MultipartBody: $rawParameterType")
                }
            }

            is PartList -> {
                request.setMultiPartType(annotation.multipartType)
                if (!List::class.java.isAssignableFrom(rawParameterType)) {
                    throw parameterException("List parameter type must be List")
                }
                // Resolves the parameter's List supertype to read its element type. For example,
                // ArrayList<IMultipartBody> resolves to List<IMultipartBody> with element
                // IMultipartBody, while a raw List has no type arguments and is rejected.
                val parameterizedType = ClazzTypeUtils.getSupertype(type, rawParameterType!!, List::class.java)
                if (parameterizedType !is ParameterizedType) {
                    throw parameterException("List must include generic types (e.g., List<IMultipartBody>)")
                }
                val valueType = ClazzTypeUtils.getParameterType(0, parameterizedType)

                if (!IMultipartBody::class.java.isAssignableFrom(ClazzTypeUtils.getRawType(valueType))) {
                    throw parameterException("PartList   must be of type IMultipageBody -> Type $valueType");
                }
                request.addMultipartBodies(args as List<IMultipartBody>)
            }

            is Field -> {
                request.addHttpParam(annotation.key, args.toString())
            }

            is FieldMap -> {
                checkMapType(rawParameterType, type)
                request.addHttpParams(args as Map<String, String>)
            }

            is Query -> {
                request.addQueryParam(annotation.key, args.toString())
            }

            is QueryMap -> {
                checkMapType(rawParameterType, type)
                request.addQueryParams(args as Map<String, String>)
            }

            is Body -> {
                // A null body argument is skipped, leaving any earlier body on the builder.
                if (args != null) {
                    request.setBody(args)
                }
            }
            else -> Log.e("HttpService:", "else ----------------------->annotation:${annotation.javaClass.name}")

        }
    }

    /**
     * Requires a parameterized Map whose key and value types are exactly String, compared by
     * equality. So HashMap<String, String> passes, while Map<String, Any> fails because Any is not
     * String.
     */
    private fun checkMapType(rawParameterType: Class<*>?, type: Type) {
        if (!Map::class.java.isAssignableFrom(rawParameterType)) {
            throw parameterException("Map parameter type must be Map")
        }

        val parameterizedType = ClazzTypeUtils.getSupertype(type, rawParameterType!!, Map::class.java)
        if (parameterizedType !is ParameterizedType) {
            throw parameterException("Map must include generic types (e.g., Map<String, String>)")
        }

        val keyType = ClazzTypeUtils.getParameterType(0, parameterizedType)
        val valueType = ClazzTypeUtils.getParameterType(1, parameterizedType)
        if (String::class.java != keyType || String::class.java != valueType) {
            throw parameterException("Map keys or values must be of type String -> keyType:$keyType ,valueType $valueType")
        }
    }


    fun <T> buildRequestLine(request: RequestBuilder<T>, annotation: Annotation, baseUrlMap: Map<String, String>?, convertToHttps: Boolean) {
        var path = ""
        var baseMapping = ""
        var method = "GET"
        when (annotation) {
            is Get -> {
                baseMapping = annotation.baseUrlMapping
                path = annotation.url
            }
            is Post -> {
                baseMapping = annotation.baseUrlMapping
                path = annotation.url
                method = "POST"
            }
            is PUT -> {
                baseMapping = annotation.baseUrlMapping
                path = annotation.url
                method = "PUT"
            }
            is DELETE -> {
                baseMapping = annotation.baseUrlMapping
                path = annotation.url
                method = "DELETE"
            }
        }
        var baseUrl = ""
        if (baseUrlMap != null) {
            val result = baseUrlMap[baseMapping]
            if (result != null) baseUrl = result
        }
        request.setMethod(method).setBaseUrl(convertUrl(baseUrl, convertToHttps) + path)
    }

    /**
     * Every annotation on one parameter is applied in array order, with the same declared type and
     * value each time.
     */
    fun <T> applyAnnotations(request: RequestBuilder<T>, annotations: Array<out Annotation>, type: Type, args: Any?) {
        for (annotation in annotations) {
            applyAnnotation(request, annotation, type, args)
        }
    }


}
