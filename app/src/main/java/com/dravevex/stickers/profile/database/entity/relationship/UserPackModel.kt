/*
 * Bundles a pack with its stickers so the pair can be passed as a Parcelable and converted into
 * UserPackApiModel entries for a profile. Writing puts the pack first, then a sticker count, then
 * each sticker, and the CREATOR reads them back in that same order. Conversion runs on the IO
 * dispatcher and drops packs that have no stickers.
 */
package com.dravevex.stickers.profile.database.entity.relationship

import android.os.Parcel
import android.os.Parcelable
import com.dravevex.stickers.profile.database.entity.PackEntity
import com.dravevex.stickers.profile.database.entity.StickerEntity
import com.dravevex.stickers.profile.model.ProfileModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

data class UserPackModel(
    var pack: PackEntity = PackEntity(),
    var stickers: MutableList<StickerEntity> = arrayListOf()
) : Parcelable {
    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which is where Android's Parcelable
         * machinery looks for it.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<UserPackModel> = object : Parcelable.Creator<UserPackModel> {
            override fun createFromParcel(parcel: Parcel): UserPackModel {
                // Must mirror writeToParcel's order: pack, sticker count, then that many stickers.
                val pack = PackEntity.CREATOR.createFromParcel(parcel)
                val size = parcel.readInt()
                val stickers = ArrayList<StickerEntity>(size)
                // With a count of 3, exactly three stickers are read after the pack, so the list
                // matches what was written.
                repeat(size) {
                    stickers.add(StickerEntity.CREATOR.createFromParcel(parcel))
                }
                return UserPackModel(pack, stickers)
            }

            override fun newArray(size: Int): Array<UserPackModel?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Input order is kept, so two packs where the second is empty yield a one-element list
         * holding the first pack converted.
         */
        suspend fun convertOldUserPacks(
            userPacks: List<UserPackModel>,
            profile: ProfileModel
        ): List<UserPackApiModel> = withContext(Dispatchers.IO) {
            arrayListOf<UserPackApiModel>().apply {
                userPacks.forEach { userPack ->
                    if (userPack.stickers.isNotEmpty()) {
                        // The converted pack is built first because the stickers are converted
                        // against it rather than the old pack.
                        val newPack = PackEntity.convertOldPack(userPack.pack, profile)
                        add(
                            UserPackApiModel(
                                newPack,
                                StickerEntity.convertOldStickers(
                                    userPack.stickers,
                                    newPack
                                ).toMutableList()
                            )
                        )
                    }
                }
            }
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            // Flags of 0 are passed to the nested writes instead of the flags this method
            // received.
            pack.writeToParcel(this, 0)
            // The count is written before the stickers so createFromParcel can size and fill the
            // list.
            writeInt(stickers.size)
            for (sticker in stickers) {
                sticker.writeToParcel(this, 0)
            }
        }
    }

    /**
     * Nothing here holds file descriptors, so no content flags are reported.
     */
    override fun describeContents() = 0
}
