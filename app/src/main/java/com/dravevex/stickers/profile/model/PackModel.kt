/*
 * Carries one sticker pack together with the owner's token, region and language, and lets it pass
 * between Android components as a Parcelable. createPackModel fills it from a ProfileModel and a
 * PackApi. writeToParcel and PackCreator must write and read the ten fields in the same order,
 * since a Parcel stores no field names.
 */
package com.dravevex.stickers.profile.model

import android.os.Parcel
import android.os.Parcelable
import com.dravevex.stickers.api.database.entity.PackApi

data class PackModel(
    var uid: String,
    var tokenId: String,
    var name: String,
    var coverFileURL: String,
    var region: String,
    var lang: String,
    var userStatus: String,
    var userName: String? = null,
    var description: String? = null,
    var color: String? = null
) : Parcelable {
    /**
     * Empty strings fill the seven non-null fields so createPackModel can start from a blank
     * object and assign each one.
     */
    constructor() : this("", "", "", "", "", "", "")

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<PackModel> = PackCreator()

        fun createPackModel(profile: ProfileModel, pack: PackApi) = PackModel().apply {
            tokenId = profile.tokenId
            // A null region or language becomes an empty string because these fields are non-null.
            region = profile.region.orEmpty()
            lang = profile.lang.orEmpty()
            uid = pack.packId
            name = pack.name.orEmpty()
            coverFileURL = pack.coverFileURL
            userStatus = pack.userStatus
            userName = pack.userName
            color = pack.color
            description = pack.description
        }
    }

    override fun describeContents() = 0
    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeString(uid)
        writeString(tokenId)
        writeString(name)
        writeString(coverFileURL)
        writeString(region)
        writeString(lang)
        writeString(userStatus)
        writeString(userName)
        writeString(description)
        writeString(color)
    }

    class PackCreator : Parcelable.Creator<PackModel> {
        override fun createFromParcel(parcel: Parcel) = with(parcel) {
            PackModel(
                uid = readString()!!,
                tokenId = readString()!!,
                name = readString()!!,
                coverFileURL = readString()!!,
                region = readString()!!,
                lang = readString()!!,
                userStatus = readString()!!,
                userName = readString(),
                description = readString(),
                color = readString())
        }

        override fun newArray(size: Int) = arrayOfNulls<PackModel>(size)
    }
}
