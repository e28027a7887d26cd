/*
 * Shows a program guide built from the app's channel list and its cached per-channel EPG map, and
 * reports scrolls and clicks to a host through EpgInterface. The fragment runs its own
 * LifecycleRegistry and registers LiveData observers in onResume, dropping them in onPause. The
 * first non-empty EPG map triggers a full build through requestingProgramGuideFor and setData.
 * Later maps go through updateDataAndRefresh and addData. Both paths convert each channel's
 * entries on an IO thread, wrap them in Start and End filler schedules and deliver on the main
 * thread. Every subscription is held in loads until onDestroy.
 */
package com.lorritia.guide

import android.os.Bundle
import android.text.Spanned
import android.util.Log
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.LiveData
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.lorritia.R
import com.lorritia.epg.EpgModule
import com.lorritia.extensions.debounce
import com.lorritia.guide.entity.ProgramGuideChannel
import com.lorritia.guide.entity.ProgramGuideSchedule
import com.lorritia.guide.model.Channel
import com.lorritia.guide.model.GuideTimespan
import com.lorritia.model.channel.ChannelEpg
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.threeten.bp.Instant
import org.threeten.bp.LocalDate
import org.threeten.bp.ZoneId
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.temporal.ChronoUnit
import java.util.concurrent.TimeUnit
import kotlin.random.Random

class EpgFragment : ProgramGuideFragment<EpgFragment.SimpleProgram>(), LifecycleOwner {
    companion object {
        private val TAG: String = EpgFragment::class.java.name
        private const val IS_MOCK = false
    }

    private lateinit var allChannels: LiveData<List<Channel>>
    private lateinit var channelEpgMap: LiveData<MutableMap<String, ChannelEpg>>
    /**
     * Holds the debounced LiveData created in initObservers so that removeObservers can detach
     * from that exact instance, since each resume builds a new one.
     */
    private var channelEpgMapListener: LiveData<MutableMap<String, ChannelEpg>>? = null
    private val loads = CompositeDisposable()
    private var displayShowProgress: Boolean = false
    private lateinit var lifecycleRegistry: LifecycleRegistry
    /**
     * The schedule clicked last; on the next click a copy with isSelected false is pushed through
     * updateProgram.
     */
    private var lastSelectedProgram: ProgramGuideSchedule<SimpleProgram>? = null
    /**
     * Must be set through setInterfaceListener before any scroll or click callback fires, because
     * reading an unset lateinit property throws.
     */
    private lateinit var mListener: EpgInterface
    /**
     * Stays true until the first non-empty EPG map arrives, and chooses between a full rebuild and
     * an incremental add.
     */
    private var isFirstDataBatch: Boolean = true

    override fun getDISPLAY_SHOW_PROGRESS(): Boolean {
        return displayShowProgress
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        allChannels = EpgModule.instance.channelRepo.getAllChannels()
        channelEpgMap = (EpgModule.instance.epgRepository.epgCache.channelEpgMapLive)
        // Observers attach to this registry, so getLifecycle must return it and each lifecycle
        // callback must move its state.
        lifecycleRegistry = LifecycleRegistry(this)
        lifecycleRegistry.markState(Lifecycle.State.CREATED)
    }

    override fun onStart() {
        super.onStart()
        lifecycleRegistry.markState(Lifecycle.State.STARTED)
    }

    override fun onStop() {
        super.onStop()
        lifecycleRegistry.markState(Lifecycle.State.CREATED)
    }

    override fun onDestroy() {
        // clear disposes every pending load, so no result reaches setData or addData after
        // destruction.
        loads.clear()
        lifecycleRegistry.markState(Lifecycle.State.DESTROYED)
        super.onDestroy()
    }

    override fun getLifecycle(): Lifecycle {
        return lifecycleRegistry
    }

    override fun onResume() {
        super.onResume()
        initObservers()
    }

    override fun onPause() {
        super.onPause()
        removeObservers()
    }

    /**
     * Pairs with initObservers: without this, every resume would add another observer on
     * allChannels and on a fresh debounced map.
     */
    private fun removeObservers() {
        allChannels.removeObservers(this)
        channelEpgMapListener?.removeObservers(this)
    }

    private fun initObservers() {
        allChannels.observe(this, {
            requestRefresh()
        })
        // Observes a debounced view of the cache map, built with 500 and a main-dispatcher scope,
        // instead of the map itself.
        val listener = channelEpgMap.debounce(500, CoroutineScope(Dispatchers.Main))
        channelEpgMapListener = listener
        listener.observe(this, {
            Log.i(TAG, "Channel EPG Map updated")
            // Empty maps are ignored, so neither the first-batch flag nor the guide changes until
            // some EPG data exists.
            if (it.isNotEmpty()) {
                //Load some data
                if (isFirstDataBatch) {
                    requestRefresh()
                    isFirstDataBatch = false
                } else {
                    updateDataAndRefresh(getCurrentDate(), it)
                }
            }
        })
    }

    fun setInterfaceListener(listener: EpgInterface) {
        mListener = listener
    }

    override fun requestRefresh() {
        requestingProgramGuideFor(getCurrentDate())
    }

    override fun onScrollDateTimeChange(scrollPositionMilis: Long) {
        mListener.onScrollDateChanged(scrollPositionMilis)
    }

    /**
     * The user clicked on a program in the program guide.
     */
    override fun onScheduleClicked(programGuideSchedule: ProgramGuideSchedule<SimpleProgram>) {
        // Deselects the previous pick before handling the new one, so at most one schedule is
        // marked through this path.
        var programGuideScheduleCopy = lastSelectedProgram
        if (programGuideScheduleCopy != null) {
            programGuideScheduleCopy = programGuideScheduleCopy.copy(isSelected = false)
            updateProgram(programGuideScheduleCopy)
        }
        // Reading program can throw; any failure is logged and treated like a missing program,
        // leaving lastSelectedProgram unchanged.
        val simpleProgram: SimpleProgram? = try {
            programGuideSchedule.program
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        if (null == simpleProgram) {
            Log.w(TAG, "Unable to open schedule: $programGuideSchedule")
            return
        }
        lastSelectedProgram = programGuideSchedule
        mListener.onEpgProgramSelected(simpleProgram.id)
    }

    override fun onScheduleSelected(programGuideSchedule: ProgramGuideSchedule<SimpleProgram>?) {
        // A null schedule sets the title to null; if the fragment has no view, nothing is set and
        // the method returns at the image lookup.
        this.view?.findViewById<TextView>(R.id.programguide_detail_title)?.text =
            programGuideSchedule?.displayTitle
        val programguideDetailImage =
            this.view?.findViewById<ImageView>(R.id.programguide_detail_image)
                ?: return
        if (programGuideSchedule != null) {
            // The query value is the title's hash, so equal titles request the same address and
            // the ALL disk cache can serve it again.
            Glide.with(programguideDetailImage)
                // New Random Image every time
                .load(
                    "https://picsum.photos/462/240?random=${
                        programGuideSchedule.displayTitle.hashCode()
                    }"
                )
                .centerCrop()
                .error(R.drawable.programguide_icon_placeholder)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(programguideDetailImage)
        } else {
            // Clearing cancels any pending load and empties the view when the selection goes away.
            Glide.with(programguideDetailImage).clear(programguideDetailImage)
        }
    }

    override fun requestingProgramGuideFor(localDate: LocalDate) {
        // Loading is set at once; Content or Error follows only after the IO work reports back on
        // the main thread.
        setState(State.Loading)
        // For a day D this is D minus 7 days at 02:00 in DISPLAY_TIMEZONE, and endTime below is D
        // plus 7 days at 21:00; createProgramsList recomputes these same two instants for its
        // fillers.
        val startTime = localDate.atStartOfDay().minusDays(7)
            .withHour(2)
            .truncatedTo(ChronoUnit.HOURS)
            .atZone(DISPLAY_TIMEZONE)

        val epgStartTime = localDate.atStartOfDay().minusDays(7)
            .withHour(8)
            .truncatedTo(ChronoUnit.HOURS)
            .atZone(DISPLAY_TIMEZONE)

        val endTime = localDate.atStartOfDay().plusDays(7)
            .withHour(21)
            .truncatedTo(ChronoUnit.HOURS)
            .atZone(DISPLAY_TIMEZONE)

        val epgEndTime = localDate.atStartOfDay().plusDays(14)
            .withHour(4)
            .truncatedTo(ChronoUnit.HOURS)
            .atZone(DISPLAY_TIMEZONE)

        val minDuration = TimeUnit.MINUTES.toSeconds(5)  // 5 minutes
        val maxDuration = TimeUnit.MINUTES.toSeconds(2 * 60) // 2 hours
        // Using RxJava to create some example program guide data
        Single.fromCallable {
            // Create some example program guide data

            val myChannels: List<SimpleChannel> = allChannels.value
                ?.map { channel -> channel.toSimpleChannel() }
                ?.toList()
                ?: emptyList()

            val programIds = listOf<String>(
                "Sport Passion",
                "Sherlock Holmes",
                "Kitchen Talk",
                "Overhaulin",
                "World Cup",
                "Game of Thrones",
                "Euro 2020",
                "The Autobahn A2",
                "News und Meteo",
                "Découverte",
                "Deadliest Catch",
                "Our Planet",
                "Friends",
                "Sweet Tooth"
            )

            val allSchedules = mutableMapOf<String, List<ProgramGuideSchedule<SimpleProgram>>>()

            // allChannels.value is read on the IO thread; if it is still null the list is empty,
            // no schedules are built and the result ends in the Error state.
            for (channel in myChannels) {
                // Reads the repository cache directly rather than the debounced map; a channel
                // with no entry starts from an empty list.
                var programsList = EpgModule.instance.epgRepository.epgCache
                    .channelEpgMap.get(channel.id)
                    ?.entries?.map {
                        it.toProgramGuideSchedule()
                    }?.toMutableList() ?: mutableListOf<ProgramGuideSchedule<SimpleProgram>>()
                // From here each list holds at least the two fillers, so a channel without data
                // still shows Start and End.
                programsList = createProgramsList(programsList, localDate)
                try {
                    // Indices 1 and size-2 skip the Start and End fillers added by
                    // createProgramsList. Every channel writes the same key, so the last channel
                    // in myChannels wins. Any failure leaves the previous value in place, and so
                    // does a list holding only the two fillers.
                    check(programsList.size > 2)
                    EpgModule.instance.mSharedPrefs.setPreferences(
                        "guide_timespan",
                        GuideTimespan(
                            programsList[1].startsAtMillis,
                            programsList[programsList.size - 2].endsAtMillis
                        )
                    )
                } catch (e: Exception) {
                    // Do nothing
                }
                // Keys are channel ids, so one schedule list per channel reaches setData.
                allSchedules[channel.id] = programsList
            }
            Pair(myChannels, allSchedules)
        }
            .delay(0, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ dataPair: Pair<List<SimpleChannel>, MutableMap<String, List<ProgramGuideSchedule<SimpleProgram>>>> ->
                setData(dataPair.first, dataPair.second, localDate)
                // Make sure you tell the fragment we're done loading data:
                if (dataPair.first.isNotEmpty() && dataPair.second.isNotEmpty()) {
                    // Since allSchedules gets one key per channel, both conditions hold or fail
                    // together, and an empty channel list leads to the Error branch.
                    setState(State.Content)
                } else {
                    setState(State.Error("No channels loaded."))
                }
            }, {
                Log.e(TAG, "Unable to load example data!", it)
            }).let { loads.add(it) }
    }

    /**
     * Rebuilds schedules for every channel from the given map instead of the cache and hands them
     * to addData rather than setData; guide_timespan is written only inside createProgramsList.
     */
    private fun updateDataAndRefresh(
        localDate: LocalDate,
        eventsMap: MutableMap<String, ChannelEpg>
    ) {
        // Create some example program guide data
        Single.fromCallable {
            val allSchedules = mutableMapOf<String, List<ProgramGuideSchedule<SimpleProgram>>>()

            val myChannels: List<SimpleChannel> = allChannels.value
                ?.map { channel -> channel.toSimpleChannel() }
                ?.toList()
                ?: emptyList()

            for (channel in myChannels) {
                // A channel missing from eventsMap gets only the two fillers.
                var programsList = eventsMap[channel.id]
                    ?.entries?.map {
                        it.toProgramGuideSchedule()
                    }?.toMutableList() ?: mutableListOf<ProgramGuideSchedule<SimpleProgram>>()
                programsList = createProgramsList(programsList, localDate)
                allSchedules[channel.id] = programsList
            }
            allSchedules
        }
            .delay(0, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // addData failures are caught and logged here, so they never reach the Single's
                // error handler.
                try {
                    addData(
                        it, localDate
                    )
                } catch (e: Exception) {
                    Log.e(TAG, "Error adding new data", e)
                }
            }, {
                Log.e(TAG, "Unable to load example data!", it)
            }).let { loads.add(it) }
    }

    /**
     * Returns a new list: Start filler, then the given schedules in their given order, then End
     * filler; the input list is left as it is. Two programs give four entries.
     */
    private fun createProgramsList(
        programsList: MutableList<ProgramGuideSchedule<SimpleProgram>>,
        localDate: LocalDate
    ): MutableList<ProgramGuideSchedule<SimpleProgram>> {
        val startTime = localDate.atStartOfDay().minusDays(7)
            .withHour(2)
            .truncatedTo(ChronoUnit.HOURS)
            .atZone(DISPLAY_TIMEZONE)

        val endTime = localDate.atStartOfDay().plusDays(7)
            .withHour(21)
            .truncatedTo(ChronoUnit.HOURS)
            .atZone(DISPLAY_TIMEZONE)

        // An empty input makes programsList[0] throw, so guide_timespan keeps its earlier value;
        // otherwise it spans the first entry's start to the last entry's end, in list order
        // without sorting.
        try {
            EpgModule.instance.mSharedPrefs.setPreferences(
                "guide_timespan",
                GuideTimespan(
                    programsList[0].startsAtMillis,
                    programsList[programsList.size - 1].endsAtMillis
                )
            )
        } catch (e: Exception) {
            //Do nothing
        }
        val schedules = mutableListOf<ProgramGuideSchedule<SimpleProgram>>()
        // Start filler
        schedules.add(
            0,
            createSchedule("Start", startTime, startTime.plusMinutes(5))
        )
        schedules.addAll(programsList)
        // End filler
        schedules.add(
            schedules.size,
            createSchedule("End", endTime, endTime.plusMinutes(5))
        )
        return schedules
    }

    private fun createSchedule(
        scheduleName: String,
        startTime: ZonedDateTime,
        endTime: ZonedDateTime
    ): ProgramGuideSchedule<SimpleProgram> {
        // The random value, below 100000, serves as both the schedule id and, as a string, the
        // SimpleProgram id.
        val nextLong = Random.nextLong(100000)
        return ProgramGuideSchedule.createScheduleWithProgram(
            nextLong,
            "",
            startTime.toInstant(),
            endTime.toInstant(),
            true,
            false,
            scheduleName,
            SimpleProgram(nextLong.toString())
        )
    }


    /**
     * Picks a whole second by epoch seconds from min up to but excluding max, and returns it in
     * the system default zone rather than DISPLAY_TIMEZONE; Random.nextLong throws unless max is
     * after min.
     */
    private fun randomTimeBetween(min: ZonedDateTime, max: ZonedDateTime): ZonedDateTime {
        return ZonedDateTime.ofInstant(
            Instant.ofEpochSecond(
                Random.nextLong(
                    min.toEpochSecond(),
                    max.toEpochSecond()
                )
            ), ZoneId.systemDefault()
        )
    }

    data class SimpleChannel(
        override val id: String,
        override val name: Spanned?,
        override val imageUrl: String?
    ) : ProgramGuideChannel

    /**
     * Its id is what onScheduleClicked passes to onEpgProgramSelected; filler ids are random
     * numbers written as strings.
     */
    data class SimpleProgram(
        val id: String
    )

    fun setNowMinute(dateTimeMillis: Long) {
        /**
         * Only logs the instant; no state changes here.
         */
        Log.d(TAG, "setNowMinute: ${Instant.ofEpochMilli(dateTimeMillis)}")
    }

    fun setAvailableWidth(availableWidth: Long) {
        programGuideManager.setAvailableWidth(availableWidth)
    }

    /**
     * The value is epoch milliseconds and is forwarded unchanged to programGuideManager.jumpTo.
     */
    fun setSelectedDateTime(dateTimeMillis: Long) {
        Log.d(TAG, "setSelectedDateTime: ${Instant.ofEpochMilli(dateTimeMillis)}")
        programGuideManager.jumpTo(dateTimeMillis)
    }

    fun updateChannelsList() {
        println("[EpgFragment] setChannelList")
    }


    override fun isTopMenuVisible(): Boolean {
        return false
    }
    /**
     * Implemented by the host: it receives scroll positions in milliseconds from
     * onScrollDateTimeChange and the SimpleProgram id of a clicked schedule.
     */
    interface EpgInterface {
        fun onScrollDateChanged(dateTimeMillis: Long)
        fun onEpgProgramSelected(programId: String)
    }
}
