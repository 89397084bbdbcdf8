/*
 * Describes one sticker in a pack and parcels it for Android, writing fields in declaration order
 * and reading them back in the same order in CREATOR. createStickerModel builds an instance by
 * taking tokenId from a ProfileModel and every other field from a StickerApi record.
 */
package com.dravevex.stickers.profile.model

import android.os.Parcel
import android.os.Parcelable
import com.dravevex.stickers.api.database.entity.StickerApi

data class StickerModel(
    var uid: String = "",
    var tokenId: String = "",
    var packUid: String = "",
    var fileURL: String = "",
    var animatedFileURL: String? = null,
    var packOrder: Int? = null,
    var aiScore: Float? = null,
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(uid)
        parcel.writeString(tokenId)
        parcel.writeString(packUid)
        parcel.writeString(fileURL)
        parcel.writeString(animatedFileURL)
        // Nullable values are written as a presence flag followed by the value
        packOrder?.let { parcel.writeInt(1); parcel.writeInt(it) } ?: parcel.writeInt(0)
        aiScore?.let { parcel.writeInt(1); parcel.writeFloat(it) } ?: parcel.writeInt(0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<StickerModel> {
            override fun createFromParcel(parcel: Parcel): StickerModel {
                // Each nullable primitive reads its flag first and reads the value only when the
                // flag is nonzero: flag 1 then 3 gives packOrder 3, while flag 0 gives null and
                // consumes nothing more.
                return StickerModel(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString(),
                    if (parcel.readInt() != 0) parcel.readInt() else null,
                    parcel.readInt().takeIf { it != 0 }?.let { parcel.readFloat() },
                )
            }

            override fun newArray(size: Int): Array<StickerModel?> {
                return arrayOfNulls(size)
            }
        }

        fun createStickerModel(
            model: ProfileModel,
            api: StickerApi,
        ): StickerModel {
            return StickerModel().apply {
                tokenId = model.tokenId
                // API Fetched
                uid = api.uid
                packUid = api.packUid
                fileURL = api.fileURL
                animatedFileURL = api.animatedFileURL
                packOrder = api.packOrder
                aiScore = api.aiScore
            }
        }
    }
}
