/*
 * Mounts RCTGuideView through a test React app after the RCTEpg module has loaded channels and EPG
 * from a local server. It checks the guide's rows, item sizes, selection, scrolling, lifecycle and
 * error state. loadedGuide serves two channels with two hourly programmes each and waits until all
 * four appear as item views. The tests then act through props, touches and clicks, and read the
 * results from the views, the fragment's ProgramGuideManager and the events sent to JS.
 */
package com.lorritia.guide

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.lorritia.R
import com.lorritia.epg.EpgModule
import com.lorritia.guide.item.ProgramGuideItemView
import com.lorritia.testutil.EpgServer
import com.lorritia.testutil.ReactTestApp
import com.lorritia.testutil.await
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.threeten.bp.Instant
import org.threeten.bp.ZoneId
import org.threeten.bp.format.DateTimeFormatter

@RunWith(RobolectricTestRunner::class)
class GuideViewTest {
    private val app = ReactTestApp.start()
    private val module: EpgModule = app.module("RCTEpg")
    private val epg = EpgServer()
    private val hour = 3_600_000L
    /**
     * The start of the current hour in millis, which is where the served frames begin.
     */
    private val nowHour = System.currentTimeMillis() / hour * hour

    @After
    fun tearDown() = epg.server.shutdown()

    /** RCTEpg loads the EPG and channels as JS asks, then the guide is mounted as JS mounts it. */
    private fun mountGuide(vararg channels: String): View {
        module.initEpg(-7, 7, 15, epg.start())
        module.onChannelsLoaded(JavaOnlyArray.from(channels.map {
            JavaOnlyMap.of("id", it, "name", "Channel $it", "imageUrl", epg.server.url("/$it.png").toString())
        }))
        // With no channels there is nothing to wait for, so the guide is mounted at once.
        if (channels.isNotEmpty()) {
            app.await("EPG of every channel", { module.epgRepository.epgCache.channelEpgMapLive.value?.keys }) {
                it != null && it.containsAll(channels.toList())
            }
        }
        return app.mount("RCTGuideView", JavaOnlyMap.of("availableWidth", 1200.0))
    }

    private fun <T : View> View.find(id: Int): T = findViewById<T>(id)!!

    private fun fragment() = app.activity.fragmentManager.findFragmentById(R.id.frag_guide) as EpgFragment

    /**
     * Collects item views depth-first through the whole view tree.
     */
    private fun items(view: View): List<ProgramGuideItemView> = when (view) {
        is ProgramGuideItemView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { items(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * single fails the test unless exactly one item shows that programme.
     */
    private fun item(guide: View, epgId: String) = items(guide).single { it.schedule?.epgId == epgId }

    private fun awaitProgrammes(guide: View) =
        app.await("programmes of both channels", { items(guide).mapNotNull { it.schedule?.epgId }.filter { it.isNotEmpty() }.sorted() }) {
            it == listOf("a1", "a2", "b1", "b2")
        }

    private fun loadedGuide(): View {
        epg.frame(nowHour, "c1" to "a1", "c2" to "b1")
        epg.frame(nowHour + hour, "c1" to "a2", "c2" to "b2")
        val guide = mountGuide("c1", "c2")
        awaitProgrammes(guide)
        return guide
    }

    @Test
    fun guideShowsARowPerChannelAndATapSendsEpgPress() {
        val guide = loadedGuide()
        val names = mutableListOf<String>()
        fun collect(v: View) {
            if (v.id == R.id.programguide_channel_name) names += (v as TextView).text.toString()
            if (v is ViewGroup) (0 until v.childCount).forEach { collect(v.getChildAt(it)) }
        }
        collect(guide)
        assertEquals(listOf("Channel c1", "Channel c2"), names.sorted())
        val a1 = item(guide, "a1")
        assertEquals("Ta1", (a1.find<TextView>(R.id.title)).text.toString())
        // Widths follow durations: one hour is half of the 1200 px that show two hours.
        assertEquals(600, a1.width + a1.resources.getDimensionPixelSize(R.dimen.programguide_item_spacing))
        // a2 starts one item spacing after a1 ends, which is the same gap that trimmed a1's width.
        assertEquals(a1.right + a1.resources.getDimensionPixelSize(R.dimen.programguide_item_spacing), item(guide, "a2").left)
        // Each channel's schedule ends with a filler titled End that has a positive length.
        val endFiller = fragment().programGuideManager.schedulesOf("c1").last()
        assertEquals("End", endFiller.displayTitle)
        assertTrue(endFiller.startsAtMillis < endFiller.endsAtMillis)

        item(guide, "b2").performClick()
        app.idle()

        assertEquals(listOf(JavaOnlyMap.of("epgId", "b2")), app.events("onEpgPress"))
        assertTrue(item(guide, "b2").isSelected)
    }

    @Test
    fun selectedDayScrollsTheGuideAndADragReportsTheDate() {
        val guide = loadedGuide()
        val manager = fragment().programGuideManager
        // An hour and a half after the current hour is a half-hour boundary, so one of the time
        // labels must read exactly this time.
        val target = nowHour + hour + 30 * 60_000L

        app.setProps(guide, JavaOnlyMap.of("selectedDay", target.toDouble()))

        // At 1200 px for two hours, 1 px is 6000 ms, so the scroll may miss by one pixel's worth.
        assertEquals(target.toDouble(), manager.leftMillis().toDouble(), 6000.0)
        val timeRow = guide.find<ViewGroup>(R.id.programguide_time_row)
        val label = Instant.ofEpochMilli(target).atZone(ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern("HH:mm"))
        assertTrue((0 until timeRow.childCount).any { (timeRow.getChildAt(it) as TextView).text == label })

        val grid = guide.find<View>(R.id.programguide_grid)
        val t = SystemClock.uptimeMillis()
        val y = grid.height / 4f
        // Drags 200 px left, from x 300 to 100, in three 500 ms steps; at 6000 ms per px that is
        // 20 minutes later.
        listOf(MotionEvent.ACTION_DOWN to 300f, MotionEvent.ACTION_MOVE to 250f, MotionEvent.ACTION_MOVE to 100f,
            MotionEvent.ACTION_UP to 100f).forEachIndexed { i, (action, x) ->
            grid.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 500L, action, x, y, 0))
        }
        // Three seconds let any scroll that follows the drag settle before the last report is
        // read.
        app.idleFor(3000)

        val reported = (app.events("onDateChanged").last() as JavaOnlyMap).getDouble("date").toLong()
        assertEquals(manager.leftMillis(), reported)
        // 19 rather than 20 minutes leaves room for pixel rounding.
        assertTrue("dragged 200 px left, 20 minutes later", reported >= target + 19 * 60_000L)

        guide.find<View>(R.id.custom_button).performClick()
        // The button jumps back to now, within 10 s.
        assertEquals(System.currentTimeMillis().toDouble(), manager.leftMillis().toDouble(), 10_000.0)
    }

    @Test
    fun nowPlayingEpgIdSelectsThatProgramme() {
        val guide = loadedGuide()

        app.setProps(guide, JavaOnlyMap.of("nowPlayingEpgId", "a2"))

        // Exactly one item, a2, is selected, and its title fills the detail view.
        assertEquals(listOf("a2"), items(guide).filter { it.isSelected }.map { it.schedule?.epgId })
        assertEquals("Ta2", guide.find<TextView>(R.id.programguide_detail_title).text.toString())
    }

    @Test
    fun aSecondGuideTakesItsOwnPropsAndOutlivesTheFirst() {
        val first = loadedGuide()
        val second = app.mount("RCTGuideView", JavaOnlyMap.of("availableWidth", 1200.0))
        awaitProgrammes(second)

        // Once the first guide is gone, the second must still react to its own props.
        app.unmount(first)
        app.setProps(second, JavaOnlyMap.of("nowPlayingEpgId", "a2"))

        assertEquals(listOf("a2"), items(second).filter { it.isSelected }.map { it.schedule?.epgId })
    }

    @Test
    fun aPausedGuideStopsObservingTheEpgUntilResumed() {
        loadedGuide()
        val live = module.epgRepository.epgCache.channelEpgMapLive

        // Ending on pause must leave the live map with no observers, and the next resume must add
        // one back.
        app.controller.pause().resume().pause()
        assertFalse(live.hasObservers())
        app.controller.resume()
        assertTrue(live.hasObservers())
    }

    @Test
    fun noChannelsGivesTheErrorState() {
        val guide = mountGuide()

        val error = guide.find<TextView>(R.id.programguide_error_message)
        app.await("error state", { error.visibility }) { it == View.VISIBLE }
        assertEquals("No channels loaded.", error.text.toString())
        // The grid is hidden while the error message shows.
        assertEquals(View.GONE, guide.find<View>(R.id.programguide_grid).visibility)
    }
}
