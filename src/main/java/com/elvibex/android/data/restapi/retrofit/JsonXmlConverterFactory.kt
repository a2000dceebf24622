/*
 * Routes Retrofit body conversion to SimpleXML or Gson according to an Xml or Json annotation on
 * the service method, and defaults to Gson when neither is present. Each direction scans the
 * annotations in array order and returns at the first match.
 */
package com.elvibex.android.data.restapi.retrofit

import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.simplexml.SimpleXmlConverterFactory
import java.lang.reflect.Type

class JsonXmlConverterFactory(
    private val simpleXmlConverterFactory: SimpleXmlConverterFactory,
    private val gsonConverterFactory: GsonConverterFactory
) : Converter.Factory() {

    override fun responseBodyConverter(
        type: Type,
        annotations: Array<Annotation>,
        retrofit: Retrofit
    ): Converter<ResponseBody, *>? {

        annotations.forEach {
            // If a method carries both markers, whichever comes first in the array wins.
            when (it) {
                is Xml -> return simpleXmlConverterFactory
                    .responseBodyConverter(type, annotations, retrofit)
                is Json -> return gsonConverterFactory
                    .responseBodyConverter(type, annotations, retrofit)
            }
        }
        // Unannotated methods fall back to Gson.
        return gsonConverterFactory.responseBodyConverter(type, annotations, retrofit)
    }

    override fun requestBodyConverter(
        type: Type,
        parameterAnnotations: Array<Annotation>,
        methodAnnotations: Array<Annotation>,
        retrofit: Retrofit
    ): Converter<*, RequestBody>? {
        // Only method annotations are checked; a marker on a parameter is ignored.
        methodAnnotations.forEach {
            when (it) {
                is Xml -> return simpleXmlConverterFactory
                    .requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit)
                is Json -> return gsonConverterFactory
                    .requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit)
            }
        }
        return gsonConverterFactory
            .requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit)
    }
}
