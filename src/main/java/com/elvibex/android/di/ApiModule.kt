/*
 * Builds one shared Api from the Retrofit instance in the Koin graph.
 */
package com.elvibex.android.di

import com.elvibex.android.data.restapi.Api
import org.koin.dsl.module
import retrofit2.Retrofit

val apiModule = module {
    single<Api> { get<Retrofit>().create(Api::class.java) }
}
