/*
 * Wraps a list of sticker packs together with Play Store and App Store links, and flattens them
 * into a Parcel. The two links go first, then the pack count, then each StickerPack in its own
 * parcel form. The private constructor reads them back in that same order.
 */
package com.dravevex.stickers.utils.wp

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose

/**
 * The property names serve directly as the JSON keys, since no SerializedName is given.
 */
data class StickerPackInfo(
    @Expose var android_play_store_link: String,
    @Expose var ios_app_store_link: String,
    @Expose var sticker_packs: List<StickerPack>
) : Parcelable {

    constructor(
        list: List<StickerPack>
    ) : this(
        "",
        "", list
    )

    /**
     * The no-argument form yields empty links and no packs.
     */
    constructor() : this(
        "",
        "", emptyList<StickerPack>()
    )

    private constructor(parcel: Parcel) : this(
        android_play_store_link = parcel.readString()!!,
        ios_app_store_link = parcel.readString()!!, sticker_packs = mutableListOf<StickerPack>().apply {
            // Reads exactly as many packs as writeToParcel counted; any mismatch would shift every
            // later read.
            repeat(parcel.readInt()) {
                add(StickerPack.CREATOR.createFromParcel(parcel))
            }
        }
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(this@StickerPackInfo.android_play_store_link)
            writeString(this@StickerPackInfo.ios_app_store_link)
            writeInt(sticker_packs.size)
            for (stickerPack in sticker_packs) {
                stickerPack.writeToParcel(parcel, 0)
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<StickerPackInfo> = object : Parcelable.Creator<StickerPackInfo> {
            override fun createFromParcel(parcel: Parcel): StickerPackInfo {
                return StickerPackInfo(parcel)
            }

            override fun newArray(size: Int): Array<StickerPackInfo?> {
                return arrayOfNulls(size)
            }
        }
    }
}
