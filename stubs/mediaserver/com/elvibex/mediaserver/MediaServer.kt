/*
 * Stand-in for the app's media server (Server.BASE_URL), which can't be had here. It answers
 * api.php?type=get_category | get_music_category | get_small_assets&category_id=N |
 * get_music_assets&category_id=N in the JSON of CategoriesDto / MediasDto, built from a catalogue
 * folder: the categories are the sub-folders of its media/ and music/ folders (ids 1, 2, … in name
 * order), the items their files, each with an s3_url on the same host that this server also
 * serves; a category's thumb_url is its first image. Other types and unknown ids answer "Error".
 * The app reaches it through the JVM's HTTP proxy setting (useAsProxy), so Server.BASE_URL stays.
 */
package com.elvibex.mediaserver

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLConnection
import java.net.URLDecoder
import java.net.URLEncoder
import java.util.concurrent.Executors

class MediaServer(private val catalogue: File) {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    val port: Int get() = server.address.port

    init {
        server.executor = Executors.newCachedThreadPool()
        server.createContext("/") { exchange -> exchange.use { handle(it) } }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    /**
     * Sends the JVM's plain HTTP requests (OkHttp, HttpURLConnection) through this server.
     */
    fun useAsProxy() = apply {
        System.setProperty("http.proxyHost", InetAddress.getLoopbackAddress().hostAddress)
        System.setProperty("http.proxyPort", port.toString())
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val base = "http://${exchange.requestHeaders.getFirst("Host")}${path.substringBeforeLast('/')}/"
        when {
            path.endsWith("/api.php") -> api(exchange, base, query(exchange.requestURI.rawQuery))
            path.contains("/files/") -> file(exchange, path.substringAfter("/files/"))
            else -> send(exchange, 404, "text/plain", "Not found".toByteArray())
        }
    }

    private fun api(exchange: HttpExchange, base: String, params: Map<String, String>) {
        val data = when (params["type"]) {
            "get_category" -> categories("media", base)
            "get_music_category" -> categories("music", base)
            "get_small_assets" -> items("media", params["category_id"], base)
            "get_music_assets" -> items("music", params["category_id"], base)
            else -> null
        }
        val body = mapOf("status" to if (data != null) "Success" else "Error", "data" to (data ?: emptyList()))
        send(exchange, 200, "application/json", Gson().toJson(body).toByteArray())
    }

    private fun categories(kind: String, base: String) = folders(kind).mapIndexed { index, folder ->
        mapOf(
            "id" to index + 1,
            "category" to folder.name,
            "thumb_url" to files(folder).firstOrNull { isImage(it) }?.let { url(base, it) }
        )
    }

    private fun items(kind: String, categoryId: String?, base: String): List<Map<String, Any>>? {
        val folder = folders(kind).getOrNull((categoryId?.toIntOrNull() ?: 0) - 1) ?: return null
        return files(folder).mapIndexed { index, file ->
            mapOf("id" to index + 1, "title" to file.nameWithoutExtension, "s3_url" to url(base, file))
        }
    }

    private fun file(exchange: HttpExchange, relativePath: String) {
        val file = File(catalogue, URLDecoder.decode(relativePath, "UTF-8")).canonicalFile
        if (!file.isFile || !file.path.startsWith(catalogue.canonicalPath + File.separator)) {
            send(exchange, 404, "text/plain", "Not found".toByteArray())
            return
        }
        val type = URLConnection.guessContentTypeFromName(file.name) ?: "application/octet-stream"
        send(exchange, 200, type, file.readBytes())
    }

    private fun folders(kind: String) =
        File(catalogue, kind).listFiles { file -> file.isDirectory }.orEmpty().sortedBy { it.name }

    private fun files(folder: File) =
        folder.listFiles { file -> file.isFile }.orEmpty().sortedBy { it.name }

    private fun isImage(file: File) = file.extension.lowercase() in setOf("png", "jpg", "jpeg", "gif")

    private fun url(base: String, file: File) = base + "files/" + file.relativeTo(catalogue)
        .invariantSeparatorsPath.split('/')
        .joinToString("/") { URLEncoder.encode(it, "UTF-8").replace("+", "%20") }

    private fun query(rawQuery: String?): Map<String, String> = rawQuery.orEmpty()
        .split('&')
        .filter { it.contains('=') }
        .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }

    private fun send(exchange: HttpExchange, code: Int, type: String, body: ByteArray) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(code, body.size.toLong())
        exchange.responseBody.write(body)
    }
}
