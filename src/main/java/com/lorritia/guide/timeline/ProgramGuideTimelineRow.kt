/*
 * Draws the guide's half-hour time labels, recycling just enough TextViews to cover the viewport.
 * update(force) reads the manager's left edge, scale and data state, then resizes the child list
 * to the visible slot count. It stamps each label with its slot start in millis as its tag.
 * onLayout places each label at manager.xOf of that tag, and scrollTo with the manager's offset
 * shifts the labels into view. setup must come first, or update and onLayout do nothing. A size
 * change hands the new width to the manager and posts a forced rebuild.
 */
package com.lorritia.guide.timeline

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.lorritia.databinding.ProgramguideItemTimeBinding
import com.lorritia.guide.ProgramGuideFragment
import com.lorritia.guide.ProgramGuideManager
import org.threeten.bp.Instant
import org.threeten.bp.format.DateTimeFormatter
import kotlin.math.ceil
import kotlin.math.floor

/**
 * The times above the rows: a label every half hour on the manager's scale. Only the labels in
 * view exist; the row's scrollX is the manager's scroll position.
 */
class ProgramGuideTimelineRow @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ViewGroup(context, attrs) {

    companion object {
        private const val SLOT_MILLIS = 30 * 60 * 1000L
        private val TIME_FORMAT: DateTimeFormatter = DateTimeFormatter.ofPattern("HH:mm")
    }

    private var manager: ProgramGuideManager<*>? = null
    private var firstSlotMillis = Long.MIN_VALUE

    fun setup(manager: ProgramGuideManager<*>) {
        this.manager = manager
    }

    /** Shows the labels for the current scroll position; force rebuilds them after a data or scale change. */
    fun update(force: Boolean) {
        val manager = manager ?: return
        // Without data, or with a non-positive scale, there is no slot width, so the labels are
        // cleared.
        if (!manager.hasData() || manager.pxPerMs <= 0f) {
            removeAllViews()
            firstSlotMillis = Long.MIN_VALUE
            return
        }
        // Rounds the left edge down to a slot boundary, e.g. 10:40 gives 10:30; floor keeps this
        // right for times before the epoch too.
        val first = floor(manager.leftMillis().toDouble() / SLOT_MILLIS).toLong() * SLOT_MILLIS
        // One extra label covers the partly shown slots at the edges, e.g. if 1200 px show two
        // hours a slot is 300 px, so ceil(4.0) + 1 = 5 labels.
        val count = ceil(width / (manager.pxPerMs * SLOT_MILLIS)).toInt() + 1
        if (force || first != firstSlotMillis || count != childCount) {
            firstSlotMillis = first
            val inflater = LayoutInflater.from(context)
            while (childCount > count) removeViewAt(childCount - 1)
            while (childCount < count) addView(ProgramguideItemTimeBinding.inflate(inflater, this, false).root)
            for (i in 0 until count) {
                val millis = first + i * SLOT_MILLIS
                (getChildAt(i) as TextView).apply {
                    // onLayout casts this tag to Long, so every child must carry one.
                    tag = millis
                    text = TIME_FORMAT.format(Instant.ofEpochMilli(millis).atZone(ProgramGuideFragment.DISPLAY_TIMEZONE))
                }
            }
            requestLayout()
        }
        scrollTo(manager.scrollPx, 0)
    }

    private fun slotWidth(): Int = manager?.let { (it.pxPerMs * SLOT_MILLIS).toInt() } ?: 0

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        manager?.viewportWidth = w
        // Posted so the rebuild runs after the current layout pass, with the new width already in
        // place.
        post { update(true) }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)
        for (i in 0 until childCount) {
            getChildAt(i).measure(
                MeasureSpec.makeMeasureSpec(slotWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
            )
        }
        setMeasuredDimension(width, height)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val manager = manager ?: return
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            val left = manager.xOf(child.tag as Long)
            child.layout(left, 0, left + slotWidth(), b - t)
        }
    }
}
