/*
 * Marks a service method whose bodies should be converted with SimpleXML.
 */
package com.elvibex.android.data.restapi.retrofit

@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class Xml
