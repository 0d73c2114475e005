package com.ly.camera.cuterabbit.dao

import android.os.Parcel
import android.os.Parcelable

/**
 * The pages of one scan as they move between the camera, preview, save and document screens.
 * text holds a decoded QR code; type is the level the document was saved at.
 */
class Photo(
    var name: String,
    var text: String?,
    var images: MutableList<String>?,
    var texts: MutableList<String>?,
    var type: Int,
    var time: Long,
    var cardType: String?
) : Parcelable {
    var id: Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(text)
        parcel.writeStringList(images)
        parcel.writeStringList(texts)
        parcel.writeInt(type)
        parcel.writeLong(time)
        parcel.writeString(cardType)
        parcel.writeInt(id)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Photo> {
        override fun createFromParcel(parcel: Parcel): Photo = Photo(
            parcel.readString() ?: "", parcel.readString(), parcel.createStringArrayList(),
            parcel.createStringArrayList(), parcel.readInt(), parcel.readLong(), parcel.readString()
        ).apply { id = parcel.readInt() }

        override fun newArray(size: Int): Array<Photo?> = arrayOfNulls(size)
    }
}
