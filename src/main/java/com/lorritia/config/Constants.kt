/*
 * The -7 to 7 day offsets span 15 days inclusive, and TIMEFRAME_SIZE_MS is one hour (3,600,000
 * ms).
 */
package com.lorritia.config

object Constants {
    const val EPG_LENGTH_DAYS = 15
    const val EPG_BEGIN_OFFSET_DAYS = -7
    const val EPG_END_OFFSET_DAYS = 7

    const val TIMEFRAME_LOAD_BATCH_SIZE = 50
    const val TIMEFRAME_SIZE_MS = 1000L * 60 * 60
}
