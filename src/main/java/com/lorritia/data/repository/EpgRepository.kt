/*
 * Fetches EPG data from a remote API in sub-day timeframes and merges the results into an
 * in-memory EpgCache. loadEpg turns a requested range into timeframes clamped to a window around
 * today held in dayCache and ordered outward from an initial time, then fetches them in batches on
 * thread pools, each batch finishing before the next begins. Each fetched timeframe is grouped by
 * channel id and written into the cache under this object's lock, since a batch's threads finish
 * concurrently. A timeframe that fails is dropped without retry.
 */
package com.lorritia.data.repository

import android.util.Log
import com.facebook.react.bridge.ReactApplicationContext
import com.google.common.base.Strings
import com.lorritia.config.Constants.EPG_BEGIN_OFFSET_DAYS
import com.lorritia.config.Constants.TIMEFRAME_LOAD_BATCH_SIZE
import com.lorritia.config.Constants.TIMEFRAME_SIZE_MS
import com.lorritia.data.api.ApiFactory
import com.lorritia.data.api.EpgApi
import com.lorritia.data.cache.DayCache
import com.lorritia.data.cache.EpgCache
import com.lorritia.extensions.toEpochMilliseconds
import com.lorritia.model.epg.Epg
import com.lorritia.model.epg.Timeframe
import com.lorritia.utils.timestampMillisecondsToZonedDateTime
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.inject.Singleton
import kotlin.math.ceil
import kotlin.math.floor
import org.threeten.bp.LocalTime
import org.threeten.bp.ZonedDateTime

@Singleton
class EpgRepository
constructor(dataBaseUrl: String, context: ReactApplicationContext) {
    companion object {
        private val TAG: String = EpgRepository::class.java.getName()

    }

    private val epgApi = ApiFactory(dataBaseUrl, context).getDataApi(EpgApi::class.java)
    // Replaced by updateDayCache when the stored day no longer matches the current day of month.
    var dayCache: DayCache? = null
    var epgCache: EpgCache = EpgCache()

    fun loadEpg(
        from: Long,
        to: Long,
        initial: Long
    ) {
        loadEpgTimeframes(
            calculateSubDayTimeframesToLoad(
                from,
                to,
                initial,
                TIMEFRAME_SIZE_MS
            ),
            TIMEFRAME_LOAD_BATCH_SIZE
        )
    }

    private fun loadEpgTimeframes(timeframesToLoad: List<Timeframe>, parallelApiCalls: Int) {
        val maxIndex = when {
            parallelApiCalls > 0 -> ceil(timeframesToLoad.size.toDouble() / parallelApiCalls.toDouble()).toInt()
            else -> timeframesToLoad.size - 1
        };
        for (i in 0..maxIndex) {
            val tasks = timeframesToLoad.slice(
                IntRange(
                    i * parallelApiCalls,
                    kotlin.math.min(timeframesToLoad.size - 1, i * parallelApiCalls + parallelApiCalls)
                )
            ).map { tf: Timeframe ->
                Callable { this.getEpgTimeframe(tf) }
            };

            // invokeAll blocks until every task of this batch has finished, so batches run one
            // after another; a new cached pool is made per batch and shut down in finally so its
            // threads are released even if invokeAll throws.
            val executorService: ExecutorService = Executors.newCachedThreadPool()

            try {
                executorService.invokeAll(tasks)
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                executorService.shutdown()
            }
        }
    }

    private fun getEpgTimeframe(tf: Timeframe): MutableMap<String, MutableList<Epg>> {
        var result: MutableMap<String, MutableList<Epg>> = mutableMapOf()
        try {
            Log.v(TAG, "Load epg timeframe ${tf.dayStr} ${tf.timeframeStr}")

            // Blocking call on the pool thread; the timeframe string contains ':' and '+' and is
            // percent-encoded before being passed.
            val response = epgApi.getEpgTimeframe(
                tf.dayStr,
                URLEncoder.encode(tf.timeframeStr, StandardCharsets.UTF_8.toString())
            ).execute()
            val epgResponse = response.body()
            val entriesByChannel: MutableMap<String, MutableList<Epg>> = mutableMapOf()
            // A null body leaves the map empty, which is still handed to the cache; an entry whose
            // channel is null throws here and the catch drops the whole timeframe.
            epgResponse?.epgEntries?.forEach { entry: Epg ->
                val channelId = entry.channel!!.id
                if (!entriesByChannel.containsKey(channelId)) {
                    entriesByChannel[channelId] = mutableListOf()
                }
                entriesByChannel[channelId]?.add(entry)
            }
            result = entriesByChannel
            insertOrUpdateEpgEntries(result)
        } catch (e: Exception) {
            // a failed timeframe is skipped
        }
        // An empty map when the request or the grouping failed.
        return result
    }

    // *** Epg cache section ***
    @Synchronized
    private fun insertOrUpdateEpgEntries(epgEntriesByChannel: MutableMap<String, MutableList<Epg>>) {
        // Synchronized on the repository so that concurrent batch threads merge into the cache one
        // at a time.
        epgCache.insertOrUpdateEpgEntries(epgEntriesByChannel)
    }

    private fun calculateSubDayTimeframesToLoad(
        inputStartDateMs: Long, // in ms
        inputEndDateMs: Long, // in ms
        inputInitialStartDateMs: Long, // in ms
        subDayTimeframeMs: Long // time frame to load in ms
    ): List<Timeframe> {
        val requestTimeframes: MutableList<Timeframe> = mutableListOf<Timeframe>()
        val dayCache = updateDayCache()
        val availableStartDate = dayCache.startOfEpg
        val availableEndDate = dayCache.endOfEpg

        // All three inputs are floored to a timeframe boundary first, so every produced timeframe
        // starts on a boundary.
        val startDate = roundDateToTimeframe(inputStartDateMs, subDayTimeframeMs)
        val initialStartDate = roundDateToTimeframe(inputInitialStartDateMs, subDayTimeframeMs)
        val endDate = roundDateToTimeframe(inputEndDateMs, subDayTimeframeMs)

        // Clamps the rounded start and end into the dayCache window; the next lines keep end not
        // before start and pull the initial date inside that range.
        var adjustedStartDate = if (startDate.isBefore(availableStartDate)) availableStartDate else startDate
        var adjustedEndDate = if (endDate.isAfter(availableEndDate)) availableEndDate else endDate

        // Ensure that end date is not before start date
        adjustedEndDate = if (adjustedEndDate.isBefore(adjustedStartDate)) adjustedStartDate else adjustedEndDate

        // Ensure start date <= initial start date <= end date
        var initialDate = if (initialStartDate.isBefore(adjustedStartDate)) ZonedDateTime.from(adjustedStartDate) else initialStartDate
        initialDate = if (initialDate.isAfter(adjustedEndDate)) ZonedDateTime.from(adjustedEndDate) else initialDate

        var nextTimeframeDate = initialDate
        var prevTimeframeDate = initialDate

        // alternate between the next later and the next earlier timeframe
        var forward = true
        // Emits the initial timeframe, then one step earlier, one later, two earlier, two later
        // and so on, stopping only once the next forward date is past the end and the next
        // backward date is before the start, so timeframes nearest the initial time are requested
        // first.
        do {
            val timeframeDate =
                if (forward) nextTimeframeDate else prevTimeframeDate
            val year = timeframeDate.year
            // Month, day, hour and minute are zero-padded to two digits, giving strings of the
            // form yyyy-MM-dd and yyyy-MM-ddTHH:mm:00+00:00.
            val month = Strings.padStart(timeframeDate.monthValue.toString(), 2, '0')
            val day = Strings.padStart(timeframeDate.dayOfMonth.toString(), 2, '0')
            val hour = Strings.padStart(timeframeDate.hour.toString(), 2, '0')
            val minute = Strings.padStart(timeframeDate.minute.toString(), 2, '0')

            val timeframeDateStr = "$year-$month-$day"
            val nowTimeframeStr =
                "${timeframeDateStr}T$hour:$minute:00+00:00"

            requestTimeframes.add(
                Timeframe(
                    timeframeDate,
                    timeframeDateStr,
                    nowTimeframeStr
                )
            )

            // Flipping before stepping means only the side that will be emitted in the next
            // iteration is advanced.
            forward = !forward
            if (forward) {
                nextTimeframeDate = incrementByTimeframe(nextTimeframeDate.toEpochMilliseconds(), subDayTimeframeMs)
            } else {
                prevTimeframeDate = incrementByTimeframe(prevTimeframeDate.toEpochMilliseconds(), -subDayTimeframeMs)
            }
        } while (!(nextTimeframeDate.isAfter(adjustedEndDate) && prevTimeframeDate.isBefore(adjustedStartDate)))

        return requestTimeframes
    }

    // Rebuilds the window when nothing is cached or the current day of month differs from the
    // stored day; the window runs from local midnight today plus EPG_BEGIN_OFFSET_DAYS up to
    // midnight eight days ahead, in the system default zone.
    private fun updateDayCache(): DayCache {

        var updateDayCache = true
        var dayOfMonth = 0
        if (this.dayCache != null) {
            dayOfMonth = ZonedDateTime.now().dayOfMonth
            if (dayOfMonth == this.dayCache!!.day) {
                updateDayCache = false
            }
        }

        if (updateDayCache) {
            val today = ZonedDateTime.now().with(LocalTime.MIN)
            val startOfEpg = today.plusDays(EPG_BEGIN_OFFSET_DAYS.toLong())
            val endOfEpg = today.plusDays(8)
            this.dayCache = DayCache(
                dayOfMonth,
                today,
                startOfEpg,
                endOfEpg
            )
        }
        return this.dayCache!!
    }

    // Floors to a multiple of periodMs since the epoch, e.g. period 3,600,000 and time 5,400,000
    // give 3,600,000; floor also rounds negative times downwards.
    private fun roundDateToTimeframe(timeMs: Long, periodMs: Long) =
        timestampMillisecondsToZonedDateTime((floor(timeMs.toDouble() / periodMs) * periodMs).toLong())

    // A negative periodMs steps backwards, as used for the earlier timeframes.
    private fun incrementByTimeframe(timeMs: Long, periodMs: Long) =
        timestampMillisecondsToZonedDateTime(timeMs + periodMs)

}
