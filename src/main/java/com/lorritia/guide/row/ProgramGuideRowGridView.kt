/*
 * A ViewGroup that places programme views by time instead of by their own size. bounds converts
 * each schedule's start and end through the manager, and both measuring and layout use it. bind
 * reuses child views, rebinds them and aligns scrollX with the manager. Focus is limited to items
 * near the viewport, and horizontal focus moves scroll every row through the manager.
 */
package com.lorritia.guide.row

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lorritia.R
import com.lorritia.databinding.ProgramguideItemProgramContainerBinding
import com.lorritia.guide.ProgramGuideManager
import com.lorritia.guide.entity.ProgramGuideSchedule
import com.lorritia.guide.item.ProgramGuideItemView
import kotlin.math.max

/**
 * One channel's programmes side by side, each placed at its start time on the manager's scale;
 * the row's scrollX is the manager's scroll position.
 */
class ProgramGuideRowGridView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ViewGroup(context, attrs) {

    /**
     * Subtracted from each programme's right edge, leaving a gap before the next one.
     */
    private val spacing = resources.getDimensionPixelSize(R.dimen.programguide_item_spacing)
    private var manager: ProgramGuideManager<*>? = null

    fun bind(manager: ProgramGuideManager<*>, schedules: List<ProgramGuideSchedule<*>>) {
        this.manager = manager
        val inflater = LayoutInflater.from(context)
        // Existing children are reused: extra ones are removed from the end, and missing ones are
        // inflated.
        while (childCount > schedules.size) removeViewAt(childCount - 1)
        while (childCount < schedules.size) {
            val item = ProgramguideItemProgramContainerBinding.inflate(inflater, this, false).root
            // The schedule is read at click time, so a reused view reports the schedule it was
            // bound to last.
            item.setOnClickListener { v -> (v as ProgramGuideItemView).schedule?.let { this.manager?.onItemClicked(it) } }
            item.setOnFocusChangeListener { v, hasFocus ->
                if (hasFocus) (v as ProgramGuideItemView).schedule?.let { this.manager?.onItemFocused(it) }
            }
            addView(item)
        }
        val now = System.currentTimeMillis()
        schedules.forEachIndexed { i, schedule ->
            (getChildAt(i) as ProgramGuideItemView).bind(schedule, manager.isProgressShown(), now)
        }
        // Positions depend on the new schedules, so a new layout is needed.
        requestLayout()
        // A freshly bound row takes the shared scroll position.
        scrollTo(manager.scrollPx, 0)
    }

    fun updateProgress(showProgress: Boolean, nowMillis: Long) {
        for (i in 0 until childCount) (getChildAt(i) as ProgramGuideItemView).updateProgress(showProgress, nowMillis)
    }

    private fun bounds(child: View): Pair<Int, Int> {
        val manager = manager ?: return 0 to 0
        val schedule = (child as ProgramGuideItemView).schedule ?: return 0 to 0
        val left = manager.xOf(schedule.startsAtMillis)
        // The right edge is the end minus the spacing, but never left of the start. At 0.0002
        // px/ms, a one-minute slot at 1080 with 4 px spacing spans 1080 to 1088.
        return left to max(left, manager.xOf(schedule.endsAtMillis) - spacing)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Takes the parent's size as given. Children can lie beyond it and are reached through
        // scrollX.
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)
        for (i in 0 until childCount) {
            val (left, right) = bounds(getChildAt(i))
            getChildAt(i).measure(
                MeasureSpec.makeMeasureSpec(right - left, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
            )
        }
        setMeasuredDimension(width, height)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        for (i in 0 until childCount) {
            val (left, right) = bounds(getChildAt(i))
            getChildAt(i).layout(left, 0, right, b - t)
        }
    }

    /**
     * True when the child overlaps the viewport widened by slack pixels on each side.
     */
    private fun isInView(child: View, slack: Int) = child.right > scrollX - slack && child.left < scrollX + width + slack

    /** Focus moves only to programmes in view or next to it, so the guide never jumps to a far one. */
    override fun addFocusables(views: ArrayList<View>, direction: Int, focusableMode: Int) {
        for (i in 0 until childCount) {
            // With a slack of one viewport width, focus can only move to items within one screen
            // of the visible part.
            if (isInView(getChildAt(i), width)) getChildAt(i).addFocusables(views, direction, focusableMode)
        }
    }

    override fun onRequestFocusInDescendants(direction: Int, previouslyFocusedRect: Rect?): Boolean =
        (0 until childCount).map(::getChildAt).any { isInView(it, 0) && it.requestFocus(direction, previouslyFocusedRect) }

    /** A programme reached by the D-pad along the row is scrolled to its start when it is cut off. */
    fun scrollIntoView(child: View) {
        val manager = manager ?: return
        // Acts only when the child is cut off at either edge. It scrolls through the manager, so
        // every row and the time row follow, and the position is clamped by maxScrollPx.
        if (child.left < scrollX || child.right > scrollX + width) {
            manager.scrollToPx(child.left)
            manager.settle()
        }
    }
}
