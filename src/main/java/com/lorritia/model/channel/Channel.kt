/*
 * Holds a channel id that can pass through kotlinx.serialization or an Android Parcel, where the
 * parcel form is only the id string.
 */
package com.lorritia.model.channel

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable

@Serializable
data class Channel(val id: String = "") : Parcelable {
    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Channel> {
            // readString()!! throws if the parcel holds a null string in place of an id.
            override fun createFromParcel(src: Parcel) = Channel(src.readString()!!)
            override fun newArray(size: Int) = arrayOfNulls<Channel>(size)
        }
    }
}
