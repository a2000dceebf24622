/*
 * Marks a service method whose bodies should be converted with Gson.
 */
package com.elvibex.android.data.restapi.retrofit

@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class Json
