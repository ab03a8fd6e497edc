package com.jalvinor.zhang.calligraphy.util.oss

import android.os.Parcel
import android.os.Parcelable

/**
 * One file of the file store: fileName is its name ("Kai.ttf"), fileId the id it is downloaded
 * by ("字体/楷体/Kai.ttf"). Parcelable so it can travel in an Intent.
 */
class OssFile(var fileName: String = "", var fileId: String = "") : Parcelable {

    constructor(parcel: Parcel) : this(parcel.readString() ?: "", parcel.readString() ?: "")

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(fileName)
        dest.writeString(fileId)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<OssFile> {
        override fun createFromParcel(parcel: Parcel) = OssFile(parcel)

        override fun newArray(size: Int) = arrayOfNulls<OssFile>(size)
    }
}
