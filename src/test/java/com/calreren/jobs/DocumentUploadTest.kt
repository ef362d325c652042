/*
 * Checks the document upload end to end against a local HTTP server. The test launches the upload
 * scene, stores the server's URL in the spanUrl variable, taps the upload button, then inspects
 * the JSON body the server captured and the status the app published in span_document_uploads. The
 * server adds each request body to a synchronized list shared with the test and always answers
 * with transactionStatus 1. The URL is stored after launch and before the tap, so the request the
 * tap starts goes to this server.
 */
package com.calreren.jobs

import com.calreren.sdk.monitor.JGOVariableValueType
import com.calreren.start.Host
import com.calreren.start.HostRunner
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.Collections
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode

/**
 * Job 22: the span_document_upload button (stubs/scenes/default/scenes/upload.json) posts the document
 * to the upload endpoint its params name, and the upload's status is published in span_document_uploads.
 */
@RunWith(HostRunner::class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
@LooperMode(LooperMode.Mode.PAUSED)
class DocumentUploadTest {
    companion object {
        /**
         * Runs once, before the first test.
         */
        @BeforeClass @JvmStatic fun host() = Host.start()
    }

    /** The document service's upload endpoint (the vendor's, which can't be had here): answers transactionStatus 1. */
    private fun endpoint(received: MutableList<JsonObject>): String {
        // Port 0 lets the system pick a free port on the loopback address; the returned URL reads
        // the port actually bound back from the server's address.
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        // With no executor set, the handler runs on the server's own thread, which is why the
        // caller passes a synchronized list.
        server.createContext("/upload") { exchange ->
            exchange.use {
                // The whole body is read and parsed as a JSON object; a body that is not an object
                // throws inside the handler and nothing is added.
                received += Json.parseToJsonElement(it.requestBody.readBytes().decodeToString()).jsonObject
                val body = """{"transactionStatus":1}""".toByteArray()
                it.responseHeaders.add("Content-Type", "application/json")
                // The exact byte length is sent ahead, so the client knows where the fixed reply
                // ends.
                it.sendResponseHeaders(200, body.size.toLong())
                it.responseBody.write(body)
            }
        }
        // start returns at once and the server goes on serving on a background thread.
        server.start()
        return "http://${server.address.address.hostAddress}:${server.address.port}/upload"
    }

    @Test fun `an uploaded document reaches the endpoint and its status reads back`() {
        // Synchronized because the server thread adds to it while the test thread reads it.
        val received = Collections.synchronizedList(mutableListOf<JsonObject>())
        val activity = Host.launch("cher://open?sceneId=upload")
        // The local URL is stored under spanUrl before the tap, so the upload that the tap starts
        // is sent to this server.
        Host.sdk().variableRepository.declare("spanUrl", JGOVariableValueType.StringType, null, false)
            .setValue(endpoint(received), true, true)
        Host.tap(activity, "Upload an ID")
        // The upload runs asynchronously, so three seconds are allowed for the request and the
        // status update.
        Host.waitFor(3000)

        // single fails if no upload or more than one arrived; the document's fields sit inside a
        // payload object.
        val payload = received.single()["payload"]!!.jsonObject
        assertEquals("iVBORw0KGgo=", payload["DocumentBinary"]?.jsonPrimitive?.content)
        assertEquals("1", payload["DocumentImageType"]?.jsonPrimitive?.content)
        assertEquals("png", payload["DocumentFileExtension"]?.jsonPrimitive?.content)
        assertEquals("front", payload["DocumentSide"]?.jsonPrimitive?.content)
        // A null or non-map value fails the cast and so fails the test.
        val uploads = Host.sdk().variableRepository.getVariable("span_document_uploads")?.evaluateDefault() as Map<*, *>
        // The map is keyed by the document's full data URI, holding mime type, file name and
        // base64 content, and each entry holds its status as a map.
        assertEquals(mapOf("status" to "success"), uploads["data:image/png;filename=id.png;base64,iVBORw0KGgo="])
    }
}
