package com.lorritia.testutil

import java.io.File
import java.net.InetAddress
import java.nio.file.Files
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.fail
import org.threeten.bp.Instant
import org.threeten.bp.ZoneId
import org.threeten.bp.format.DateTimeFormatter

/** The EPG server (RCTEpg's dataBaseUrl) on 127.0.0.1, serving the timeframe files a test writes. */
class EpgServer {
    private val root = Files.createTempDirectory("epg").toFile()
    val server = MockWebServer()

    /** One timeframe file at the path the app asks for (day and local start time), one entry per (channel, id). */
    fun frame(startMs: Long, vararg ids: Pair<String, String>) {
        // Day and time come from the system default zone while the path always ends in "+00:00"; a
        // start at local 14:00 gives epg/timeframes/<day>/<day>T14:00:00+00:00/full.json.
        val at = Instant.ofEpochMilli(startMs).atZone(ZoneId.systemDefault())
        val day = at.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"))
        val file = File(root, "epg/timeframes/$day/${day}T${at.format(DateTimeFormatter.ofPattern("HH:mm"))}:00+00:00/full.json")
        // Every entry starts at startMs cut to whole seconds and lasts 3600 s; each id also gives
        // asset id "x"+id and title "T"+id.
        val s = startMs / 1000
        file.parentFile!!.mkdirs()
        // Builds {"result":[...],"total":n} with n the number of pairs; with no pairs the result
        // is empty and total is 0.
        file.writeText(ids.joinToString(",", "{\"result\":[", "],\"total\":${ids.size}}") { (channel, id) ->
            "{\"id\":\"$id\",\"actual_start\":\"${Instant.ofEpochSecond(s)}\",\"actual_end\":\"${Instant.ofEpochSecond(s + 3600)}\"," +
                "\"actual_start_sec\":$s,\"actual_end_sec\":${s + 3600},\"asset\":{\"id\":\"x$id\",\"original_title\":\"T$id\"},\"channel\":{\"id\":\"$channel\"}}"
        })
    }

    /** Starts serving the files; returns the base URL. */
    fun start(): String {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // The request's path segments, joined with "/", name a file under root; anything
                // else gets a 404.
                val file = File(root, request.requestUrl!!.pathSegments.joinToString("/"))
                return if (file.isFile) MockResponse().setBody(file.readText()) else MockResponse().setResponseCode(404)
            }
        }
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        return server.url("/").toString()
    }
}

/** Runs the app's loopers until get() gives a value ok() accepts (20 s at most), and returns it. */
fun <T> ReactTestApp.await(what: String, get: () -> T, ok: (T) -> Boolean): T {
    // A 20 s deadline on the wall clock, checked after each 50 ms idle step.
    val until = System.currentTimeMillis() + 20_000
    while (System.currentTimeMillis() < until) {
        idleFor(50)
        get().let { if (ok(it)) return it }
    }
    // The message shows the last value get() gave; the throw after fail() only gives the function
    // an end with no return value.
    fail("timed out waiting for $what: ${get()}")
    throw AssertionError()
}
