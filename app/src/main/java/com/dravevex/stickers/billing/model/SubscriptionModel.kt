/*
 * Carries one user's subscription, region and attribution data, with device fields defaulting from
 * DeviceInfo, and is made Parcelable by hand. Parcel reads are positional, so writeToParcel and
 * createFromParcel must keep the same field order and encodings. The nullable advertiserEnabled is
 * the one field written as a presence int followed by a value int.
 */
package com.dravevex.stickers.billing.model

import android.os.Parcel
import android.os.Parcelable
import app.ads.DeviceInfo

data class SubscriptionModel(
    var deviceRegionCode: String,
    var storeRegionCode: String,
    var userId: String,
    var userAppVersion: String,
    var subscriptionId: String,
    var subscriptionToken: String,
    var firstInstallDate: Long,
    var ltvValue: Double,
    var advertiserEnabled: Boolean? = false,
    var advertiserId: String? = null,
    var attSource: String? = null,
    var attCampaign: String? = null,
    var attAdGroup: String? = null,
    var attAd: String? = null,
    var userSystemVersion: String = DeviceInfo.getSystemVersion(),
    var userSystemBuild: String? = DeviceInfo.getSystemBuild(),
    var userDeviceModel: String? = DeviceInfo.getDeviceModel()
) : Parcelable
{
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(deviceRegionCode)
            writeString(storeRegionCode)
            writeString(userId)
            writeString(userAppVersion)
            writeString(subscriptionId)
            writeString(subscriptionToken)
            writeLong(firstInstallDate)
            writeDouble(ltvValue)
            // Presence marker first, then the value itself when present
            val enabled = advertiserEnabled
            // True writes 1 then 1, false writes 1 then 0, and null writes only 0, so the reader
            // consumes one or two ints.
            if (enabled != null) {
                writeInt(1)
                writeInt(if (enabled) 1 else 0)
            } else {
                writeInt(0)
            }
            writeString(advertiserId)
            writeString(attSource)
            writeString(attCampaign)
            writeString(attAdGroup)
            writeString(attAd)
            writeString(userSystemVersion)
            writeString(userSystemBuild)
            writeString(userDeviceModel)
        }
    }
    // Zero because none of the written fields is a file descriptor.
    override fun describeContents(): Int = 0

    // Naming the companion CREATOR exposes the static CREATOR field that Parcelable requires.
    companion object CREATOR : Parcelable.Creator<SubscriptionModel> {
        override fun createFromParcel(parcel: Parcel): SubscriptionModel = with(parcel) {
            // Arguments are evaluated in written order, matching the write order; the
            // advertiserEnabled expression reads the second int only when the marker is nonzero,
            // and each !! throws NullPointerException if that string was null.
            SubscriptionModel(
                deviceRegionCode = readString()!!,
                storeRegionCode = readString()!!,
                userId = readString()!!,
                userAppVersion = readString()!!,
                subscriptionId = readString()!!,
                subscriptionToken = readString()!!,
                firstInstallDate = readLong(),
                ltvValue = readDouble(),
                advertiserEnabled = if (readInt() != 0) readInt() != 0 else null,
                advertiserId = readString(),
                attSource = readString(),
                attCampaign = readString(),
                attAdGroup = readString(),
                attAd = readString(),
                userSystemVersion = readString()!!,
                userSystemBuild = readString(),
                userDeviceModel = readString()
            )
        }

        /**
         * Returns an array of the requested size with every slot null.
         */
        override fun newArray(size: Int): Array<SubscriptionModel?> = arrayOfNulls(size)
    }

}
