/*
 * Renders one schedule inside a row. bind stores the schedule and sets title, selection,
 * clickability and progress. The background is recomputed on bind and on every focus change. Rows
 * call updateProgress each minute without rebinding. A left or right D-pad move onto the item asks
 * the parent row to scroll it into view.
 */
package com.lorritia.guide.item

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.lorritia.R
import com.lorritia.databinding.ProgramguideItemProgramBinding
import com.lorritia.guide.entity.ProgramGuideSchedule
import com.lorritia.guide.row.ProgramGuideRowGridView

/**
 * One programme: its title, and a progress bar while it is airing. Shown selected, focused or
 * plain by its background colour.
 */
class ProgramGuideItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    /**
     * Inflated with this view as the parent, so the layout's views become its children.
     */
    private val binding = ProgramguideItemProgramBinding.inflate(LayoutInflater.from(context), this)

    var schedule: ProgramGuideSchedule<*>? = null
        private set

    fun bind(schedule: ProgramGuideSchedule<*>, showProgress: Boolean, nowMillis: Long) {
        this.schedule = schedule
        binding.title.text = schedule.displayTitle
        isSelected = schedule.isSelected
        isClickable = schedule.isClickable
        // A programme that cannot be clicked cannot take focus either, so the D-pad skips it.
        isFocusable = schedule.isClickable
        updateProgress(showProgress, nowMillis)
        updateBackground()
    }

    fun updateProgress(showProgress: Boolean, nowMillis: Long) {
        val schedule = schedule ?: return
        val airing = showProgress && schedule.isAiring(nowMillis)
        binding.progress.visibility = if (airing) VISIBLE else GONE
        if (airing) {
            // The elapsed share of the duration, scaled to the bar's maximum. 10:15 in a 10:00 to
            // 11:00 slot with a maximum of 100 gives 15 × 100 / 60 = 25. A zero-length slot is
            // never airing, so this line never divides by zero.
            binding.progress.progress = ((nowMillis - schedule.startsAtMillis) * binding.progress.max /
                    (schedule.endsAtMillis - schedule.startsAtMillis)).toInt()
        }
    }

    override fun onFocusChanged(gainFocus: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect)
        updateBackground()
        // Only left and right moves scroll the row; up and down moves do not.
        if (gainFocus && (direction == FOCUS_LEFT || direction == FOCUS_RIGHT)) {
            (parent as? ProgramGuideRowGridView)?.scrollIntoView(this)
        }
    }

    private fun updateBackground() {
        // Priority order: selected, then focused, then disabled, then normal.
        val color = when {
            isSelected -> R.color.programguide_item_selected
            isFocused -> R.color.programguide_item_focused
            schedule?.isClickable == false -> R.color.programguide_item_disabled
            else -> R.color.programguide_item_background
        }
        setBackgroundColor(ContextCompat.getColor(context, color))
    }
}
