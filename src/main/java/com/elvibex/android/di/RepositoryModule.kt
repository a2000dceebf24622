/*
 * Provides a single Repository; Koin resolves both get() calls by parameter type.
 */
package com.elvibex.android.di

import com.elvibex.android.repository.Repository
import org.koin.dsl.module

val repositoryModule =
    module { single<Repository> { Repository(get(), get()) } }
