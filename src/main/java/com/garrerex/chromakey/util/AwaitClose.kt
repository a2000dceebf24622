package com.garrerex.chromakey.util

import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Suspends until cancelled, then runs block once, for cleanup.
 */
suspend fun awaitCancel(block: () -> Unit = {}) {
    suspendCancellableCoroutine<Unit> { cont ->
        cont.invokeOnCancellation {
            block()
        }
        // Never resumed: the wait only ends when the coroutine is cancelled.
    }
}
