// Stand-in for the venue's backend (the Calreren API), which can't be had here. It serves the API's
// endpoints from a data folder on this machine, with the reply shapes the app's models read:
//   startup.json           the startup config (the `data` of /v2/startup)
//   scenes/<id>.json       each scene (the `data` of /v2/scene/<id>)
//   variables.json         server variables, name -> value (/v2/variables answers the names asked for)
//   forms.json             form id -> {"error": text, "logins": [{"fields": {...}, "session_key": ..., "vars": {...}}]};
//                          a form listed there succeeds only when its fields match a login (/v2/submit)
//   fences.json            the fences (/v2/fences), none when missing
//   <name>.sse.json        an event stream (/v2/<name>, text/event-stream): a list, each item one event's
//                          data in the /v2/variables reply's shape, sent in order, then a `stop` event
//   any other file         served at its path (img/logo.png at /img/logo.png)
// In the JSON files, {{server}} stands for the stand-in's own base URL, for links the app takes as absolute.
// Reports (/v2/report) and fence triggers (/v2/trigger) are kept in `reports` and `triggers`.
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLConnection
import java.net.URLDecoder
import java.util.Collections
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

class BackendStandIn(private val dataDir: File) {
    val reports: MutableList<JsonElement> = Collections.synchronizedList(mutableListOf())
    val triggers: MutableList<Map<String, String>> = Collections.synchronizedList(mutableListOf())
    val requests: MutableList<String> = Collections.synchronizedList(mutableListOf())
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    /** The base URL the app's server setting takes (http://<loopback>:<port>). */
    val baseUrl: String get() = "http://${server.address.address.hostAddress}:${server.address.port}"

    fun start(): BackendStandIn = apply {
        server.createContext("/") { exchange -> exchange.use { handle(it) } }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val form = parseForm(exchange.requestBody.readBytes().decodeToString())
        requests += path
        val stream = path.takeIf { it.startsWith("/v2/") }?.let { read("${it.removePrefix("/v2/")}.sse.json") }
        if (stream != null) return sendEvents(exchange, stream.jsonArray)
        val reply: JsonElement? = when {
            path == "/v2/startup" -> success(read("startup.json"))
            path.startsWith("/v2/scene/") -> read("scenes/${path.removePrefix("/v2/scene/")}.json")?.let { success(it) }
            path == "/v2/variables" -> variables(Json.parseToJsonElement(form["vars"] ?: "[]").jsonArray)
            path == "/v2/submit" -> submit(form["id"], Json.parseToJsonElement(form["fields"] ?: "{}").jsonObject)
            path == "/v2/report" -> {
                reports.addAll(Json.parseToJsonElement(form["reports"] ?: "[]").jsonArray)
                JsonObject(mapOf("success" to JsonPrimitive(true)))
            }
            path == "/v2/fences" -> read("fences.json") ?: JsonObject(emptyMap())
            path == "/v2/trigger" -> JsonObject(emptyMap()).also { triggers += form }
            else -> null
        }
        // Any other path is a file of the data folder (images, fonts, media), sent as it is.
        val file = File(dataDir, path.removePrefix("/")).takeIf { reply == null && !path.startsWith("/v2/") && it.isFile }
        val body = file?.readBytes() ?: (reply?.toString() ?: "").toByteArray()
        exchange.responseHeaders.add("Content-Type", file?.let { URLConnection.guessContentTypeFromName(it.name) } ?: "application/json")
        exchange.sendResponseHeaders(if (reply == null && file == null) 404 else 200, if (body.isEmpty()) -1 else body.size.toLong())
        if (body.isNotEmpty()) exchange.responseBody.write(body)
    }

    private fun sendEvents(exchange: HttpExchange, events: JsonArray) {
        val body = (events.joinToString("") { "data: $it\n\n" } + "event: stop\ndata: stop\n\n").toByteArray()
        exchange.responseHeaders.add("Content-Type", "text/event-stream")
        exchange.sendResponseHeaders(200, body.size.toLong())
        exchange.responseBody.write(body)
    }

    private fun variables(names: JsonArray): JsonElement {
        val known = read("variables.json")?.jsonObject ?: JsonObject(emptyMap())
        val asked = names.map { it.jsonPrimitive.content }
        return success(JsonObject(mapOf(
            "errors" to JsonArray(asked.filter { it !in known }.map { JsonPrimitive("Unknown variable: $it") }),
            "invalidates" to JsonArray(emptyList()),
            "values" to JsonObject(asked.filter { it in known }.associateWith { known.getValue(it) }),
        )))
    }

    private fun submit(formId: String?, fields: JsonObject): JsonElement {
        val form = formId?.let { read("forms.json")?.jsonObject?.get(it)?.jsonObject }
            ?: return success(JsonObject(emptyMap()))
        val login = form["logins"]?.jsonArray?.map { it.jsonObject }?.firstOrNull { login ->
            login["fields"]?.jsonObject.orEmpty().all { (name, value) -> fields[name] == value }
        } ?: return JsonObject(mapOf(
            "success" to JsonPrimitive(false),
            "data" to JsonObject(mapOf("errors" to JsonArray(listOfNotNull(form["error"])))),
        ))
        return JsonObject(mapOf(
            "success" to JsonPrimitive(true),
            "data" to JsonObject(mapOf("vars" to (login["vars"] ?: JsonObject(emptyMap())))),
            "session_key" to (login["session_key"] ?: JsonPrimitive("")),
        ))
    }

    private fun success(data: JsonElement?): JsonElement =
        JsonObject(mapOf("success" to JsonPrimitive(data != null), "data" to (data ?: JsonObject(emptyMap()))))

    /** A data file's JSON, with `{{server}}` in it standing for this stand-in's base URL (for absolute links). */
    private fun read(name: String): JsonElement? =
        File(dataDir, name).takeIf { it.isFile }?.let { Json.parseToJsonElement(it.readText().replace("{{server}}", baseUrl)) }

    private fun parseForm(body: String): Map<String, String> = body.split('&').filter { it.isNotEmpty() }
        .associate { pair ->
            val (name, value) = (pair.split('=', limit = 2) + "").take(2)
            URLDecoder.decode(name, "UTF-8") to URLDecoder.decode(value, "UTF-8")
        }
}
