/*
 * Holds one accessory (its uid, name, icon URL, editor order and the stickers that belong to it)
 * and lets it be packed into an Android Parcel and rebuilt from one. writeToParcel and
 * CREATOR.createFromParcel must handle the fields in the same order. Each sticker is written and
 * read through StickerApi's own parcel code.
 */
package com.dravevex.stickers.api.database.entity

import android.os.Parcel
import android.os.Parcelable

data class AccessoryApi(
    var uid: String,
    var name: String,
    var iconFileURL: String,
    var editorOrder: Int,
    var stickers: List<StickerApi>
) : Parcelable {

    /**
     * The no-argument constructor gives empty strings, zero and an empty sticker list.
     */
    constructor() : this("", "", "", 0, emptyList())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(uid)
        parcel.writeString(name)
        parcel.writeString(iconFileURL)
        parcel.writeInt(editorOrder)
        // The count comes before the stickers so that createFromParcel knows how many sticker
        // records to read back.
        parcel.writeInt(stickers.size)
        stickers.forEach { sticker ->
            sticker.writeToParcel(
                parcel,
                0
            )
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AccessoryApi> = object : Parcelable.Creator<AccessoryApi> {
            override fun createFromParcel(parcel: Parcel): AccessoryApi {
                // Each readString()!! throws if the parcel holds null at that point.
                return AccessoryApi(
                    uid = parcel.readString()!!,
                    name = parcel.readString()!!,
                    iconFileURL = parcel.readString()!!,
                    editorOrder = parcel.readInt(),
                    // Sticker count followed by each sticker
                    stickers = run {
                        // The loop runs once per counted sticker, so a count of 2 reads two
                        // records in a row and a count of 0 leaves the list empty.
                        var count = parcel.readInt()
                        val list = ArrayList<StickerApi>(count)
                        while (count != 0) {
                            list.add(StickerApi.CREATOR.createFromParcel(parcel))
                            count--
                        }
                        list
                    }
                )
            }

            override fun newArray(size: Int): Array<AccessoryApi?> {
                return arrayOfNulls(size)
            }
        }
    }
}
