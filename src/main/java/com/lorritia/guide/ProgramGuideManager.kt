/*
 * Holds the guide's data and horizontal geometry. xOf converts a time to pixels, and millisAt
 * converts back, both using pxPerMs. setData and addData store schedules per channel, recompute
 * the window from the earliest start to the latest end, and restore the left-edge time. Scroll
 * calls are clamped to the window and reported to a single Listener, which redraws the views. A
 * pixel position only has meaning for the current startMillis and pxPerMs, so every change to
 * either one rescrolls to a remembered time. Selection is kept by EPG id, so schedules stored
 * later inherit it.
 */
package com.lorritia.guide

import com.lorritia.guide.entity.ProgramGuideChannel
import com.lorritia.guide.entity.ProgramGuideSchedule
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * The guide's model: its channels, their schedules, the time window they span, the scale in
 * pixels per millisecond and the horizontal scroll position shared by every row and the timeline.
 * x = 0 is the start of the window.
 */
class ProgramGuideManager<T> {

    /**
     * All callbacks run synchronously, inside the manager call that triggers them.
     */
    interface Listener<T> {
        fun onScheduleClicked(schedule: ProgramGuideSchedule<T>)
        fun onScheduleFocused(schedule: ProgramGuideSchedule<T>)
        fun onScrollChanged()
        fun onScrollSettled(leftMillis: Long)
        fun onLayoutChanged()
        fun isProgressShown(): Boolean
    }

    companion object {
        /** availableWidth pixels show this much time. */
        const val VISIBLE_MILLIS = 2 * 60 * 60 * 1000L
    }

    internal var listener: Listener<T>? = null

    var channels: List<ProgramGuideChannel> = emptyList()
        private set
    /**
     * Keyed by channel id, with each list sorted by start time. Ids do not have to match the
     * channel list.
     */
    private val schedules = mutableMapOf<String, List<ProgramGuideSchedule<T>>>()

    var startMillis = 0L
        private set
    var endMillis = 0L
        private set
    var pxPerMs = 0f
        internal set
    /**
     * Kept between 0 and maxScrollPx by scrollToPx; putSchedules resets it to 0 before
     * rescrolling.
     */
    var scrollPx = 0
        private set

    /** Width of the visible part of the rows, in pixels. */
    internal var viewportWidth = 0

    /**
     * A jump requested before any data exists. It is used for the first data that spans some time,
     * then cleared.
     */
    private var pendingJumpMillis: Long? = null
    /**
     * Remembered so that schedules added later arrive already marked as selected.
     */
    private var selectedEpgId: String? = null

    /**
     * An empty window counts as no data; this covers no schedules at all, where the window is
     * 0..0.
     */
    fun hasData(): Boolean = endMillis > startMillis

    fun schedulesOf(channelId: String): List<ProgramGuideSchedule<T>> = schedules[channelId].orEmpty()

    /**
     * Example: with the window starting at 12:00 and 0.0002 px/ms, 13:30 is 5,400,000 ms in, which
     * gives x = 1080.
     */
    fun xOf(millis: Long): Int = ((millis - startMillis) * pxPerMs).roundToInt()

    /**
     * The inverse of xOf, truncated to whole milliseconds; it needs pxPerMs to be above zero.
     */
    fun millisAt(x: Int): Long = startMillis + (x / pxPerMs).toLong()

    fun leftMillis(): Long = millisAt(scrollPx)

    /**
     * Keeps the left-edge time across a scale change: it reads that time at the old scale, then
     * rescrolls to its x at the new scale. A width of 1440 gives 1440 / 7,200,000 = 0.0002 px/ms.
     */
    fun setAvailableWidth(availableWidth: Long) {
        // Widths of zero or less are ignored, so the scale never drops to zero.
        if (availableWidth <= 0) return
        val left = leftMillis()
        pxPerMs = availableWidth.toFloat() / VISIBLE_MILLIS
        // Views are relaid out at the new scale before the rescroll moves them.
        listener?.onLayoutChanged()
        if (hasData()) scrollToPx(xOf(left))
    }

    /** Scrolls so that millis is at the left edge; before any data it is kept for the first data. */
    fun jumpTo(millis: Long) {
        if (!hasData()) {
            pendingJumpMillis = millis
            return
        }
        scrollToPx(xOf(millis))
        settle()
    }

    internal fun setData(channels: List<ProgramGuideChannel>, entries: Map<String, List<ProgramGuideSchedule<T>>>) {
        // The left edge is, in order of preference: a pending jump, the current left-edge time, or
        // now.
        val left = pendingJumpMillis ?: if (hasData()) leftMillis() else System.currentTimeMillis()
        this.channels = channels
        // Channels missing from entries lose their schedules.
        schedules.clear()
        putSchedules(entries, left)
    }

    internal fun addData(entries: Map<String, List<ProgramGuideSchedule<T>>>) {
        // Unlike setData, the current left-edge time wins over a pending jump; the jump is used
        // only while there is no data.
        putSchedules(entries, if (hasData()) leftMillis() else pendingJumpMillis ?: System.currentTimeMillis())
    }

    private fun putSchedules(entries: Map<String, List<ProgramGuideSchedule<T>>>, left: Long) {
        for ((channelId, list) in entries) {
            schedules[channelId] = list.sortedBy { it.startsAtMillis }.map {
                if (selectedEpgId != null && it.epgId == selectedEpgId) it.copy(isSelected = true) else it
            }
        }
        val all = schedules.values.flatten()
        // The window is recomputed over every channel's schedules on each call.
        startMillis = all.minOfOrNull { it.startsAtMillis } ?: 0L
        endMillis = all.maxOfOrNull { it.endsAtMillis } ?: 0L
        if (hasData()) pendingJumpMillis = null
        // The old pixel position was measured from the old startMillis, so it is reset before
        // views are redrawn and the remembered time is restored.
        scrollPx = 0
        listener?.onLayoutChanged()
        if (hasData()) scrollToPx(xOf(left))
    }

    /** Puts schedule in place of the one with its id; returns the index of its channel, or -1. */
    internal fun updateSchedule(schedule: ProgramGuideSchedule<T>): Int {
        // Searches channels in list order and updates only the first match. Schedules stored under
        // ids that are not in the list are never found.
        channels.forEachIndexed { index, channel ->
            val list = schedules[channel.id] ?: return@forEachIndexed
            val at = list.indexOfFirst { it.id == schedule.id }
            if (at >= 0) {
                // The list is copied before the change, so lists handed out earlier by schedulesOf
                // stay as they were.
                schedules[channel.id] = list.toMutableList().also { it[at] = schedule }
                return index
            }
        }
        return -1
    }

    /** Marks the schedules with this EPG id selected and all others not; returns the first marked. */
    internal fun select(epgId: String?): ProgramGuideSchedule<T>? {
        // An empty id counts as no selection, which clears every flag.
        selectedEpgId = epgId?.takeIf { it.isNotEmpty() }
        var found: ProgramGuideSchedule<T>? = null
        for ((channelId, list) in schedules) {
            schedules[channelId] = list.map {
                val selected = selectedEpgId != null && it.epgId == selectedEpgId
                // found is the first match in the map's insertion order, because mutableMapOf
                // keeps keys in the order they were first put.
                if (selected && found == null) found = it.copy(isSelected = true)
                // Schedules whose flag is already right are kept as the same objects.
                if (it.isSelected == selected) it else it.copy(isSelected = selected)
            }
        }
        return found
    }

    internal fun scrollBy(dx: Int) = scrollToPx(scrollPx + dx)

    /**
     * Example: a window from 12:00 to 18:00 at 0.0002 px/ms ends at 4320; with a 1200 px viewport
     * the maximum is 3120. A window shorter than the viewport gives 0.
     */
    internal fun maxScrollPx(): Int = max(0, xOf(endMillis) - viewportWidth)

    internal fun scrollToPx(x: Int) {
        val clamped = x.coerceIn(0, maxScrollPx())
        // An unchanged position triggers no callback, so repeated positions cause no redraw.
        if (clamped == scrollPx) return
        scrollPx = clamped
        listener?.onScrollChanged()
    }

    /** A scroll came to rest: reports the time at the left edge. */
    internal fun settle() {
        listener?.onScrollSettled(leftMillis())
    }

    @Suppress("UNCHECKED_CAST")
    internal fun onItemClicked(schedule: ProgramGuideSchedule<*>) {
        listener?.onScheduleClicked(schedule as ProgramGuideSchedule<T>)
    }

    @Suppress("UNCHECKED_CAST")
    internal fun onItemFocused(schedule: ProgramGuideSchedule<*>) {
        listener?.onScheduleFocused(schedule as ProgramGuideSchedule<T>)
    }

    internal fun isProgressShown(): Boolean = listener?.isProgressShown() ?: false
}
