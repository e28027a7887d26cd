package com.lorritia.epg

import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.lorritia.guide.database.GuideDatabase
import com.lorritia.guide.model.Channel
import com.lorritia.testutil.ReactTestApp
import java.io.File
import java.net.InetAddress
import java.nio.file.Files
import java.util.concurrent.Executors
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.threeten.bp.Instant
import org.threeten.bp.ZoneId
import org.threeten.bp.format.DateTimeFormatter

@RunWith(RobolectricTestRunner::class)
class EpgModuleTest {
    private val app = ReactTestApp.start()
    private val module: EpgModule = app.module("RCTEpg")
    private val server = MockWebServer()

    @After
    fun tearDown() = server.shutdown()

    private fun <T> await(what: String, get: () -> T, ok: (T) -> Boolean): T {
        val until = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < until) {
            app.idle()
            get().let { if (ok(it)) return it }
            Thread.sleep(50)
        }
        fail("timed out waiting for $what: ${get()}")
        throw AssertionError()
    }

    @Test
    fun initEpgFillsTheCachePerChannel() {
        val root = Files.createTempDirectory("epg").toFile()
        val hour = 3_600_000L
        val nowHour = System.currentTimeMillis() / hour * hour
        // One file per timeframe, at the path the server is asked for: day and local start time.
        fun frame(startMs: Long, vararg ids: Pair<String, String>) {
            val at = Instant.ofEpochMilli(startMs).atZone(ZoneId.systemDefault())
            val day = at.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"))
            val file = File(root, "epg/timeframes/$day/${day}T${at.format(DateTimeFormatter.ofPattern("HH:mm"))}:00+00:00/full.json")
            val s = startMs / 1000
            file.parentFile!!.mkdirs()
            file.writeText(ids.joinToString(",", "{\"result\":[", "],\"total\":${ids.size}}") { (channel, id) ->
                "{\"id\":\"$id\",\"actual_start\":\"${Instant.ofEpochSecond(s)}\",\"actual_end\":\"${Instant.ofEpochSecond(s + 3600)}\"," +
                    "\"actual_start_sec\":$s,\"actual_end_sec\":${s + 3600},\"asset\":{\"id\":\"x$id\",\"original_title\":\"T$id\"},\"channel\":{\"id\":\"$channel\"}}"
            })
        }
        frame(nowHour, "c1" to "a1", "c2" to "b1")
        frame(nowHour + hour, "c2" to "b2", "c1" to "a2")
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val file = File(root, request.requestUrl!!.pathSegments.joinToString("/"))
                return if (file.isFile) MockResponse().setBody(file.readText()) else MockResponse().setResponseCode(404)
            }
        }
        server.start(InetAddress.getByName("127.0.0.1"), 0)

        module.initEpg(-7, 7, 15, server.url("/").toString())

        val live = await("both channels in the live map", { module.epgRepository.epgCache.channelEpgMapLive.value!! }) {
            it["c1"]?.entries?.size == 2 && it["c2"]?.entries?.size == 2
        }
        assertEquals(listOf("a1", "a2"), live["c1"]!!.entries.map { it.id })
        assertEquals(listOf("b1", "b2"), live["c2"]!!.entries.map { it.id })
        assertEquals("Tb2", module.epgRepository.epgCache.getNext("c2", nowHour + 1000)?.asset?.getTitle())
    }

    @Test
    fun onChannelsLoadedKeepsOnlyTheLatestList() {
        val dao = GuideDatabase(app.context).channelDao()
        val executor = Executors.newSingleThreadExecutor()
        fun table() = executor.submit<List<Channel>> { dao.getChannels() }.get().sortedBy { it.id }
        fun channels(vararg names: Pair<String, String>) = JavaOnlyArray.from(names.map { (id, name) ->
            JavaOnlyMap.of("id", id, "name", name, "imageUrl", "http://127.0.0.1/$id.png")
        })
        fun row(id: String, name: String) = Channel(id, name, "http://127.0.0.1/$id.png")

        module.onChannelsLoaded(channels("a" to "A", "b" to "B"))
        await("first list", ::table) { it == listOf(row("a", "A"), row("b", "B")) }
        module.onChannelsLoaded(channels("b" to "B2", "c" to "C"))
        await("second list only", ::table) { it == listOf(row("b", "B2"), row("c", "C")) }
        executor.shutdown()
    }
}
