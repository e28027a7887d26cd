/*
 * Converts a zoned date-time to epoch milliseconds; the zone only affects which instant it
 * denotes.
 */
package com.lorritia.extensions

import org.threeten.bp.ZonedDateTime

fun ZonedDateTime.toEpochMilliseconds(): Long = toInstant().toEpochMilli()
