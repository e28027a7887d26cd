/*
 * Room database over Channel rows that hands out one lazily built, shared instance through invoke.
 */
package com.lorritia.guide.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.lorritia.guide.data.ChannelDao
import com.lorritia.guide.model.Channel

@Database(entities = [Channel::class], version = 1)
abstract class GuideDatabase : RoomDatabase() {

    abstract fun channelDao(): ChannelDao

    companion object {
        @Volatile
        private var instance: GuideDatabase? = null
        private val LOCK = Any()

        /**
         * The unlocked check skips locking once the instance is built, and the recheck inside the
         * lock stops two threads from each building a database.
         */
        operator fun invoke(context: Context) = instance ?: synchronized(LOCK) {
            instance ?: buildDatabase(context).also { instance = it }
        }

        /**
         * A schema version change with no migration drops and recreates the tables, which discards
         * stored channels.
         */
        private fun buildDatabase(context: Context) = Room.databaseBuilder(
            context,
            GuideDatabase::class.java, "program-guide.db"
        )
            .fallbackToDestructiveMigration()
            .build()
    }
}
