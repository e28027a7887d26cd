package com.lorritia.guide.entity

import android.text.Spanned

interface ProgramGuideChannel {
    fun getId(): String

    fun getImageUrl(): String

    /**
     * Name is optional styled text; callers must handle null.
     */
    fun getName(): Spanned?
}
