/*
 * Pairs a tokenId with an optional name and parcels both Strings, tokenId first, so
 * createFromParcel must read them in that order.
 */
package com.dravevex.stickers.profile.model

import android.os.Parcel
import android.os.Parcelable

data class ProfileNameModel(
    var tokenId: String = "",
    var name: String? = null
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(tokenId)
        parcel.writeString(name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ProfileNameModel> {
        override fun createFromParcel(parcel: Parcel): ProfileNameModel {
            // tokenId is read with !! since writeToParcel never writes null for it, while name may
            // come back null.
            return ProfileNameModel(
                parcel.readString()!!,
                parcel.readString(),
            )
        }

        override fun newArray(size: Int): Array<ProfileNameModel?> {
            return arrayOfNulls(size)
        }
    }
}
