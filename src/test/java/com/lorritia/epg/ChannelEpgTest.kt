/*
 * Checks ChannelEpg's time lookups against five back-to-back one-hour entries, e0 to e4, each
 * queried at a chosen instant in milliseconds.
 */
package com.lorritia.epg

import com.lorritia.model.channel.ChannelEpg
import com.lorritia.model.epg.Epg
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChannelEpgTest {
    private val base = 1_780_000_000L // seconds, in 2026
    private val entries = (0..4).map { Epg(id = "e$it", startTimeSec = base + it * 3600, endTimeSec = base + (it + 1) * 3600) }
    /**
     * The midpoint of entry i in millis; for example, inEntry(2) is (base + 9000) * 1000, half an
     * hour into e2.
     */
    private fun inEntry(i: Int) = (base + i * 3600 + 1800) * 1000

    @Test
    fun lookUpsFollowTheTimeAsked() {
        val epg = ChannelEpg(entries)
        assertEquals("e2", epg.getNow(inEntry(2))?.id)
        assertEquals("e1", epg.getPrev(inEntry(2))?.id)
        assertEquals("e3", epg.getNext(inEntry(2))?.id)
        assertEquals("e4", epg.getAtOffsetFromNow(inEntry(2), 2)?.id)
        // Three past e2 would be e5, which doesn't exist.
        assertNull(epg.getAtOffsetFromNow(inEntry(2), 3))
        // a later minute is searched again, and the last entry is reachable
        assertEquals("e4", epg.getNow(inEntry(4))?.id)
        assertNull(epg.getNext(inEntry(4)))
        // base + 5 h is e4's end, so an entry's end time counts as outside it.
        assertNull(epg.getNow((base + 5 * 3600) * 1000))
    }

    @Test
    fun entriesByCountKeepsNowUnchanged() {
        val epg = ChannelEpg(entries)
        // With counts 1 and 1 around e2, the list begins at e1, and the call must not move what
        // getNow returns.
        assertEquals("e1", epg.getEntriesByCount(inEntry(2), 1, 1).first().id)
        assertEquals("e2", epg.getNow(inEntry(2))?.id)
        // Seven hours in is past every entry, so the list is empty.
        assertEquals(emptyList<Epg>(), epg.getEntriesByCount(inEntry(7)))
    }

    @Test
    fun entriesByTimeKeepToTheWindow() {
        val epg = ChannelEpg(entries)
        // e3 starts where the window ends, so only e1 and e2 fall in it
        assertEquals(listOf("e1", "e2"), epg.getEntriesByTime(inEntry(1), (base + 3 * 3600) * 1000).map { it.id })
        assertEquals(emptyList<Epg>(), epg.getEntriesByTime((base + 6 * 3600) * 1000, (base + 7 * 3600) * 1000))
    }
}
