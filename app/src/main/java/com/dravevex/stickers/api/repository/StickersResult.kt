/*
 * Wraps a list of StickerApi entries so it can pass through a Parcel: writeToParcel writes the
 * count and then each sticker in order, and StickersCreator reads that count and rebuilds the same
 * number of stickers through StickerApi.CREATOR.
 */
package com.dravevex.stickers.api.repository

import android.os.Parcel
import android.os.Parcelable
import com.dravevex.stickers.api.database.entity.StickerApi

data class StickersResult(var stickers: List<StickerApi> = emptyList()) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The count must be written first, because createFromParcel reads it to know how many
        // stickers follow.
        parcel.writeInt(stickers.size)
        stickers.forEach {
            it.writeToParcel(parcel, 0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<StickersResult> = StickersCreator()
    }

    class StickersCreator : Parcelable.Creator<StickersResult> {
        override fun createFromParcel(parcel: Parcel): StickersResult {
            val size = parcel.readInt()
            val stickers = ArrayList<StickerApi>(size)
            for (i in 0 until size) {
                stickers.add(StickerApi.CREATOR.createFromParcel(parcel))
            }
            return StickersResult(stickers)
        }

        override fun newArray(size: Int): Array<StickersResult?> {
            return arrayOfNulls(size)
        }
    }
}
