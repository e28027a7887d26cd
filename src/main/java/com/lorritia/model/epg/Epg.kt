/*
 * Holds one program airing, read from serialized data and passed between Android components as a
 * Parcelable, and turns it into a program guide schedule entry.
 */
package com.lorritia.model.epg

import android.os.Parcelable

import com.lorritia.data.api.serialization.ZonedDateTimeSerializer
import com.lorritia.guide.EpgFragment
import com.lorritia.guide.entity.ProgramGuideSchedule
import com.lorritia.model.channel.Channel

import kotlinx.parcelize.Parcelize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

import kotlin.random.Random

import org.threeten.bp.Instant
import org.threeten.bp.ZonedDateTime

/**
 * Missing fields default to the current moment, so an entry lacking both times spans zero length;
 * the second-based fields are not used by the conversion below.
 */
@Serializable
@Parcelize
data class Epg(
    val id: String = "",
    @SerialName("actual_start") @Serializable(with = ZonedDateTimeSerializer::class) val startTime: ZonedDateTime = ZonedDateTime.now(),
    @SerialName("actual_end") @Serializable(with = ZonedDateTimeSerializer::class) val endTime: ZonedDateTime = ZonedDateTime.now(),
    @SerialName("actual_start_sec") val startTimeSec: Long = Instant.now().epochSecond,
    @SerialName("actual_end_sec") val endTimeSec: Long = Instant.now().epochSecond,
    val asset: Asset? = null,
    val channel: Channel? = null
): Parcelable {
    /**
     * Throws if asset is null; the schedule id is random in 0 to 99999, so repeated calls differ.
     */
    fun toProgramGuideSchedule(): ProgramGuideSchedule<EpgFragment.SimpleProgram> {
        return ProgramGuideSchedule.createScheduleWithProgram(
                Random.nextLong(100000L), this.id, this.startTime.toInstant(), this.endTime.toInstant(),
                true, false,
                this.asset!!.getTitle(), EpgFragment.SimpleProgram(this.id)
        )
    }
}
