/*
 * Parcelable pair of a channel name and a Bundle payload. writeToParcel and the Parcel constructor
 * move both fields in the same order, and CREATOR lets Android rebuild single instances and arrays
 * from a Parcel.
 */
package com.rensatec.cellscore.channel.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class ChannelStore implements Parcelable {
    //region Constructor
    public ChannelStore(String name, Bundle payload) {
        this.name = name;
        this.payload = payload;
    }
    //endregion

    //region Getters and setters
    public String getName() {
        return name;
    }

    public Bundle getPayload() {
        return payload;
    }
    //endregion

    //region Parcelable
    protected ChannelStore(Parcel in) {
        // Reads must follow the write order, name first and payload second; the bundle is read
        // with this class's class loader so Parcelables stored in it can be resolved.
        name = in.readString();
        payload = in.readBundle(getClass().getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeBundle(payload);
    }

    @Override
    public int describeContents() {
        // Zero means the contents declare no special objects such as file descriptors.
        return 0;
    }

    public static final Parcelable.Creator<ChannelStore> CREATOR = new Parcelable.Creator<ChannelStore>() {
        @Override
        public ChannelStore createFromParcel(Parcel in) {
            return new ChannelStore(in);
        }

        @Override
        public ChannelStore[] newArray(int size) {
            // The array slots start as null for the framework to fill.
            return new ChannelStore[size];
        }
    };
    //endregion

    //region Fields
    private String name;
    private Bundle payload;
    //endregion
}
