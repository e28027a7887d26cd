/*
 * Drives the RCTEpg module against a local EPG server and checks what reaches the cache and the
 * channel table. The first test serves two hourly frames and waits until each channel holds both
 * of its entries in order. The second test loads two channel lists in a row and expects the table
 * to hold only the latest one.
 */
package com.lorritia.epg

import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.lorritia.guide.database.GuideDatabase
import com.lorritia.guide.model.Channel
import com.lorritia.testutil.EpgServer
import com.lorritia.testutil.ReactTestApp
import com.lorritia.testutil.await
import java.util.concurrent.Executors
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EpgModuleTest {
    private val app = ReactTestApp.start()
    private val module: EpgModule = app.module("RCTEpg")
    private val epg = EpgServer()

    @After
    fun tearDown() = epg.server.shutdown()

    @Test
    fun initEpgFillsTheCachePerChannel() {
        val hour = 3_600_000L
        // Rounds now down to the hour, so the frames start on hour boundaries.
        val nowHour = System.currentTimeMillis() / hour * hour
        epg.frame(nowHour, "c1" to "a1", "c2" to "b1")
        // This frame lists c2 before c1, so per-channel order can't come from the order in the
        // frame.
        epg.frame(nowHour + hour, "c2" to "b2", "c1" to "a2")
        module.initEpg(-7, 7, 15, epg.start())

        val live = app.await("both channels in the live map", { module.epgRepository.epgCache.channelEpgMapLive.value!! }) {
            it["c1"]?.entries?.size == 2 && it["c2"]?.entries?.size == 2
        }
        assertEquals(listOf("a1", "a2"), live["c1"]!!.entries.map { it.id })
        assertEquals(listOf("b1", "b2"), live["c2"]!!.entries.map { it.id })
        // 1000 ms into the first hour b1 is on air, so the next entry for c2 is b2.
        assertEquals("Tb2", module.epgRepository.epgCache.getNext("c2", nowHour + 1000)?.asset?.getTitle())
    }

    @Test
    fun onChannelsLoadedKeepsOnlyTheLatestList() {
        val dao = GuideDatabase(app.context).channelDao()
        val executor = Executors.newSingleThreadExecutor()
        // Queries the table on its own thread and sorts by id, so the comparison ignores row
        // order.
        fun table() = executor.submit<List<Channel>> { dao.getChannels() }.get().sortedBy { it.id }
        fun channels(vararg names: Pair<String, String>) = JavaOnlyArray.from(names.map { (id, name) ->
            JavaOnlyMap.of("id", id, "name", name, "imageUrl", "http://127.0.0.1/$id.png")
        })
        fun row(id: String, name: String) = Channel(id, name, "http://127.0.0.1/$id.png")

        module.onChannelsLoaded(channels("a" to "A", "b" to "B"))
        app.await("first list", ::table) { it == listOf(row("a", "A"), row("b", "B")) }
        module.onChannelsLoaded(channels("b" to "B2", "c" to "C"))
        // a is gone, b is renamed and c is added, so the second list replaces the first instead of
        // merging with it.
        app.await("second list only", ::table) { it == listOf(row("b", "B2"), row("c", "C")) }
        executor.shutdown()
    }
}
