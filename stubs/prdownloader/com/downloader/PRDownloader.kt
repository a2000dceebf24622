/*
 * Stand-in for PRDownloader (com.downloader), which no registry here serves: a real HTTP download
 * on a background thread into dirPath/fileName, with progress and the end reported on the main
 * thread. A failed request or a non-2xx answer ends in onError and leaves no partial file.
 * Only the members the app calls.
 */
package com.downloader

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

/**
 * Runs each download on a pool of three background threads and posts progress and the outcome to
 * the main looper; start() returns a counter id.
 */
object PRDownloader {
    internal val executor = Executors.newFixedThreadPool(3)
    internal val mainHandler by lazy { Handler(Looper.getMainLooper()) }
    internal val nextId = AtomicInteger()
    internal var config = PRDownloaderConfig.newBuilder().build()

    @JvmStatic
    fun initialize(context: Context, config: PRDownloaderConfig) {
        // In this stub the context is ignored and the stored config is never read, so enabling the
        // database changes nothing, whereas the library uses its database to keep download state
        // for resuming.
        this.config = config
    }

    @JvmStatic
    fun download(url: String, dirPath: String, fileName: String) =
        DownloadRequestBuilder(url, dirPath, fileName)
}

class PRDownloaderConfig private constructor(val isDatabaseEnabled: Boolean) {
    class Builder {
        private var databaseEnabled = false

        fun setDatabaseEnabled(enabled: Boolean) = apply { databaseEnabled = enabled }

        fun build() = PRDownloaderConfig(databaseEnabled)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class DownloadRequestBuilder(
    private val url: String,
    private val dirPath: String,
    private val fileName: String
) {
    fun build() = DownloadRequest(url, dirPath, fileName)
}

class DownloadRequest(
    private val url: String,
    private val dirPath: String,
    private val fileName: String
) {
    private var onProgressListener: OnProgressListener? = null

    fun setOnProgressListener(listener: OnProgressListener) = apply { onProgressListener = listener }

    fun start(listener: OnDownloadListener): Int {
        val id = PRDownloader.nextId.incrementAndGet()
        PRDownloader.executor.execute {
            val file = File(dirPath, fileName)
            val part = File(dirPath, "$fileName.temp")
            val result = try {
                fetch(part)
                if (!part.renameTo(file)) throw IOException("Can't move the download to $file")
                null
            } catch (e: IOException) {
                part.delete()
                Error(e.message)
            }
            PRDownloader.mainHandler.post {
                if (result == null) listener.onDownloadComplete() else listener.onError(result)
            }
        }
        return id
    }

    private fun fetch(part: File) {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            val code = connection.responseCode
            if (code !in 200..299) throw IOException("HTTP $code for $url")
            val total = connection.contentLengthLong
            File(dirPath).mkdirs()
            connection.inputStream.use { input ->
                part.outputStream().use { output ->
                    val buffer = ByteArray(8192)
                    var done = 0L
                    while (true) {
                        val read = input.read(buffer)
                        if (read < 0) break
                        output.write(buffer, 0, read)
                        done += read
                        val progress = Progress(done, total)
                        onProgressListener?.let { PRDownloader.mainHandler.post { it.onProgress(progress) } }
                    }
                }
            }
        } finally {
            connection.disconnect()
        }
    }
}

data class Progress(val currentBytes: Long, val totalBytes: Long)

class Error(val message: String?)

fun interface OnProgressListener {
    fun onProgress(progress: Progress)
}

interface OnDownloadListener {
    fun onDownloadComplete()

    fun onError(error: Error)
}
