/*
 * Holds the base URL as a compile-time constant on the companion.
 */
package com.elvibex.android.data.restapi

class Server {
    companion object {
        const val BASE_URL = "http://media-host.example/greenscreen/public/"
    }
}
