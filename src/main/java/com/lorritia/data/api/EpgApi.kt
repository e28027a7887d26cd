/*
 * Declares the Retrofit call that fetches one timeframe of guide entries for a day.
 */
package com.lorritia.data.api

import com.lorritia.data.api.response.EpgResponse
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path

interface EpgApi {
    /**
     * With encoded = true, timeframe goes into the path unescaped, while day is percent-encoded.
     */
    @GET("/epg/timeframes/{day}/{timeframe}/full.json")
    fun getEpgTimeframe(
            @Path("day") day: String,
            @Path(value = "timeframe", encoded = true) timeframe: String
    ): Call<EpgResponse>
}
