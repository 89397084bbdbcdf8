/*
 * Carries one sticker record and lets it pass through a Parcel. writeToParcel writes the nine
 * fields in declaration order, and CREATOR.createFromParcel reads them back in that same order, so
 * any added or moved field must change in both.
 */
package com.dravevex.stickers.api.database.entity

import android.os.Parcel
import android.os.Parcelable

data class StickerApi(
    var uid: String,
    var packUid: String,
    var fileURL: String,
    var animatedFileURL: String?,
    var categories: List<String>?,
    var aiScore: Float,
    var packOrder: Int,
    var active: Boolean,
    var updatedAt: Long
) : Parcelable {

    /**
     * Fills every field with an empty or zero value, leaving the animated URL null and the
     * category list empty.
     */
    constructor(): this("", "", "", null, emptyList(), 0f, 0, false, 0)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(uid)
        parcel.writeString(packUid)
        parcel.writeString(fileURL)
        parcel.writeString(animatedFileURL)
        parcel.writeStringList(categories)
        parcel.writeFloat(aiScore)
        parcel.writeInt(packOrder)
        // active is stored as an int, 1 or 0, and the reader treats any nonzero value as true.
        parcel.writeInt(if(active) 1 else 0)
        parcel.writeLong(updatedAt)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR: Parcelable.Creator<StickerApi> {
        override fun createFromParcel(parcel: Parcel): StickerApi {
            // The first three strings are asserted non-null, so a parcel holding null in any of
            // them throws here.
            return StickerApi(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString(),
                parcel.createStringArrayList(),
                parcel.readFloat(),
                parcel.readInt(),
                parcel.readInt() != 0,
                parcel.readLong()
            )
        }

        override fun newArray(size: Int): Array<StickerApi?> {
            return arrayOfNulls(size)
        }
    }
}
