/*
 * Carries a user's auth id, name and optional profile image through Android parcels; writeToParcel
 * and createFromParcel must keep the same field order: authId, name, then profileImage.
 */
package com.dravevex.stickers.search.model

import android.os.Parcel
import android.os.Parcelable

data class UserModel(
    var authId: String,
    var name: String,
    var profileImage: String? = null
) : Parcelable {
    /**
     * The no-argument form gives empty id and name and a null image.
     */
    constructor() : this("", "")

    class UserModelCreator : Parcelable.Creator<UserModel> {
        override fun createFromParcel(parcel: Parcel): UserModel {
            // The !! throws if a null was written for authId or name; only profileImage may come
            // back null.
            val authId = parcel.readString()!!
            val name = parcel.readString()!!
            val profileImage = parcel.readString()
            return UserModel(authId, name, profileImage)
        }

        override fun newArray(size: Int): Array<UserModel?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(authId)
        parcel.writeString(name)
        parcel.writeString(profileImage)
    }

    companion object {
        @JvmField
        val CREATOR = UserModelCreator()
    }
}
