/*
 * Picks one string from a map of language code to text. It tries the given languageKey or else the
 * default locale's language, then the shared fallbackLanguage (German unless reassigned), and
 * finally fallbackText.
 */
package com.lorritia.utils

import java.util.HashMap
import java.util.Locale

object Localizer {
    var fallbackLanguage: String = Locale.GERMAN.language

    fun getTranslatedText(text: HashMap<String, String?>?, languageKey: String? = null, fallbackText: String = ""): String {
        if (text == null)
            return fallbackText

        val useLanguage = Locale.getDefault().language
        val useFallbackLanguage = fallbackLanguage
        val usedLanguage = languageKey ?: useLanguage

        var selectedText: String? = null

        if (text.containsKey(usedLanguage))
            selectedText = text[usedLanguage]

        // A key mapped to null counts as missing, so {"en": null, "de": "Hallo"} with "en" still
        // returns "Hallo".
        if (selectedText == null && text.containsKey(useFallbackLanguage))
            selectedText = text[useFallbackLanguage]

        return selectedText ?: fallbackText
    }
}
