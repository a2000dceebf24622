/*
 * Keeps a list of favorite strings in Hawk under a single key, and reading it returns an empty
 * list when nothing is saved yet.
 */
package com.elvibex.android.data.db

import com.orhanobut.hawk.Hawk

/**
 * Key/value store backed by Hawk.
 */
class LocalStorage {

    var favorites: ArrayList<String>
        set(favorites) {
            Hawk.put(FAVORITES_KEY, favorites)
        }
        get() = Hawk.get(FAVORITES_KEY, arrayListOf<String>())

    companion object {
        // Both the getter and setter use this key, so renaming it leaves favorites saved earlier
        // unread.
        private const val FAVORITES_KEY = "favorite_key"
    }
}
