/*
 * Finds guide entries around a time by binary search over entries, which must be sorted by time.
 * The index of the entry airing now is cached per minute, and getEntriesByCount reads that cache
 * after calling getNow.
 */
package com.lorritia.model.channel

import com.lorritia.model.epg.Epg

class ChannelEpg(val entries: List<Epg>) {
	private var cachedNowIndex = -1
	private var cachedNowMinuteMs = -1L
	fun getNow(nowMs: Long): Epg? = getAtOffsetFromNow(nowMs, 0)
	fun getPrev(nowMs: Long): Epg? = getAtOffsetFromNow(nowMs, -1)
	fun getNext(nowMs: Long): Epg? = getAtOffsetFromNow(nowMs, 1)

	fun getAtOffsetFromNow(nowMs: Long, offset: Int): Epg? {
		val count = entries.size
		// Rounds down to the whole minute, so 125000 ms gives 120000, and calls within that minute
		// reuse the cached index.
		val minuteMs = (Math.floor(nowMs / 60000.0) * 60000.0).toLong()
		val nowIndex = if (minuteMs == cachedNowMinuteMs) {
			// work can be rerun on the same minute, and this data won't change, so only run it once per minute
			cachedNowIndex
		} else {
			entries.binarySearch {
				val startTimeMs = it.startTimeSec * 1000L
				val endTimeMs = it.endTimeSec * 1000L
				// If no entry covers nowMs, binarySearch returns a negative insertion point, and
				// every offset lookup then returns null.
				if (startTimeMs <= nowMs && endTimeMs > nowMs) 0 else if (startTimeMs > nowMs) 1 else -1
			}.also {
				cachedNowIndex = it
				cachedNowMinuteMs = minuteMs
			}
		}
		return if (nowIndex >= 0 && nowIndex + offset in 0..<count) entries[nowIndex + offset] else null
	}

	fun getEntriesByCount(nowMs: Long, beforeNowCount: Int = 1, afterNowCount: Int = 2): List<Epg> {
		if (entries.isEmpty()) {
			return emptyList()
		}
		// getNow refreshes cachedNowIndex, so it must run before that index is read below.
		return if (getNow(nowMs) == null || cachedNowIndex < 0) {
			cachedNowIndex = -1
			cachedNowMinuteMs = -1
			emptyList()
		} else {
			val startIndex = (if (beforeNowCount >= 0) (cachedNowIndex - beforeNowCount).coerceIn(0, entries.size - 1) else 0)
			val endIndex = (if (afterNowCount >= 0) (cachedNowIndex + afterNowCount).coerceIn(0, entries.size - 1) else entries.size - 1)

			val result = entries.slice(
				(startIndex)..(endIndex)
			)

			result
		}
	}

	fun getEntriesByTime(startTimeMs: Long, endTimeMs: Long): List<Epg> {
		if (entries.isEmpty()) {
			return emptyList()
		}

		val startIndex = if (startTimeMs >= 0) {
			entries.binarySearch {
				// Because this never returns 0, the insertion point is the first entry ending
				// after startTimeMs.
				if (it.endTimeSec * 1000L > startTimeMs) 1 else -1
			}.let { if (it < 0) -it - 1 else it }
		} else {
			0
		}
		// The first entry starting at or after the window end, which is left out.
		val endIndex = if (endTimeMs >= 0) {
			entries.binarySearch {
				val startTimeMs = it.startTimeSec * 1000L
				if (startTimeMs == endTimeMs) 0 else if (startTimeMs > endTimeMs) 1 else -1
			}.let { if (it < 0) -it - 1 else it }
		} else {
			entries.size
		}
		return entries.slice(startIndex until endIndex)
	}
}
