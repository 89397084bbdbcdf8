/*
 * Holds a user profile and lets it cross Android Parcel boundaries: writeToParcel flattens every
 * field in declaration order, and CREATOR.createFromParcel reads them back in that same order to
 * rebuild the object.
 */
package com.dravevex.stickers.profile.model

import android.os.Parcel
import android.os.Parcelable

data class ProfileModel(
    var authId: String = "",
    var tokenId: String = "",
    var version: String = "",
    var loginCount: Long = 0L,
    var name: String? = null,
    var profileImage: String? = null,
    var subscription: String? = null,
    var pushId: String? = null,
    var region: String? = null,
    var lang: String? = null,
    var email: String? = null
) : Parcelable {

    /**
     * A Parcel carries no field names, so this write order must match the read order in
     * createFromParcel exactly; moving or adding a field on one side shifts every later read.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(authId)
        parcel.writeString(tokenId)
        parcel.writeString(version)
        parcel.writeLong(loginCount)
        parcel.writeString(name)
        parcel.writeString(profileImage)
        parcel.writeString(subscription)
        parcel.writeString(pushId)
        parcel.writeString(region)
        parcel.writeString(lang)
        parcel.writeString(email)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ProfileModel> {
        override fun createFromParcel(parcel: Parcel): ProfileModel {
            // The first three reads use !! because writeToParcel writes those as non-null Strings;
            // a parcel holding null in one of those slots throws NullPointerException.
            return ProfileModel(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readLong(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<ProfileModel?> {
            return arrayOfNulls(size)
        }
    }
}
