/*
 * Hosts the guide. A subclass supplies channels and schedules through setData and addData, which
 * pass them to a ProgramGuideManager; the manager holds the time scale and the horizontal scroll.
 * The grid and the time row read that manager. The manager calls back through managerListener,
 * which relays clicks, focus and settled scrolls to the abstract hooks and repositions the views.
 * setState chooses between the progress bar, the content and the error message, and is remembered
 * while no view exists. A main-looper handler refreshes the time indicator and progress bars once
 * a minute, between onStart and onStop.
 */
package com.lorritia.guide

import android.app.Fragment
import android.os.Bundle
import android.os.Looper
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lorritia.R
import com.lorritia.databinding.ProgramguideFragmentBinding
import com.lorritia.guide.entity.ProgramGuideChannel
import com.lorritia.guide.entity.ProgramGuideSchedule
import com.lorritia.guide.util.WeakHandler
import org.threeten.bp.Instant
import org.threeten.bp.LocalDate
import org.threeten.bp.ZoneId
import org.threeten.bp.format.DateTimeFormatter

/**
 * A programme guide: a row per channel with its programmes along a timeline, scrolled in time,
 * with a current-time indicator and loading, content and error states. Subclasses load the data.
 */
abstract class ProgramGuideFragment<T> : Fragment() {

    /**
     * Exactly one state is visible at a time. Loading shows the progress bar, Content shows the
     * grid and time row, and Error shows the message.
     */
    sealed class State {
        object Loading : State()
        object Content : State()
        data class Error(val errorMessage: String?) : State()
    }

    companion object {
        /**
         * Read once when the class is loaded, so a later change of the device zone is not picked
         * up.
         */
        val DISPLAY_TIMEZONE: ZoneId = ZoneId.systemDefault()
        private const val NOW_UPDATE_MILLIS = 60 * 1000L
        private val DATE_FORMAT: DateTimeFormatter = DateTimeFormatter.ofPattern("EEEE d MMMM")
        private val TIME_FORMAT: DateTimeFormatter = DateTimeFormatter.ofPattern("HH:mm")
    }

    /**
     * The manager is created with the fragment, not the view, so data and scroll survive a view
     * being recreated. onCreateView reattaches the listener.
     */
    val programGuideManager = ProgramGuideManager<T>()
    private var binding: ProgramguideFragmentBinding? = null
    private var state: State = State.Loading
    private var currentDate: LocalDate = LocalDate.now(DISPLAY_TIMEZONE)
    private val nowHandler = NowHandler(this)

    /**
     * Subclasses override this to hide the progress bars of airing programmes. It is read on every
     * indicator update, and through the manager whenever a row is bound.
     */
    open fun getDISPLAY_SHOW_PROGRESS(): Boolean = true

    open fun isTopMenuVisible(): Boolean = true

    abstract fun requestRefresh()

    abstract fun onScrollDateTimeChange(scrollPositionMilis: Long)

    abstract fun onScheduleClicked(programGuideSchedule: ProgramGuideSchedule<T>)

    abstract fun onScheduleSelected(programGuideSchedule: ProgramGuideSchedule<T>?)

    abstract fun requestingProgramGuideFor(localDate: LocalDate)

    fun getCurrentDate(): LocalDate = currentDate

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = ProgramguideFragmentBinding.inflate(inflater, container, false)
        this.binding = binding
        // A scale already set, for example by setAvailableWidth, is kept. Otherwise one hour spans
        // programguide_hour_width: 720 px gives 720 / 3,600,000 = 0.0002 px per ms.
        if (programGuideManager.pxPerMs <= 0f) {
            programGuideManager.pxPerMs =
                resources.getDimension(R.dimen.programguide_hour_width) / (60 * 60 * 1000L)
        }
        // Set here and cleared in onDestroyView, so manager callbacks that arrive without a view
        // find no listener.
        programGuideManager.listener = managerListener
        val topMenu = if (isTopMenuVisible()) View.VISIBLE else View.GONE
        binding.programguideOptions.visibility = topMenu
        binding.programguideMenuVisibleMargin.visibility = topMenu
        // Before any data exists, the manager stores this time and applies it when the first data
        // arrives.
        binding.programguideJumpToLive.setOnClickListener { programGuideManager.jumpTo(System.currentTimeMillis()) }
        binding.programguideGrid.setup(programGuideManager)
        binding.programguideTimeRow.setup(programGuideManager)
        // Applies any state set before the view existed.
        setState(state)
        return binding.root
    }

    override fun onStart() {
        super.onStart()
        // The first message runs at once, and each one schedules the next; onStop removes the
        // pending one so updates stop while the fragment is hidden.
        nowHandler.sendEmptyMessage(0)
    }

    override fun onStop() {
        super.onStop()
        nowHandler.removeMessages(0)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        programGuideManager.listener = null
        binding = null
    }

    fun setState(state: State) {
        this.state = state
        // Without a view, only the state is stored; onCreateView applies it.
        val binding = binding ?: return
        val content = if (state is State.Content) View.VISIBLE else View.GONE
        binding.programguideProgressBar.visibility = if (state is State.Loading) View.VISIBLE else View.GONE
        binding.programguideGrid.visibility = content
        binding.programguideTimeRow.visibility = content
        binding.programguideErrorMessage.visibility = if (state is State.Error) View.VISIBLE else View.GONE
        if (state is State.Error) {
            // A null message falls back to the generic error string.
            binding.programguideErrorMessage.text = state.errorMessage ?: getString(R.string.programguide_error)
        }
        updateCurrentTime()
    }

    fun setData(
        channels: List<ProgramGuideChannel>,
        channelEntries: Map<String, List<ProgramGuideSchedule<T>>>,
        selectedDate: LocalDate
    ) {
        // Replaces every channel and schedule, whereas addData only replaces the channels present
        // in its map and keeps the channel list.
        currentDate = selectedDate
        binding?.programguideDayFilter?.programguideFilterTitle?.text = DATE_FORMAT.format(selectedDate)
        programGuideManager.setData(channels, channelEntries)
    }

    fun addData(newChannelEntries: Map<String, List<ProgramGuideSchedule<T>>>, selectedDate: LocalDate) {
        currentDate = selectedDate
        programGuideManager.addData(newChannelEntries)
    }

    /** Redraws the schedule with this schedule's id. */
    fun updateProgram(programGuideSchedule: ProgramGuideSchedule<T>) {
        val row = programGuideManager.updateSchedule(programGuideSchedule)
        // The index is -1 when no listed channel holds the id; then nothing is redrawn.
        if (row >= 0) binding?.programguideGrid?.adapter?.notifyItemChanged(row)
    }

    /** Shows the programme with this EPG id as selected, and every other one as not. */
    fun selectProgram(epgId: String?) {
        val selected = programGuideManager.select(epgId)
        // Selection can change in any row, so every row is rebound.
        binding?.programguideGrid?.adapter?.notifyDataSetChanged()
        if (selected != null) onScheduleSelected(selected)
    }

    private fun updateScrollViews(force: Boolean) {
        val binding = binding ?: return
        val manager = programGuideManager
        // Only rows currently attached are scrolled here; rows bound later take manager.scrollPx
        // in their own bind.
        binding.programguideGrid.scrollRowsTo(manager.scrollPx)
        binding.programguideTimeRow.update(force)
        if (manager.hasData()) {
            // The date and time labels show the moment at the viewport's left edge.
            val left = Instant.ofEpochMilli(manager.leftMillis()).atZone(DISPLAY_TIMEZONE)
            binding.programguideCurrentDate.text = DATE_FORMAT.format(left)
            binding.programguideTimeOfDayFilter.programguideFilterTitle.text = TIME_FORMAT.format(left)
        }
        updateCurrentTime()
    }

    /** Places the current-time indicator and updates the progress of the programmes airing now. */
    private fun updateCurrentTime() {
        val binding = binding ?: return
        val manager = programGuideManager
        val now = System.currentTimeMillis()
        val indicator = binding.programguideCurrentTimeIndicator
        // The position is relative to the viewport. With the window starting at 12:00, 0.0002
        // px/ms and now at 13:30, xOf gives 1080; a scroll of 600 leaves x = 480.
        val x = manager.xOf(now) - manager.scrollPx
        // The indicator shows only for content with data, with now inside the window and x inside
        // the time row. INVISIBLE keeps the indicator in the layout.
        val shown = state is State.Content && manager.hasData() && now in manager.startMillis..manager.endMillis &&
                x >= 0 && x <= binding.programguideTimeRow.width
        indicator.root.visibility = if (shown) View.VISIBLE else View.INVISIBLE
        // x = 0 is the guideline at the right of the channel column, and half the indicator's
        // width centres it on the time.
        indicator.root.translationX = binding.leftChannelGuideline.right + x - indicator.root.width / 2f
        indicator.tvCurrentTimeIndicatorLabel.text = TIME_FORMAT.format(Instant.ofEpochMilli(now).atZone(DISPLAY_TIMEZONE))
        binding.programguideGrid.updateProgress(getDISPLAY_SHOW_PROGRESS(), now)
    }

    private val managerListener = object : ProgramGuideManager.Listener<T> {
        override fun onScheduleClicked(schedule: ProgramGuideSchedule<T>) {
            // Schedules that are not clickable ignore clicks.
            if (!schedule.isClickable) return
            // Only this copy is marked selected. The manager's selection is not changed, so other
            // schedules keep their flags until selectProgram runs.
            val selected = schedule.copy(isSelected = true)
            this@ProgramGuideFragment.onScheduleClicked(selected)
            updateProgram(selected)
            onScheduleSelected(selected)
        }

        override fun onScheduleFocused(schedule: ProgramGuideSchedule<T>) = onScheduleSelected(schedule)

        override fun onScrollChanged() = updateScrollViews(false)

        override fun onScrollSettled(leftMillis: Long) = onScrollDateTimeChange(leftMillis)

        override fun onLayoutChanged() {
            binding?.programguideGrid?.adapter?.notifyDataSetChanged()
            // A layout change forces the time row to redraw, even when the scroll position is
            // unchanged.
            updateScrollViews(true)
        }

        override fun isProgressShown(): Boolean = getDISPLAY_SHOW_PROGRESS()
    }

    /**
     * Runs on the main looper, so updateCurrentTime touches views on the UI thread. Each handled
     * message posts the next one, a minute later.
     */
    private class NowHandler(fragment: ProgramGuideFragment<*>) :
        WeakHandler<ProgramGuideFragment<*>>(Looper.getMainLooper(), fragment) {
        override fun handleMessage(msg: Message, referent: ProgramGuideFragment<*>) {
            referent.updateCurrentTime()
            sendEmptyMessageDelayed(0, NOW_UPDATE_MILLIS)
        }
    }
}
