/*
 * Carries a user's packs, display name and profile image URL across a Parcel. The pack list goes
 * first as a count followed by each PackApi payload, then the two nullable strings.
 * createFromParcel reads in exactly that order, so reordering either side scrambles the fields.
 */
package com.dravevex.stickers.profile.model

import android.os.Parcel
import android.os.Parcelable
import com.dravevex.stickers.api.database.entity.PackApi

data class UserPacksModel(
    var packs: List<PackApi> = listOf(),
    var userName: String? = null,
    var profileImage: String? = null
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<UserPacksModel> {
            override fun createFromParcel(parcel: Parcel): UserPacksModel {
                val packs = mutableListOf<PackApi>()
                repeat(parcel.readInt()) {
                    packs.add(PackApi.CREATOR.createFromParcel(parcel))
                }
                // Both strings may be null, since writeString accepts null and readString gives it
                // back as null.
                val userName = parcel.readString()
                val profileImage = parcel.readString()
                return UserPacksModel(packs, userName, profileImage)
            }

            override fun newArray(size: Int): Array<UserPacksModel?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(packs.size)
        packs.forEach { pack -> pack.writeToParcel(parcel, 0) }
        parcel.writeString(userName)
        parcel.writeString(profileImage)
    }

    override fun describeContents(): Int {
        return 0
    }
}
