/*
 * Room entity for the channels table. It converts to the guide's SimpleChannel, keeping a null
 * name as null.
 */
package com.lorritia.guide.model

import android.text.SpannedString
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.lorritia.guide.EpgFragment

@Entity(tableName = "channels")
data class Channel(
    @PrimaryKey val id: String,
    val name: String?,
    val imageUrl: String?
) {
    fun toSimpleChannel() = EpgFragment.SimpleChannel(id, name?.let { SpannedString(it) }, imageUrl)
}
