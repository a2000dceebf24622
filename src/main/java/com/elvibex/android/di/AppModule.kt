/*
 * Joins all Koin modules into one list so they load together.
 */
package com.elvibex.android.di

val appModule =  networkModule + repositoryModule + databaseModule + apiModule  + viewModelModule
