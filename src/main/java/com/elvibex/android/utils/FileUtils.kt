package com.elvibex.android.utils

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.provider.OpenableColumns
import com.elvibex.android.ElvibexApplication
import java.io.File

object FileUtils {

    /**
     * The app's own download folder, created when missing.
     */
    fun getVideoSavePath(): String {
        val context = ElvibexApplication.context
        val dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
            ?: File(context.filesDir, Environment.DIRECTORY_DOWNLOADS)
        dir.mkdirs()
        return dir.path
    }

    fun getFileNameFromURL(url: String): String = url.substringAfterLast('/')

    /**
     * Where a downloaded copy of url is kept; null for a null or empty url.
     */
    fun getMediaLocalFilePath(url: String?): String? {
        if (url.isNullOrEmpty()) {
            return null
        }
        return File(getVideoSavePath(), getFileNameFromURL(url)).path
    }

    fun fileExists(path: String): Boolean = File(path).exists()

    /**
     * A readable local path for a picked Uri: a file: Uri's own path, or for a content: Uri a copy
     * (under its display name) in the cache folder. Null when the Uri can't be read.
     */
    fun getPath(context: Context, uri: Uri): String? = when (uri.scheme) {
        ContentResolver.SCHEME_FILE -> uri.path
        ContentResolver.SCHEME_CONTENT -> copyToCache(context, uri)
        else -> null
    }

    private fun copyToCache(context: Context, uri: Uri): String? {
        val resolver = context.contentResolver
        val name = resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
            ?.use { if (it.moveToFirst()) it.getString(0) else null }
            ?: uri.lastPathSegment
            ?: return null
        val file = File(context.cacheDir, getFileNameFromURL(name))
        val input = resolver.openInputStream(uri) ?: return null
        input.use { file.outputStream().use { output -> it.copyTo(output) } }
        return file.path
    }
}
