/*
 * Holds an old-format sticker record that can travel through an Android Parcel and be turned into
 * the newer StickerApi form. The companion converts a list of these records into StickerApi
 * objects for a given pack, one at a time. Each new sticker gets a fresh random uid, the pack's
 * id, the current time and a file recovered from the old WhatsApp icon file.
 */
package com.dravevex.stickers.profile.database.entity

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import app.ads.StickerFiles
import app.ads.getTime
import com.dravevex.stickers.api.database.entity.PackApi
import com.dravevex.stickers.api.database.entity.StickerApi
import com.dravevex.stickers.utils.StickerApplication
import com.google.gson.annotations.SerializedName
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.UUID

/**
 * Gson maps the JSON key "id" to stickerId; the other properties keep their own names.
 */
data class StickerEntity(
    @SerializedName("id")
    var stickerId: String,
    var categoryID: String,
    var createdAt: Int,
    var status: Int,
    var updatedAt: Int,
    var order: Int,
    var stickerDescription: String,
    var stickerIconFile: String,
    var animatedStickerIconFile: String,
    var whatsAppIconFile: String,
    var originalStickerID: String,
    var originalCategoryID: String
) : Parcelable {
    constructor() : this("", "", 0, 0, 0, 0, "", "", "", "", "", "")

    /**
     * Values are read back by position in createFromParcel, so this write order must match that
     * read order exactly, or values land in the wrong fields.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(stickerId)
        parcel.writeString(categoryID)
        parcel.writeInt(createdAt)
        parcel.writeInt(status)
        parcel.writeInt(updatedAt)
        parcel.writeInt(order)
        parcel.writeString(stickerDescription)
        parcel.writeString(stickerIconFile)
        parcel.writeString(animatedStickerIconFile)
        parcel.writeString(whatsAppIconFile)
        parcel.writeString(originalStickerID)
        parcel.writeString(originalCategoryID)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val context: Context = StickerApplication.instance.applicationContext


        suspend fun convertOldStickers(
            list: List<StickerEntity>,
            packApi: PackApi
        ): List<StickerApi> {
            // Each sticker is converted in turn, so the output keeps the input order, and an empty
            // list gives an empty result.
            val result = mutableListOf<StickerApi>()
            for (item in list) {
                result.add(convertOldSticker(item, packApi))
            }
            return result
        }

        // Builds a new API sticker for the pack and restores the old user sticker's file into it
        suspend fun convertOldSticker(entity: StickerEntity, packApi: PackApi) =
            withContext(Dispatchers.IO) {
                val stickerApi = StickerApi()
                // A new uid is made on each call, so converting the same entity twice yields two
                // distinct stickers.
                stickerApi.uid = "${UUID.randomUUID()}"

                stickerApi.packUid = packApi.packId
                stickerApi.updatedAt = getTime()

                // Only whatsAppIconFile is taken from the old entity.
                StickerFiles.recoverOldUserSticker(entity.whatsAppIconFile, stickerApi)

                stickerApi
            }


        @JvmField
        val CREATOR: Parcelable.Creator<StickerEntity> =
            object : Parcelable.Creator<StickerEntity> {
                override fun createFromParcel(parcel: Parcel): StickerEntity {
                    return StickerEntity(
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readInt(),
                        parcel.readInt(),
                        parcel.readInt(),
                        parcel.readInt(),
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()!!
                    )
                }

                override fun newArray(size: Int): Array<StickerEntity?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
