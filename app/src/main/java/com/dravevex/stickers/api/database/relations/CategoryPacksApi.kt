/*
 * Pairs one category with its packs and flattens both into a Parcel. The category goes first, then
 * a pack count, then each pack, and createFromParcel reads them back in that same sequence.
 */
package com.dravevex.stickers.api.database.relations

import android.os.Parcel
import android.os.Parcelable
import com.dravevex.stickers.api.database.entity.CategoryApi
import com.dravevex.stickers.api.database.entity.PackApi

data class CategoryPacksApi(
    var category: CategoryApi = CategoryApi(),
    var packs: List<PackApi> = emptyList()
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        category.writeToParcel(parcel, 0)
        // The count prefix tells the reader how many packs follow; an empty list writes 0 and
        // reads back as an empty list.
        parcel.writeInt(packs.size)
        for(pack in packs) pack.writeToParcel(parcel, 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CategoryPacksApi> {
        override fun createFromParcel(parcel: Parcel): CategoryPacksApi {
            val category = CategoryApi.CREATOR.createFromParcel(parcel)
            var count = parcel.readInt()
            // The list is presized to the count read, before any pack is parsed.
            val packs = ArrayList<PackApi>(count)
            // Post-decrement runs exactly count times, so a count of 3 reads three packs.
            while (count-- != 0) {
                packs.add(PackApi.CREATOR.createFromParcel(parcel))
            }
            return CategoryPacksApi(category, packs)
        }

        override fun newArray(size: Int): Array<CategoryPacksApi?> {
            return arrayOfNulls(size)
        }
    }
}
