/*
 * Immutable record of a day number, that day's midnight and the EPG window bounds.
 */
package com.lorritia.data.cache

import org.threeten.bp.ZonedDateTime

data class DayCache(
    val day: Int,
    val today: ZonedDateTime,
    val startOfEpg: ZonedDateTime,
    val endOfEpg: ZonedDateTime
)
