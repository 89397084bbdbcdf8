/*
 * Holds one profile's token id with the stickers built for it, and flattens both into a Parcel so
 * they can pass between Android components. createStickersModel turns API sticker entities into
 * StickerModel items tied to the profile. writeToParcel and CREATOR must keep the same field
 * order: token id, sticker count, then each sticker's own payload.
 */
package com.dravevex.stickers.profile.model

import android.os.Parcel
import android.os.Parcelable
import com.dravevex.stickers.api.database.entity.StickerApi

data class StickersModel(
    var tokenId: String = "",
    var stickers: List<StickerModel> = emptyList()
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<StickersModel> {
            override fun createFromParcel(parcel: Parcel): StickersModel {
                // readString() returns String?, and the !! throws if null is found here;
                // writeToParcel always writes a non-null tokenId.
                val tokenId = parcel.readString()!!
                val stickers = mutableListOf<StickerModel>()
                // The count says how many sticker payloads follow: with 3 stickers the loop reads
                // three in a row, and 0 leaves the list empty.
                repeat(parcel.readInt()) {
                    stickers.add(StickerModel.CREATOR.createFromParcel(parcel))
                }
                return StickersModel(tokenId, stickers)
            }

            override fun newArray(size: Int): Array<StickersModel?> {
                return arrayOfNulls(size)
            }
        }

        fun createStickersModel(profile: ProfileModel, stickers: List<StickerApi>): StickersModel {
            val stickerModels = stickers.map { sticker -> StickerModel.createStickerModel(profile, sticker) }
            return StickersModel(
                profile.tokenId,
                stickerModels.toMutableList()
            )
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(tokenId)
        parcel.writeInt(stickers.size)
        stickers.forEach { sticker -> sticker.writeToParcel(parcel, 0) }
    }

    override fun describeContents(): Int {
        return 0
    }
}
