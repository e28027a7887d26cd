/*
 * Checks that EpgCache merges a second insert into the first per channel, replacing entries that
 * overlap and keeping start order.
 */
package com.lorritia.epg

import android.os.Looper
import com.lorritia.data.cache.EpgCache
import com.lorritia.model.epg.Epg
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EpgCacheTest {
    private val base = 1_780_000_000L
    private fun epg(id: String, fromHour: Int, toHour: Int) =
        Epg(id = id, startTimeSec = base + fromHour * 3600, endTimeSec = base + toHour * 3600)

    @Test
    fun overlappingEntriesAreReplaced() {
        val cache = EpgCache()
        // The entries are given out of order and must come back sorted as a, b, c.
        cache.insertOrUpdateEpgEntries(mapOf("c1" to listOf(epg("b", 1, 2), epg("a", 0, 1), epg("c", 2, 3))))
        // b2 spans b's hour, so it takes b's place; c2 is a new channel.
        cache.insertOrUpdateEpgEntries(mapOf("c1" to listOf(epg("b2", 1, 2)), "c2" to listOf(epg("x", 0, 3))))

        assertEquals(listOf("a", "b2", "c"), cache.getChannelEpg("c1")!!.entries.map { it.id })
        assertEquals("c", cache.getAtOffsetFromNow("c1", (base + 1800) * 1000, 2)?.id)
        // The live map is read only after idling the main looper, which lets its pending update
        // arrive.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("x"), cache.channelEpgMapLive.value!!["c2"]!!.entries.map { it.id })
    }
}
