/*
 * Gson model for a channel list; each item converts one-to-one into the Channel entity.
 */
package com.lorritia.guide.model

/**
 * The JS channel array as Gson reads it.
 */
class ChannelGson : ArrayList<ChannelGson.ChannelGsonItem>() {
    data class ChannelGsonItem(
        val id: String,
        val name: String?,
        val imageUrl: String?
    ) {
        fun toChannel() = Channel(id, name, imageUrl)
    }
}
