/*
 * Holds one sticker pack's metadata and its stickers, mapped to JSON keys through Gson annotations
 * and passed between Android components as a Parcelable. writeToParcel emits the fields in a fixed
 * order, and the private Parcel constructor reads them back in that same order, so the two must
 * always change together. The sticker list travels as a count followed by each Sticker's own
 * parcel form. The companion CREATOR is the entry point Android uses to rebuild a pack.
 */
package com.dravevex.stickers.utils.wp

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class StickerPack(
    @Expose var identifier: String,
    @Expose var name: String,
    @Expose var publisher: String,
    @Expose @SerializedName("tray_image_file") var trayImageFile: String,
    @Expose @SerializedName("publisher_email") var publisherEmail: String,
    @Expose @SerializedName("publisher_website") var publisherWebsite: String,
    @Expose @SerializedName("privacy_policy_website") var privacyPolicyWebsite: String,
    @Expose @SerializedName("license_agreement_website") var licenseAgreementWebsite: String,
    @Expose @SerializedName("image_data_version") var imageDataVersion: String,
    @Expose @SerializedName("avoid_cache") var avoidCache: Boolean,
    @Expose @SerializedName("ios_app_store_link") var iosAppStoreLink: String,
    @Expose var stickers: List<Sticker>,
    @SerializedName("total_size") var totalSize: Long,
    @Expose @SerializedName("android_play_store_link") var androidPlayStoreLink: String,
    var isWhitelisted: Boolean
) : Parcelable {

    /**
     * Builds a pack from the core metadata alone, leaving both store links empty, the sticker list
     * empty, totalSize at 0 and isWhitelisted false.
     */
    constructor(
        identifier: String,
        name: String,
        publisher: String,
        trayImageFile: String,
        publisherEmail: String,
        publisherWebsite: String,
        privacyPolicyWebsite: String,
        licenseAgreementWebsite: String,
        imageDataVersion: String,
        avoidCache: Boolean
    ) : this(
        identifier,
        name,
        publisher,
        trayImageFile,
        publisherEmail,
        publisherWebsite,
        privacyPolicyWebsite,
        licenseAgreementWebsite,
        imageDataVersion,
        avoidCache,
        "",
        emptyList(),
        0L,
        "",
        false
    )

    /**
     * Reads the fields in exactly the order writeToParcel writes them; the !! assertions rely on
     * no null string having been written, which holds because every String property is non-null.
     */
    private constructor(parcel: Parcel) : this(
        identifier = parcel.readString()!!,
        name = parcel.readString()!!,
        publisher = parcel.readString()!!,
        trayImageFile = parcel.readString()!!,
        publisherEmail = parcel.readString()!!,
        publisherWebsite = parcel.readString()!!,
        privacyPolicyWebsite = parcel.readString()!!,
        licenseAgreementWebsite = parcel.readString()!!,
        imageDataVersion = parcel.readString()!!,
        avoidCache = parcel.readInt() != 0,
        iosAppStoreLink = parcel.readString()!!,
        stickers = ArrayList<Sticker>().apply {
            // The count written before the stickers says how many Sticker records follow; with 3
            // it reads three consecutive stickers before moving on to totalSize, and a wrong count
            // would misalign every later read.
            repeat(parcel.readInt()) {
                add(Sticker.CREATOR.createFromParcel(parcel))
            }
        },
        totalSize = parcel.readLong(),
        androidPlayStoreLink = parcel.readString()!!,
        isWhitelisted = parcel.readInt() != 0
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(this.identifier)
        parcel.writeString(this.name)
        parcel.writeString(this.publisher)
        parcel.writeString(this.trayImageFile)
        parcel.writeString(this.publisherEmail)
        parcel.writeString(this.publisherWebsite)
        parcel.writeString(this.privacyPolicyWebsite)
        parcel.writeString(this.licenseAgreementWebsite)
        parcel.writeString(this.imageDataVersion)
        // Booleans are written as 1 or 0, and the reader treats any nonzero int as true.
        parcel.writeInt(if (this.avoidCache) 1 else 0)
        parcel.writeString(this.iosAppStoreLink)
        // The size goes first so the reader knows where the sticker records end.
        parcel.writeInt(this.stickers.size)
        for (sticker in this.stickers) {
            sticker.writeToParcel(parcel, 0)
        }
        parcel.writeLong(this.totalSize)
        parcel.writeString(this.androidPlayStoreLink)
        parcel.writeInt(if (this.isWhitelisted) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: android.os.Parcelable.Creator<StickerPack> =
            object : android.os.Parcelable.Creator<StickerPack> {
                override fun createFromParcel(parcel: Parcel): StickerPack {
                    return StickerPack(parcel)
                }

                override fun newArray(size: Int): Array<StickerPack?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
