/*
 * Holds a time range as start and end millisecond values.
 */
package com.lorritia.guide.model

data class GuideTimespan(val startMillis: Long, val endMillis: Long)
