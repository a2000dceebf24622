package com.elvibex.android.di

import com.elvibex.android.data.restapi.Server
import com.elvibex.android.data.restapi.retrofit.JsonXmlConverterFactory
import okhttp3.OkHttpClient
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.simplexml.SimpleXmlConverterFactory

val networkModule = module {
    single { OkHttpClient.Builder().build() }

    // Api returns Single<Response<…>>, so calls go through the RxJava2 adapter; bodies are parsed
    // as JSON or XML by the method's @Json / @Xml marker.
    single<Retrofit> {
        Retrofit.Builder()
            .baseUrl(Server.BASE_URL)
            .client(get())
            .addConverterFactory(
                JsonXmlConverterFactory(
                    SimpleXmlConverterFactory.create(),
                    GsonConverterFactory.create()
                )
            )
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
    }
}
