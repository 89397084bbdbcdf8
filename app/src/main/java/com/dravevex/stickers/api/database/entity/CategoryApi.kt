/*
 * Holds one sticker category (its id, name, color, cover URL, priority, active flag and created
 * and updated times) and lets it be packed into an Android Parcel and rebuilt from one. For Gson,
 * the JSON key "uid" fills categoryId. writeToParcel and CREATOR.createFromParcel must handle the
 * fields in the same order.
 */
package com.dravevex.stickers.api.database.entity

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class CategoryApi(
    @SerializedName("uid")
    var categoryId: String,
    var name: String,
    var color: String,
    var coverFileUrl: String,
    var priority: Int,
    var active: Boolean,
    var createdAt: Long,
    var updatedAt: Long
) : Parcelable {

    /**
     * The no-argument constructor gives empty strings, priority 0, inactive and zero for both
     * times.
     */
    constructor() : this("", "", "", "", 0, false, 0,0)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(categoryId)
        parcel.writeString(name)
        parcel.writeString(color)
        parcel.writeString(coverFileUrl)
        parcel.writeInt(priority)
        // Parcel is given the Boolean as an int here, 1 for true and 0 for false.
        parcel.writeInt(if (active) 1 else 0)
        parcel.writeLong(createdAt)
        parcel.writeLong(updatedAt)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CategoryApi> = object : Parcelable.Creator<CategoryApi> {
            override fun createFromParcel(parcel: Parcel): CategoryApi {
                // Reads must follow the order of writeToParcel. Any non-zero int read for active
                // becomes true.
                return CategoryApi(
                    categoryId = parcel.readString()!!,
                    name = parcel.readString()!!,
                    color = parcel.readString()!!,
                    coverFileUrl = parcel.readString()!!,
                    priority = parcel.readInt(),
                    active = parcel.readInt() != 0,
                    createdAt = parcel.readLong(),
                    updatedAt = parcel.readLong()
                )
            }

            override fun newArray(size: Int): Array<CategoryApi?> {
                return arrayOfNulls(size)
            }
        }
    }
}
