// Stand-in for Google Drive's servers, for the tests: a small Drive v3 REST server on 127.0.0.1 (a
// free port) that keeps its files in memory and answers, for real, the calls that the app's Drive
// client (google-api-services-drive) makes: files.list (paged, by space), files.create with media
// (as a resumable upload, the way the client sends it), files.get with alt=media,
// files.delete and about.get (storageQuota). Each request must carry a bearer token. Start it with
// start(), set the client's root URL (system property "drive.rootUrl", read by
// app.drive.DriveRepository) to rootUrl, and close() it after the test.
package standin.drive

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.Closeable
import java.io.InputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.zip.GZIPInputStream

class DriveStandInServer(
    /** The account's storage limit in bytes; null for an account with unlimited storage. */
    @Volatile var limit: Long? = 15L shl 30,
    /** Bytes the account uses outside these files. */
    @Volatile var otherUsage: Long = 0,
) : Closeable {
    class StoredFile(val id: String, val name: String, val mimeType: String, val parents: List<String>, val bytes: ByteArray)

    private class PendingUpload(val metadata: JsonObject, val mimeType: String, var bytes: ByteArray = ByteArray(0))

    private val gson = Gson()
    private val files = LinkedHashMap<String, StoredFile>()
    private val uploads = HashMap<String, PendingUpload>()
    private var nextId = 1
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    val rootUrl: String
        get() = "http://127.0.0.1:${server.address.port}/"

    val storedFiles: List<StoredFile>
        get() = synchronized(this) { files.values.toList() }

    private val usage: Long
        get() = otherUsage + storedFiles.sumOf { it.bytes.size.toLong() }

    fun start() = apply {
        server.createContext("/") { exchange ->
            try {
                handle(exchange)
            } catch (e: Exception) {
                runCatching { error(exchange, 500, e.toString()) }
            } finally {
                exchange.close()
            }
        }
        server.start()
    }

    override fun close() = server.stop(0)

    /** Puts a file into the app-data folder directly, as an earlier upload would have. */
    fun put(name: String, mimeType: String, bytes: ByteArray): StoredFile = synchronized(this) {
        StoredFile("file${nextId++}", name, mimeType, listOf(APP_DATA), bytes).also { files[it.id] = it }
    }

    private fun handle(exchange: HttpExchange) {
        // Any bearer token is accepted, while Drive checks it and answers 401 for an invalid or
        // expired one.
        if (exchange.requestHeaders.getFirst("Authorization")?.startsWith("Bearer ") != true) {
            return error(exchange, 401, "Login Required")
        }
        val path = exchange.requestURI.rawPath
        val query = parseQuery(exchange.requestURI.rawQuery)
        val method = exchange.requestMethod
        when {
            path == "/drive/v3/about" && method == "GET" -> about(exchange)
            path == "/drive/v3/files" && method == "GET" -> list(exchange, query)
            // Only resumable uploads are served: a multipart or simple upload, which Drive also
            // accepts, falls through to 404 here.
            path == "/upload/drive/v3/files" && method == "POST" && query["uploadType"] == "resumable" ->
                startResumable(exchange)
            path == "/upload/drive/v3/files" && method == "PUT" -> continueResumable(exchange, query["upload_id"])
            // The client asks for a file's content under /download/ and for all else without it.
            path.startsWith("/drive/v3/files/") || path.startsWith("/download/drive/v3/files/") -> {
                val id = URLDecoder.decode(path.substringAfter("/drive/v3/files/"), "UTF-8")
                val file = synchronized(this) { files[id] } ?: return error(exchange, 404, "File not found: $id")
                // Unlike Drive, a GET without alt=media, which there returns the file's metadata,
                // and any update are refused with 405.
                when {
                    method == "DELETE" -> synchronized(this) { files.remove(id) }.also { send(exchange, 204, null) }
                    method == "GET" && query["alt"] == "media" -> send(exchange, 200, file.bytes, file.mimeType)
                    else -> error(exchange, 405, "Method not allowed")
                }
            }
            else -> error(exchange, 404, "Not found")
        }
    }

    /**
     * Drive refuses about.get without a fields parameter, but here fields is ignored and the quota
     * always comes back.
     */
    private fun about(exchange: HttpExchange) {
        val quota = JsonObject()
        limit?.let { quota.addProperty("limit", it.toString()) }
        quota.addProperty("usage", usage.toString())
        json(exchange, 200, JsonObject().apply { addProperty("kind", "drive#about"); add("storageQuota", quota) })
    }

    /**
     * The q, orderBy and fields parameters are ignored, so every file in the asked spaces is
     * listed in insertion order, and the page token is a plain offset into that list.
     */
    private fun list(exchange: HttpExchange, query: Map<String, String>) {
        val spaces = query["spaces"].orEmpty().ifEmpty { "drive" }.split(",")
        val pageSize = query["pageSize"]?.toInt()?.coerceIn(1, 1000) ?: 100
        val start = query["pageToken"]?.toInt() ?: 0
        val inSpaces = storedFiles.filter { (if (APP_DATA in it.parents) "appDataFolder" else "drive") in spaces }
        val page = inSpaces.drop(start).take(pageSize)
        val result = JsonObject()
        result.addProperty("kind", "drive#fileList")
        if (start + page.size < inSpaces.size) result.addProperty("nextPageToken", (start + page.size).toString())
        result.add("files", gson.toJsonTree(page.map(::describe)))
        json(exchange, 200, result)
    }

    private fun startResumable(exchange: HttpExchange) {
        val metadata = parseMetadata(body(exchange))
        val type = exchange.requestHeaders.getFirst("X-Upload-Content-Type") ?: "application/octet-stream"
        val uploadId = synchronized(this) { "upload${nextId++}".also { uploads[it] = PendingUpload(metadata, type) } }
        exchange.responseHeaders.add("Location", "${rootUrl}upload/drive/v3/files?uploadType=resumable&upload_id=$uploadId")
        send(exchange, 200, null)
    }

    private fun continueResumable(exchange: HttpExchange, uploadId: String?) {
        val upload = synchronized(this) { uploads[uploadId] } ?: return error(exchange, 404, "No such upload")
        upload.bytes += body(exchange)
        // "bytes 0-99/200" for a chunk, "bytes */200" for none; the part after the slash is the total.
        val total = exchange.requestHeaders.getFirst("Content-Range")?.substringAfter('/')?.toLongOrNull()
        if (total != null && upload.bytes.size < total) {
            exchange.responseHeaders.add("Range", "bytes=0-${upload.bytes.size - 1}")
            return send(exchange, 308, null)
        }
        synchronized(this) { uploads.remove(uploadId) }
        create(exchange, upload.metadata, upload.mimeType, upload.bytes)
    }

    private fun create(exchange: HttpExchange, metadata: JsonObject, mediaType: String, bytes: ByteArray) {
        // A file that does not fit in what is left of the account's storage is refused, as Drive does.
        if (limit?.let { usage + bytes.size > it } == true) return error(exchange, 403, "The user's Drive storage quota has been exceeded.")
        val parents = metadata.getAsJsonArray("parents")?.map { it.asString } ?: emptyList()
        val file = synchronized(this) {
            StoredFile(
                "file${nextId++}",
                metadata.get("name")?.asString ?: "Untitled",
                metadata.get("mimeType")?.asString ?: mediaType.substringBefore(';'),
                parents,
                bytes,
            ).also { files[it.id] = it }
        }
        json(exchange, 200, describe(file))
    }

    private fun describe(file: StoredFile) = JsonObject().apply {
        addProperty("kind", "drive#file")
        addProperty("id", file.id)
        addProperty("name", file.name)
        addProperty("mimeType", file.mimeType)
    }

    private fun parseMetadata(bytes: ByteArray): JsonObject =
        if (bytes.isEmpty()) JsonObject() else gson.fromJson(String(bytes, Charsets.UTF_8), JsonObject::class.java)

    private fun body(exchange: HttpExchange): ByteArray {
        val input: InputStream = exchange.requestBody
        val gzipped = exchange.requestHeaders.getFirst("Content-Encoding").equals("gzip", ignoreCase = true)
        return (if (gzipped) GZIPInputStream(input) else input).use { it.readBytes() }
    }

    private fun parseQuery(raw: String?): Map<String, String> =
        raw.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }

    /**
     * Drive's error body also carries an errors list with each error's reason, such as
     * storageQuotaExceeded, but this one has only code and message.
     */
    private fun error(exchange: HttpExchange, code: Int, message: String) {
        val error = JsonObject().apply { addProperty("code", code); addProperty("message", message) }
        json(exchange, code, JsonObject().apply { add("error", error) })
    }

    private fun json(exchange: HttpExchange, code: Int, body: JsonObject) =
        send(exchange, code, gson.toJson(body).toByteArray(), "application/json; charset=UTF-8")

    private fun send(exchange: HttpExchange, code: Int, body: ByteArray?, type: String? = null) {
        type?.let { exchange.responseHeaders.add("Content-Type", it) }
        exchange.sendResponseHeaders(code, body?.size?.toLong()?.takeIf { it > 0 } ?: -1)
        body?.takeIf { it.isNotEmpty() }?.let { exchange.responseBody.write(it) }
    }

    private companion object {
        const val APP_DATA = "appDataFolder"
    }
}
