/*
 * Holds four strings and makes them Parcelable so they can be passed between components.
 * writeToParcel and createFromParcel use the same field order, so a new or reordered field must
 * change both.
 */
package com.dravevex.stickers.pack.model

import android.os.Parcel
import android.os.Parcelable

data class DownloadModel(
    var authId: String,
    var region: String,
    var lang: String,
    var destination: String
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(authId)
        parcel.writeString(region)
        parcel.writeString(lang)
        parcel.writeString(destination)
    }

    override fun describeContents(): Int {
        return 0
    }

    class DownloadModelCreator : Parcelable.Creator<DownloadModel> {
        override fun createFromParcel(parcel: Parcel): DownloadModel {
            // The !! checks fail on a null string, which the non-null fields written above cannot
            // produce.
            return DownloadModel(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<DownloadModel?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DownloadModel> = DownloadModelCreator()
    }
}
