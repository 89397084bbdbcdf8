/*
 * Holds a region code with two numeric values for the API and makes it Parcelable, writing code,
 * value and conversionValue in that order and reading them back identically. The defaults "OT",
 * 1.0 and 1.0 apply to an empty instance, and the parcel constructor overwrites them.
 */
package com.dravevex.stickers.api.database.entity

import android.os.Parcel
import android.os.Parcelable

/** Region data entity for api interaction */
data class RegionApi (

    var code: String = "OT",
    var value: Double = 1.0,
    var conversionValue: Double = 1.0

) : Parcelable {

    /**
     * `code` is non-nullable, so data written by this class never yields null here and the `!!`
     * holds.
     */
    private constructor(parcel: Parcel) : this() {
        code = parcel.readString()!!
        value = parcel.readDouble()
        conversionValue = parcel.readDouble()
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RegionApi> = object : Parcelable.Creator<RegionApi> {
            override fun createFromParcel(parcel: Parcel) = RegionApi(parcel)
            override fun newArray(size: Int) = arrayOfNulls<RegionApi?>(size)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(code)
        parcel.writeDouble(value)
        parcel.writeDouble(conversionValue)
    }

    override fun describeContents() = 0

}
