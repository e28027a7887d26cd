/*
 * Immutable description of one guide slot: selection and updates create copies instead of changing
 * it. The companion builds a slot from Instants.
 */
package com.lorritia.guide.entity

import org.threeten.bp.Instant

/**
 * One programme in a channel's row, from startsAtMillis to endsAtMillis (epoch millis). epgId is
 * the EPG entry it shows; program is the caller's own object.
 */
data class ProgramGuideSchedule<T>(
    val id: Long,
    val epgId: String,
    val startsAtMillis: Long,
    val endsAtMillis: Long,
    val isClickable: Boolean,
    val isSelected: Boolean,
    val displayTitle: String?,
    val program: T?
) {
    /**
     * Half-open: the start counts and the end does not. A programme from 10:00 to 11:00 is not
     * airing at 11:00, so two back-to-back programmes are never both airing.
     */
    fun isAiring(nowMillis: Long): Boolean = nowMillis in startsAtMillis until endsAtMillis

    companion object {
        /**
         * Converts the Instants to epoch milliseconds. Here program is non-null, unlike in the
         * constructor.
         */
        fun <T> createScheduleWithProgram(
            id: Long,
            epgId: String,
            startsAt: Instant,
            endsAt: Instant,
            isClickable: Boolean,
            isSelected: Boolean,
            displayTitle: String?,
            program: T
        ): ProgramGuideSchedule<T> = ProgramGuideSchedule(
            id, epgId, startsAt.toEpochMilli(), endsAt.toEpochMilli(),
            isClickable, isSelected, displayTitle, program
        )
    }
}
