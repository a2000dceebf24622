package com.elvibex.android.extensions

import android.os.Bundle
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Runs the work on the IO scheduler and delivers its result on the main thread.
 */
fun <T> Single<T>.with(): Single<T> =
    subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

/**
 * Observes for as long as the fragment's view lives; null values (a cleared message) are skipped.
 */
fun <T : Any> Fragment.observe(liveData: LiveData<T>, body: (T) -> Unit) {
    liveData.observe(viewLifecycleOwner) { value -> value?.let(body) }
}

fun Fragment.toast(message: String) {
    Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
}

/**
 * Stores the constant's name, so it can be read back with getString and valueOf.
 */
fun Bundle.putEnum(key: String, value: Enum<*>) {
    putString(key, value.name)
}

inline fun <reified T : Enum<T>> Bundle.getEnum(key: String): T = enumValueOf(getString(key)!!)
