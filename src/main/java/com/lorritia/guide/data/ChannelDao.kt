/*
 * Room data-access interface for the channels table, covering bulk insert, reads, deletes and
 * updates of Channel rows.
 */
package com.lorritia.guide.data

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.lorritia.guide.model.Channel

@Dao
interface ChannelDao {
    @Query("SELECT * FROM channels")
    fun getChannels(): List<Channel>

    @Query("SELECT * FROM channels WHERE id = :id")
    fun getChannel(id: Long): Channel

    /**
     * Rows whose primary key already exists are skipped, so the stored row is kept.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertAll(channelList: List<Channel>)

    @Query("DELETE FROM channels")
    fun deleteAll()

    @Query("DELETE FROM channels WHERE id=:id")
    suspend fun deleteChannel(id: Int)

    /**
     * Room re-runs this query and emits a new list whenever the channels table changes.
     */
    @Query("SELECT * FROM channels")
    fun getChannelsLive(): LiveData<List<Channel>>

    @Update
    suspend fun updateChannel(channel: Channel)
}
