/*
 * Holds sticker pack data received from the API, with Gson filling `packId` from the JSON key
 * "uid", and makes it Parcelable so it can travel through Android bundles and intents.
 * `writeToParcel` writes every field in a fixed order, and the private parcel constructor reads
 * them back in that same order. `CREATOR` hands that constructor to Android. Booleans travel as
 * ints 1 or 0.
 */
package com.dravevex.stickers.api.database.entity

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/** Sticker pack data entity for api interaction */
data class PackApi (

    @SerializedName("uid")
    var packId: String = "",

    var name: String? = "",
    var originalsFileURL: String? = "",
    var coverFileURL: String = "",
    var color: String = "",
    var userStatus: String = "",
    var authId: String? = "",
    var userName: String? = "",
    var region: String? = "",
    var lang: String? = "",
    var description: String? = "",
    var humanAnalysis: String? = "",

    var categories: List<String> = emptyList(),

    var stickers: Int = 0,
    var downloads: Int = 0,
    var priority: Int = 0,
    var updatedAt: Long = 0,
    var releasedAt: Long = 0,
    var active: Boolean = false,

    var revalidate: Boolean = false,

    var trashed: Boolean = false,
    var dailyPack: Boolean = false,

    ) : Parcelable {

    /**
     * A parcel stores values without names, so this read order must match `writeToParcel` exactly;
     * reordering or adding a field on one side only shifts every later value. The `!!` reads hold
     * because those four fields are non-nullable and so are never written as null.
     */
    private constructor(parcel: Parcel) : this() {
        packId = parcel.readString()!!
        name = parcel.readString()
        originalsFileURL = parcel.readString()
        coverFileURL = parcel.readString()!!
        color = parcel.readString()!!
        userStatus = parcel.readString()!!
        authId = parcel.readString()
        userName = parcel.readString()
        region = parcel.readString()
        lang = parcel.readString()
        description = parcel.readString()
        humanAnalysis = parcel.readString()
        // `categories` is non-nullable, so a list is always written; an empty list comes back
        // empty rather than null.
        categories = parcel.createStringArrayList()!!
        stickers = parcel.readInt()
        downloads = parcel.readInt()
        priority = parcel.readInt()
        updatedAt = parcel.readLong()
        releasedAt = parcel.readLong()
        // Any nonzero int counts as true, matching the 1/0 written below.
        active = parcel.readInt() != 0
        revalidate = parcel.readInt() != 0
        trashed = parcel.readInt() != 0
        dailyPack = parcel.readInt() != 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PackApi> = object : Parcelable.Creator<PackApi> {
            override fun createFromParcel(parcel: Parcel) = PackApi(parcel)
            override fun newArray(size: Int) = arrayOfNulls<PackApi?>(size)
        }
    }

    /**
     * Each write here must mirror, position for position, a read in the private constructor.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(packId)
        parcel.writeString(name)
        parcel.writeString(originalsFileURL)
        parcel.writeString(coverFileURL)
        parcel.writeString(color)
        parcel.writeString(userStatus)
        parcel.writeString(authId)
        parcel.writeString(userName)
        parcel.writeString(region)
        parcel.writeString(lang)
        parcel.writeString(description)
        parcel.writeString(humanAnalysis)
        parcel.writeStringList(categories)
        parcel.writeInt(stickers)
        parcel.writeInt(downloads)
        parcel.writeInt(priority)
        parcel.writeLong(updatedAt)
        parcel.writeLong(releasedAt)
        parcel.writeInt(if (active) 1 else 0)
        parcel.writeInt(if (revalidate) 1 else 0)
        parcel.writeInt(if (trashed) 1 else 0)
        parcel.writeInt(if (dailyPack) 1 else 0)
    }

    /**
     * Zero declares that the parcel carries no file descriptors.
     */
    override fun describeContents() = 0

}
