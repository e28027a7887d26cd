/*
 * Creates Retrofit service implementations for the data API at dataBaseUrl, using an OkHttp client
 * with a disk cache in the React context's cache directory. Each getDataApi call builds a new
 * OkHttp client, Cache and Retrofit instance. Responses pass through the network interceptor,
 * which forces a two-hour max-age. Bodies and enum parameters then go through the JSON and enum
 * converters.
 */
package com.lorritia.data.api

import com.facebook.react.bridge.ReactApplicationContext
import com.lorritia.data.api.serialization.EnumConverterFactory
import com.lorritia.data.api.serialization.JsonConverterFactory
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Retrofit

class ApiFactory(
        private val dataBaseUrl: String,
        private val context: ReactApplicationContext,
) {
    fun <T> getDataApi(service: Class<T>): T {
        return getRetrofitForDataApis().create(service)
    }

    private fun getRetrofitForDataApis(): Retrofit {
        val cacheDir = context.cacheDir
        // 5 * 1024 * 1024 = 5,242,880 bytes, which is small enough to compute as an Int before
        // widening.
        val cacheSize = (5 * 1024 * 1024).toLong()
        val myCache = Cache(cacheDir, cacheSize)
        val okHttpClient = OkHttpClient.Builder().addNetworkInterceptor(cacheInterceptor()).cache(myCache).build()
        return Retrofit.Builder()
                .baseUrl(dataBaseUrl)
                .client(okHttpClient)
                .addConverterFactory(JsonConverterFactory.create())
                .addConverterFactory(EnumConverterFactory())
                .build()
    }

    // Replaces the server's caching headers so responses are cached for two hours. As a network
    // interceptor it runs before the cache decides whether to store the response.
    private fun cacheInterceptor(): Interceptor {
        return Interceptor { chain ->
            val response: Response = chain.proceed(chain.request())
            val cacheControl = CacheControl.Builder()
                    .maxAge(2, TimeUnit.HOURS)
                    .build()
            // Both old headers are dropped before the new one is set, so no conflicting server
            // directive remains.
            return@Interceptor response.newBuilder()
                    .removeHeader("Pragma")
                    .removeHeader("Cache-Control")
                    .header("Cache-Control", cacheControl.toString())
                    .build()
        }
    }
}
