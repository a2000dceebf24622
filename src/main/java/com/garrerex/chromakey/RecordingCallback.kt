/*
 * Callbacks for a recording's start and its stop with the output path.
 */
package com.garrerex.chromakey

interface RecordingCallback {
    fun onRecordingStarted()

    fun onRecordingStopped(path: String)
}
