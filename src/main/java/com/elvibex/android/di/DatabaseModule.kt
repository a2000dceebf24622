/*
 * Provides a single LocalStorage built with no arguments.
 */
package com.elvibex.android.di

import com.elvibex.android.data.db.LocalStorage
import org.koin.dsl.module

val databaseModule = module {
    single<LocalStorage> { LocalStorage() }
}
