/*
 * Describes a guide channel by its string id, an optional image URL and an optional styled name.
 */
package com.lorritia.guide.entity

import android.text.Spanned

interface ProgramGuideChannel {
    val id: String

    val imageUrl: String?

    val name: Spanned?
}
