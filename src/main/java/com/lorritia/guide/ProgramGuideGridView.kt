/*
 * Lays out channel rows vertically in a RecyclerView and takes over horizontal gestures itself.
 * trackDrag classifies each touch: once a move crosses the slop and is mostly sideways, the
 * gesture is intercepted and turned into manager.scrollBy calls. A fast enough release starts an
 * OverScroller fling that is fed to the manager frame by frame. The manager notifies the fragment,
 * which calls scrollRowsTo on the attached rows. setup must run before any row is bound, because
 * the adapter reads its channels and schedules from the manager.
 */
package com.lorritia.guide

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.OverScroller
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.lorritia.R
import com.lorritia.databinding.ProgramguideItemChannelBinding
import com.lorritia.databinding.ProgramguideItemRowBinding
import kotlin.math.abs

/**
 * The guide's rows, one per channel: its logo and name, then its programmes. Vertical drags scroll
 * the rows; horizontal drags and flings scroll every row and the timeline through the manager.
 */
class ProgramGuideGridView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : RecyclerView(context, attrs) {

    private var manager: ProgramGuideManager<*>? = null
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    /**
     * Only computes fling positions; they go to the manager, never to this view's own scroll.
     */
    private val scroller = OverScroller(context)
    private var velocityTracker: VelocityTracker? = null
    private var downX = 0f
    private var downY = 0f
    private var lastX = 0f
    /**
     * Becomes true once a move passes the slop horizontally. From then until release or cancel,
     * onTouchEvent handles the gesture instead of RecyclerView.
     */
    private var draggingHorizontally = false

    /**
     * Each animation frame forwards the scroller's position to the manager, which clamps it and
     * notifies listeners. When the fling ends, settle reports the resting time once.
     */
    private val flingStep = object : Runnable {
        override fun run() {
            val manager = manager ?: return
            if (scroller.computeScrollOffset()) {
                manager.scrollToPx(scroller.currX)
                postOnAnimation(this)
            } else {
                manager.settle()
            }
        }
    }

    init {
        layoutManager = LinearLayoutManager(context)
        // Rows are redrawn through notifyItemChanged and notifyDataSetChanged; with no animator,
        // those redraws happen in place.
        itemAnimator = null
    }

    fun setup(manager: ProgramGuideManager<*>) {
        this.manager = manager
        adapter = RowAdapter(manager)
    }

    /**
     * Covers only the children currently attached, which is why rows bound later align themselves.
     */
    private fun rows(): List<RowHolder> = (0 until childCount).map { getChildViewHolder(getChildAt(it)) as RowHolder }

    fun scrollRowsTo(x: Int) = rows().forEach { it.row.row.scrollTo(x, 0) }

    fun updateProgress(showProgress: Boolean, nowMillis: Long) =
        rows().forEach { it.row.row.updateProgress(showProgress, nowMillis) }

    private fun startsHorizontalDrag(e: MotionEvent): Boolean {
        val dx = abs(e.x - downX)
        // Example with a slop of 16: dx 20 and dy 5 starts a horizontal drag, while dx 20 and dy
        // 25 stays with RecyclerView's vertical scroll.
        return e.actionMasked == MotionEvent.ACTION_MOVE && dx > touchSlop && dx > abs(e.y - downY)
    }

    private fun onDown(e: MotionEvent) {
        downX = e.x
        downY = e.y
        lastX = e.x
        draggingHorizontally = false
        // A new touch stops a running fling, both the scroller and its queued frame, so the finger
        // takes over at once.
        scroller.forceFinished(true)
        removeCallbacks(flingStep)
        velocityTracker?.recycle()
        velocityTracker = VelocityTracker.obtain()
    }

    /** Records the event for the drag and the fling; true when it starts a horizontal drag. */
    private fun trackDrag(e: MotionEvent): Boolean {
        // Intercept and onTouchEvent can both see the same down event; running onDown twice only
        // resets the same values.
        if (e.actionMasked == MotionEvent.ACTION_DOWN) onDown(e)
        velocityTracker?.addMovement(e)
        if (draggingHorizontally || !startsHorizontalDrag(e)) return false
        draggingHorizontally = true
        // Stops any vertical scroll in progress, so a gesture moves in only one direction.
        stopScroll()
        return true
    }

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean = trackDrag(e) || super.onInterceptTouchEvent(e)

    override fun onTouchEvent(e: MotionEvent): Boolean {
        trackDrag(e)
        val manager = manager
        // Until the drag turns horizontal, events go to RecyclerView's vertical scrolling.
        if (!draggingHorizontally || manager == null) return super.onTouchEvent(e)
        when (e.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                // A finger moving left gives a positive dx, which scrolls forward in time. lastX
                // moves by whole pixels only, so fractions carry over: from 100.0 to 97.4 gives dx
                // 2 and lastX 98.0.
                val dx = (lastX - e.x).toInt()
                if (dx != 0) {
                    manager.scrollBy(dx)
                    lastX -= dx
                }
            }
            MotionEvent.ACTION_UP -> {
                val tracker = velocityTracker
                tracker?.computeCurrentVelocity(1000)
                // The tracker reports pixels per second. The sign is flipped because a leftward
                // finger scrolls toward larger positions.
                val velocity = -(tracker?.xVelocity ?: 0f).toInt()
                draggingHorizontally = false
                if (abs(velocity) > ViewConfiguration.get(context).scaledMinimumFlingVelocity) {
                    // Bounded by 0 and maxScrollPx, so a fling stops at the ends of the window.
                    scroller.fling(manager.scrollPx, 0, velocity, 0, 0, manager.maxScrollPx(), 0, 0)
                    postOnAnimation(flingStep)
                } else {
                    manager.settle()
                }
            }
            MotionEvent.ACTION_CANCEL -> {
                draggingHorizontally = false
                manager.settle()
            }
        }
        // Every event of a horizontal drag is consumed here.
        return true
    }

    private class RowHolder(val row: ProgramguideItemRowBinding, val channel: ProgramguideItemChannelBinding) :
        ViewHolder(row.root)

    private class RowAdapter(private val manager: ProgramGuideManager<*>) : Adapter<RowHolder>() {
        override fun getItemCount(): Int = manager.channels.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowHolder {
            val inflater = LayoutInflater.from(parent.context)
            val row = ProgramguideItemRowBinding.inflate(inflater, parent, false)
            // The channel header is inflated into the row's root, so each holder holds both the
            // header and the programme row.
            return RowHolder(row, ProgramguideItemChannelBinding.inflate(inflater, row.root, true))
        }

        override fun onBindViewHolder(holder: RowHolder, position: Int) {
            val channel = manager.channels[position]
            holder.channel.programguideChannelName.text = channel.name
            Glide.with(holder.channel.programguideChannelLogo)
                .load(channel.imageUrl)
                .error(R.drawable.programguide_icon_placeholder)
                .into(holder.channel.programguideChannelLogo)
            // Each bind rebuilds the row's items from the manager's current list for that channel.
            holder.row.row.bind(manager, manager.schedulesOf(channel.id))
        }
    }
}
