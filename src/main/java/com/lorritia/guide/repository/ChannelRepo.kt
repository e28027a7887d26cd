/*
 * Passes channel reads straight to the DAO, returning its LiveData list of all channels.
 */
package com.lorritia.guide.repository

import androidx.lifecycle.LiveData
import com.lorritia.guide.data.ChannelDao
import com.lorritia.guide.model.Channel

class ChannelRepo(private val channelDao: ChannelDao) {
    fun getAllChannels(): LiveData<List<Channel>> = channelDao.getChannelsLive()
}
