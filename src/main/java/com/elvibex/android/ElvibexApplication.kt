package com.elvibex.android

import android.content.Context
import androidx.multidex.MultiDexApplication
import com.downloader.PRDownloader
import com.downloader.PRDownloaderConfig
import com.orhanobut.hawk.Hawk
import com.elvibex.android.di.appModule
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.context.startKoin

/**
 * @see [MultiDexApplication]
 */
class ElvibexApplication : MultiDexApplication() {

    /**
     * @see [MultiDexApplication.onCreate]
     */
    override fun onCreate() {
        super.onCreate()

        /**
         * Use startKoin to initialize the framework before any other Koin operation
         *
         * [startKoin]
         */
        startKoin {
            androidLogger()

            /**
             * Providing android context to Koin
             */
            androidContext(this@ElvibexApplication)

            /**
             * Modules are used to declare and inject our components at runtime within the exposed context.
             *
             * [modules]
             */
            modules(appModule)
        }

        // Enables PRDownloader's database support, which it uses to pause and resume downloads.
        val config = PRDownloaderConfig.newBuilder().setDatabaseEnabled(true).build()
        // Must run before any PRDownloader download starts.
        PRDownloader.initialize(this, config)

        // Initialize Hawk local db
        Hawk.init(this).build()
        // Assigned last, so context is readable only after onCreate; earlier access throws
        // UninitializedPropertyAccessException.
        context = applicationContext
    }

    /**
     * Define different static variable.
     */
    companion object {
        /**
         * Return application context
         */
        lateinit var context: Context
    }
}
