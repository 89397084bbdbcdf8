/*
 * Bundles a user's list of PackApi entries with that user's token, region, language and name so
 * the whole set can be parcelled at once. Each pack is written by its own writeToParcel after a
 * count, and PacksCreator reads the count back and rebuilds that many packs through
 * PackApi.CREATOR.
 */
package com.dravevex.stickers.profile.model

import android.os.Parcel
import android.os.Parcelable
import com.dravevex.stickers.api.database.entity.PackApi

data class PacksModel(
    var tokenId: String,
    var region: String,
    var lang: String,
    var packs: List<PackApi>,
    var userName: String? = null
) : Parcelable {
    constructor() : this("", "", "", listOf())

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<PacksModel> = PacksCreator()

        fun createPacksModel(profile: ProfileModel, packList: List<PackApi>) = PacksModel().apply {
            tokenId = profile.tokenId
            region = profile.region.orEmpty()
            lang = profile.lang.orEmpty()
            userName = profile.name
            packs = packList
        }
    }

    override fun describeContents() = 0
    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeString(tokenId)
        writeString(region)
        writeString(lang)
        // The count must come before the packs so the reader knows how many to read. An empty list
        // writes 0 and reads back as an empty list. userName is written last to match the read
        // order.
        writeInt(packs.size)
        for (pack in packs) pack.writeToParcel(parcel, 0)
        writeString(userName)
    }

    class PacksCreator : Parcelable.Creator<PacksModel> {
        override fun createFromParcel(parcel: Parcel) = with(parcel) {
            PacksModel(tokenId = readString()!!, region = readString()!!, lang = readString()!!,
                       packs = parcel.readInt().let { size -> ArrayList<PackApi>(size).apply { repeat(size) { add(
                           PackApi.CREATOR.createFromParcel(parcel)) } } }, userName = readString())
        }

        override fun newArray(size: Int) = arrayOfNulls<PacksModel>(size)
    }
}
