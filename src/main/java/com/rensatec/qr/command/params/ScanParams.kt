/*
 * Parcelable scanner options. writeToParcel and CREATOR must keep the same field order, since the
 * parcel stores only the values in sequence.
 */
package com.rensatec.qr.command.params

import android.os.Parcel
import android.os.Parcelable

data class ScanParams(
    val codeType: String?,
    val flash: Boolean,
    val autoFocus: Boolean,
    val requestCode: Int? = null
) : Parcelable {

    override fun describeContents() = 0
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(codeType)
        // The booleans are stored as 1 or 0 ints and read back as "not zero", so true round-trips
        // as 1.
        parcel.writeInt(if (flash) 1 else 0)
        parcel.writeInt(if (autoFocus) 1 else 0)
        // presence flag, followed by the value when set
        if (requestCode != null) {
            parcel.writeInt(1)
            parcel.writeInt(requestCode)
        } else {
            parcel.writeInt(0)
        }
    }

    companion object CREATOR : Parcelable.Creator<ScanParams> {

        /**
         * Reads codeType, flash, autoFocus, then the flag. For example, the ints 1, 0, 1, 5 give
         * flash true, autoFocus false and requestCode 5.
         */
        override fun createFromParcel(parcel: Parcel) = ScanParams(
            parcel.readString(),
            parcel.readInt() != 0,
            parcel.readInt() != 0,
            parcel.readInt().let { if (it != 0) parcel.readInt() else null }
        )

        override fun newArray(size: Int) = arrayOfNulls<ScanParams?>(size)

    }
}
