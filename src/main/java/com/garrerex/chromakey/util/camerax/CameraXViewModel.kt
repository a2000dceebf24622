/*
 * Asks CameraX for the process camera provider on the first read of cameraProvider and publishes
 * the result as a LiveData that receives one value. A failure, whether in making the request or in
 * its result, is logged and published as a wrapper holding null, so observers get a value either
 * way.
 */
package com.garrerex.chromakey.util.camerax

import android.app.Application
import android.util.Log
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * Holds CameraX's ProcessCameraProvider for the activity; the provider is null where CameraX
 * can't start.
 */
class CameraXViewModel(application: Application) : AndroidViewModel(application) {

    class CameraProvider(val provider: ProcessCameraProvider?)

    val cameraProvider: LiveData<CameraProvider> by lazy {
        val liveData = MutableLiveData<CameraProvider>()
        try {
            val future = ProcessCameraProvider.getInstance(application)
            // LiveData's value setter requires the main thread, hence the main executor.
            future.addListener({
                liveData.value = CameraProvider(
                    try {
                        future.get()
                    } catch (e: Exception) {
                        Log.e(TAG, "CameraX can't start", e)
                        null
                    }
                )
            }, ContextCompat.getMainExecutor(application))
        } catch (e: Exception) {
            Log.e(TAG, "CameraX can't start", e)
            liveData.value = CameraProvider(null)
        }
        liveData
    }

    companion object {
        private const val TAG = "CameraXViewModel"
    }
}
