/*
 * Holds a legacy user pack as a Parcelable with a hand-written parcel layout, and converts it into
 * a new PackApi for the current profile. writeToParcel and CREATOR must keep the same order:
 * fourteen strings, then the groups list, then eight ints, then seven booleans written as 0 or 1.
 */
package com.dravevex.stickers.profile.database.entity

import android.os.Parcel
import android.os.Parcelable
import app.ads.getTime
import app.ads.StickerFiles
import com.dravevex.stickers.api.database.entity.PackApi
import com.dravevex.stickers.profile.model.ProfileModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.UUID

/** A pack of the legacy user database ("user_database"); read only to migrate it. */
data class PackEntity(
    var packId: String,
    var categoryDescription: String,
    var categoryID: String,
    var categoryIconFile: String,
    var whatsAppIconFile: String,
    var categoryName: String,
    var color: String,
    var userID: String,
    var userName: String,
    var userProfileImage: String,
    var originalsFile: String,
    var publishedCategoryID: String,
    var originalCategoryID: String,
    var accessoryIcon: String,
    var groups: List<String>,
    var numberOfStickers: Int,
    var nrodownloads: Int,
    var status: Int,
    var createdAt: Int,
    var updatedAt: Int,
    var releasedAt: Int,
    var priority: Int,
    var accessoryOrder: Int,
    var isFree: Boolean,
    var isOriginal: Boolean,
    var isCustom: Boolean,
    var isPhoto: Boolean,
    var isAnimated: Boolean,
    var isDailyPack: Boolean,
    var isAccessory: Boolean
) : Parcelable {
    constructor() : this("", "", "", "", "", "", "", "", "", "", "", "", "", "", emptyList(),
        0, 0, 0, 0, 0, 0, 0, 0, false, false, false, false, false, false, false)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        listOf(packId, categoryDescription, categoryID, categoryIconFile, whatsAppIconFile, categoryName, color,
            userID, userName, userProfileImage, originalsFile, publishedCategoryID, originalCategoryID,
            accessoryIcon).forEach { parcel.writeString(it) }
        parcel.writeStringList(groups)
        listOf(numberOfStickers, nrodownloads, status, createdAt, updatedAt, releasedAt, priority,
            accessoryOrder).forEach { parcel.writeInt(it) }
        // Booleans are written as ints, 1 for true and 0 for false, and any non-zero value reads
        // back as true.
        listOf(isFree, isOriginal, isCustom, isPhoto, isAnimated, isDailyPack, isAccessory)
            .forEach { parcel.writeInt(if (it) 1 else 0) }
    }

    override fun describeContents() = 0

    companion object {

        // Builds a new API pack for the user and restores the old pack's cover file into it
        suspend fun convertOldPack(entity: PackEntity, profile: ProfileModel) =
            withContext(Dispatchers.IO) {
                // The new pack gets a fresh random UUID instead of the old packId. Its author,
                // region and language come from the profile, not from the legacy row; only name,
                // description and color are copied from the entity. The cover is restored after
                // the fields are set, so recoverOldPackCover receives the pack with its new
                // packId.
                val packApi = PackApi()
                packApi.packId = "${UUID.randomUUID()}"
                packApi.name = entity.categoryName
                packApi.description = entity.categoryDescription
                packApi.color = entity.color
                packApi.userStatus = "default"
                packApi.authId = profile.authId
                packApi.userName = profile.name
                packApi.region = profile.region
                packApi.lang = profile.lang
                packApi.updatedAt = getTime()

                StickerFiles.recoverOldPackCover(entity.whatsAppIconFile, packApi)

                packApi
            }

        @JvmField
        val CREATOR: Parcelable.Creator<PackEntity> = object : Parcelable.Creator<PackEntity> {
            override fun createFromParcel(parcel: Parcel): PackEntity {
                // Reads in the same order the values were written. The !! throws if a string slot
                // holds null, which writeToParcel never produces because every string field is
                // non-null.
                val s = Array(14) { parcel.readString()!! }
                val groups = parcel.createStringArrayList()!!
                // The eight ints come in the order numberOfStickers, nrodownloads, status,
                // createdAt, updatedAt, releasedAt, priority, accessoryOrder, so n[4] is
                // updatedAt.
                val n = IntArray(8) { parcel.readInt() }
                val b = BooleanArray(7) { parcel.readInt() != 0 }
                return PackEntity(s[0], s[1], s[2], s[3], s[4], s[5], s[6], s[7], s[8], s[9], s[10], s[11], s[12],
                    s[13], groups, n[0], n[1], n[2], n[3], n[4], n[5], n[6], n[7], b[0], b[1], b[2], b[3], b[4],
                    b[5], b[6])
            }

            override fun newArray(size: Int): Array<PackEntity?> = arrayOfNulls(size)
        }
    }
}
