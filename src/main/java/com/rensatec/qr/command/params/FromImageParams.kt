/*
 * Parcelable arguments for decoding a code from a base64 image. writeToParcel and CREATOR must
 * handle the fields in the same order, because the parcel holds only the values, not their names.
 */
package com.rensatec.qr.command.params

import android.os.Parcel
import android.os.Parcelable

data class FromImageParams(
    val codeType: String?,
    val base64Image: String?,
    val requestCode: Int? = null
) : Parcelable {

    /**
     * No file descriptors are written, so the flags are 0.
     */
    override fun describeContents() = 0
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(codeType)
        parcel.writeString(base64Image)
        // presence flag, followed by the value when set
        if (requestCode != null) {
            parcel.writeInt(1)
            parcel.writeInt(requestCode)
        } else {
            parcel.writeInt(0)
        }
    }

    companion object CREATOR : Parcelable.Creator<FromImageParams> {

        /**
         * Reads in write order: codeType, base64Image, then the presence flag. For example, flag 0
         * gives a null requestCode and reads no further, while 1 then 42 gives 42.
         */
        override fun createFromParcel(parcel: Parcel) = FromImageParams(
            parcel.readString(),
            parcel.readString(),
            parcel.readInt().let { if (it != 0) parcel.readInt() else null }
        )

        override fun newArray(size: Int) = arrayOfNulls<FromImageParams?>(size)

    }
}
