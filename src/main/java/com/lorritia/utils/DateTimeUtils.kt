/*
 * Turns Unix epoch timestamps, in seconds or milliseconds, into ZonedDateTime values in the system
 * default time zone, using the ThreeTenBP backport.
 */
package com.lorritia.utils

import org.threeten.bp.Instant
import org.threeten.bp.ZoneId
import org.threeten.bp.ZonedDateTime

/**
 * One minute as an Int millisecond count: 1000 * 60 = 60000.
 */
const val MINUTE_IN_MS = 1000*60

fun timestampSecondsToZonedDateTime(seconds: Long): ZonedDateTime {
    return ZonedDateTime.ofInstant(
        Instant.ofEpochSecond(seconds),
        ZoneId.systemDefault())
}

fun timestampMillisecondsToZonedDateTime(millis: Long): ZonedDateTime {
    return ZonedDateTime.ofInstant(
        Instant.ofEpochMilli(millis),
        ZoneId.systemDefault())
}
