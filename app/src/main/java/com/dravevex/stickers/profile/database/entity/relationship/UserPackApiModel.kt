/*
 * Carries a pack with its stickers across a Parcel by writing the pack, then a sticker count, then
 * each sticker in order; createFromParcel reads them back in that same order, so both methods must
 * change together.
 */
package com.dravevex.stickers.profile.database.entity.relationship

import android.os.Parcel
import android.os.Parcelable
import com.dravevex.stickers.api.database.entity.PackApi
import com.dravevex.stickers.api.database.entity.StickerApi

data class UserPackApiModel(
    var pack: PackApi = PackApi(),
    var stickers: MutableList<StickerApi> = arrayListOf()
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<UserPackApiModel> {
        override fun createFromParcel(parcel: Parcel): UserPackApiModel {
            val pack = PackApi.CREATOR.createFromParcel(parcel)
            // The count tells how many stickers follow; with 0 the loop never runs and the list
            // stays empty.
            val size = parcel.readInt()
            val stickers = ArrayList<StickerApi>(size)
            repeat(size) {
                stickers.add(StickerApi.CREATOR.createFromParcel(parcel))
            }
            return UserPackApiModel(pack, stickers)
        }

        override fun newArray(size: Int): Array<UserPackApiModel?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            // Nested objects get flags 0, not the passed flags.
            pack.writeToParcel(this, 0)
            writeInt(stickers.size)
            for (sticker in stickers) {
                sticker.writeToParcel(this, 0)
            }
        }
    }

    override fun describeContents() = 0
}
