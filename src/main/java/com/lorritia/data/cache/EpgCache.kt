/*
 * Keeps each channel's programme list in a map keyed by channel id and answers now, previous, next
 * and offset lookups by delegating to the stored ChannelEpg, returning null for a channel with
 * nothing cached. Writes arrive as batches grouped by channel id; each channel's batch is merged
 * into its time-sorted list, replacing the entries it overlaps, and a copy of the whole map is
 * then posted to a LiveData for observers.
 */
package com.lorritia.data.cache

import androidx.lifecycle.MutableLiveData
import com.lorritia.model.channel.ChannelEpg
import com.lorritia.model.epg.Epg

class EpgCache() {
    companion object {
        private val TAG: String = EpgCache::class.java.getName()

    }

    val channelEpgMap = mutableMapOf<String, ChannelEpg>()
    /**
     * Starts as an empty map and receives a fresh copy after every batch; postValue delivers on
     * the main thread later, so several quick posts may reach observers as only the latest.
     */
    val channelEpgMapLive by lazy { MutableLiveData<MutableMap<String, ChannelEpg>>(mutableMapOf<String, ChannelEpg>()) }

    fun getChannelEpg(channelId: String): ChannelEpg? {
        return channelEpgMap.get(channelId)
    }

    fun getNow(channelId: String, nowMs: Long): Epg? {
        val channelEpg = this.getChannelEpg(channelId = channelId)
        return channelEpg?.getNow(nowMs)
    }

    fun getPrev(channelId: String, nowMs: Long): Epg? {
        val channelEpg = this.getChannelEpg(channelId = channelId)
        return channelEpg?.getPrev(nowMs)
    }

    fun getNext(channelId: String, nowMs: Long): Epg? {
        val channelEpg = this.getChannelEpg(channelId = channelId)
        return channelEpg?.getNext(nowMs)
    }

    fun getAtOffsetFromNow(
        channelId: String,
        nowMs: Long,
        offset: Long
    ): Epg? {
        val channelEpg = this.getChannelEpg(channelId = channelId)
        // The Long offset is narrowed to Int before delegation.
        return  channelEpg?.getAtOffsetFromNow(nowMs, offset.toInt())
    }

    @Synchronized
    fun insertOrUpdateEpgEntries(channelEntries: Map<String, List<Epg>>) {
        for ((channelId, entries) in channelEntries) {
            insertOrUpdateEpgEntriesForChannel(channelId = channelId, unsortedEntriesToInsert = entries)
        }
        this.channelEpgMapLive.postValue(channelEpgMap.toMutableMap())
    }

    @Synchronized
    private fun insertOrUpdateEpgEntriesForChannel(channelId: String, unsortedEntriesToInsert: List<Epg>) {
        if (unsortedEntriesToInsert.isEmpty()) {
            return  // nothing to do
        }

        val entriesToInsert = unsortedEntriesToInsert.sortedWith { entry1: Epg, entry2: Epg ->
            (entry1.startTimeSec - entry2.startTimeSec).toInt()
        }

        val existingEntries = channelEpgMap.get(channelId)?.entries?.toMutableList() ?: mutableListOf()
        val insertEpochMilliseconds = entriesToInsert.first().startTimeSec * 1000
        val insertLastEpochMilliseconds = entriesToInsert.last().endTimeSec * 1000

        // insertIndex is the first existing entry that ends after the new batch starts; the
        // comparator never returns 0, so binarySearch always yields a negative insertion point,
        // which is converted back here.
        val insertIndex = existingEntries.binarySearch { existingEntry ->
            if (existingEntry.endTimeSec * 1000 > insertEpochMilliseconds) 1 else -1
        }.let { if (it < 0) -it - 1 else it }  // get position for insertion via binarySearch

        // Finds an existing entry starting exactly at the batch end, or the first one starting
        // after it; the entries between insertIndex and that position overlap and are removed.
        // Example: existing entries at 10–20, 20–30 and 30–40 s, new entry 20–30 s: insertIndex is
        // 1, this search finds index 2, so one entry is replaced.
        val indexCorrection = existingEntries.binarySearch { existingEntry ->
            val existingStartMs = existingEntry.startTimeSec * 1000
            if (existingStartMs == insertLastEpochMilliseconds) 0 else if (existingStartMs > insertLastEpochMilliseconds) 1 else -1
        }.let { if (it < 0) -it - 1 else it } - insertIndex

        // Clamped so a negative difference removes nothing.
        val entryRemoveCount = maxOf(0, indexCorrection)

        // remove entries due to overlap
        if (entryRemoveCount > 0) {
            existingEntries.subList(insertIndex, insertIndex + entryRemoveCount).clear()
        }

        existingEntries.addAll(insertIndex, entriesToInsert)

        channelEpgMap.put(channelId, ChannelEpg(existingEntries))
    }
}
