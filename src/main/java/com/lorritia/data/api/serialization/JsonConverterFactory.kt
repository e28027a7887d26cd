/*
 * Gives Retrofit a converter factory that reads and writes JSON bodies with kotlinx.serialization.
 * Every factory it creates shares one lenient Json instance.
 */
package com.lorritia.data.api.serialization

import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import retrofit2.Converter
import retrofit2.converter.kotlinx.serialization.asConverterFactory

object JsonConverterFactory {
    // Keys the @Serializable models do not declare are skipped instead of failing the response.
    private val json = Json { ignoreUnknownKeys = true }

    fun create(): Converter.Factory = json.asConverterFactory("application/json".toMediaType())
}
