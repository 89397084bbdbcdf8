/*
 * Holds one sticker's image file name, emoji list and size. Gson maps the name to the "image_file"
 * key, and the class implements Parcelable so it can pass between Android components.
 */
package com.dravevex.stickers.utils.wp

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * A sticker with its image file name, emojis and size.
 */
data class Sticker(
    @SerializedName("image_file") @Expose var imageFileName: String,
    @Expose var emojis: List<String>,
    var size: Long = 0
) : Parcelable {

  constructor(imageFileName: String, emojis: List<String>) : this(imageFileName, emojis, 0L)

  companion object CREATOR : Parcelable.Creator<Sticker> {
    // Reads the fields in the same order writeToParcel writes them; the !! calls throw if the name
    // or list comes back null.
    override fun createFromParcel(parcel: Parcel) = Sticker(
        parcel.readString()!!,
        parcel.createStringArrayList()!!,
        parcel.readLong()
    )

    override fun newArray(size: Int) = arrayOfNulls<Sticker>(size)
  }

  override fun describeContents() = 0

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(imageFileName)
    parcel.writeStringList(emojis)
    parcel.writeLong(size)
  }
}
