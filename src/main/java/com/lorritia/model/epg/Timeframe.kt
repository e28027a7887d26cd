/*
 * Pairs a date with its display day and timeframe strings.
 */
package com.lorritia.model.epg

import org.threeten.bp.ZonedDateTime

data class Timeframe(val date: ZonedDateTime, val dayStr: String, val timeframeStr: String)
