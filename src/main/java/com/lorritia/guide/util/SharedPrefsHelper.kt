/*
 * Saves any object to the given SharedPreferences as Gson JSON, using apply so the write doesn't
 * block the caller.
 */
package com.lorritia.guide.util

import android.content.SharedPreferences
import com.google.gson.Gson

class SharedPrefsHelper(private val sharedPreferences: SharedPreferences) {
    /**
     * Stores the value as JSON text under key.
     */
    fun setPreferences(key: String, value: Any) {
        sharedPreferences.edit().putString(key, Gson().toJson(value)).apply()
    }
}
