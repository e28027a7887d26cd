/*
 * Holds an asset's id, optional original title and optional map of titles by language key, filled
 * from serialized data and passed between Android components as a Parcelable. CREATOR must read in
 * the order writeToParcel writes: id, original title, a 0/1 map flag, then map size and key/value
 * pairs. getTitle picks a title through Localizer.
 */
package com.lorritia.model.epg

import android.os.Parcel
import android.os.Parcelable
import com.lorritia.utils.Localizer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Asset(
    val id: String,
    @SerialName("original_title") val originalTitle: String? = null,
    @SerialName("title") val localizedTitles: HashMap<String, String?>? = null,
): Parcelable {


    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<Asset> {
            override fun createFromParcel(parcel: Parcel): Asset {
                val id = parcel.readString()!!
                val originalTitle = parcel.readString()
                // Flag 0 restores a null map, kept apart from an empty map, which is written as
                // flag 1 and size 0.
                val localizedTitles = if (parcel.readInt() == 0) {
                    null
                } else {
                    val size = parcel.readInt()
                    val map = HashMap<String, String?>(size)
                    for (i in 0 until size) {
                        // Keys are non-null in the map type, so the assertion holds for maps
                        // written here; values may be null.
                        val key = parcel.readString()!!
                        val value = parcel.readString()
                        map[key] = value
                    }
                    map
                }

                return Asset(
                    id = id,
                    originalTitle = originalTitle,
                    localizedTitles = localizedTitles
                )
            }

            override fun newArray(size: Int): Array<Asset?> = arrayOfNulls(size)
        }
    }



    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(originalTitle)
        if (localizedTitles != null){
            dest.writeInt(1)
            dest.writeInt(localizedTitles.size)
            localizedTitles.forEach { (k,v)->
                dest.writeString(k)
                dest.writeString(v)
            }

        } else {
            dest.writeInt(0)
        }
    }
    /**
     * A null originalTitle becomes an empty-string fallback, so Localizer never gets a null
     * fallback.
     */
    fun getTitle(languageKey: String? = null) = Localizer.getTranslatedText(
        text = localizedTitles, languageKey = languageKey, fallbackText = originalTitle ?: ""
    )
}
