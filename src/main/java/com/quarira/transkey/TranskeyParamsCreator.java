package com.quarira.transkey;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads {@link TranskeyParams} in the order of its writeToParcel.
 */
class TranskeyParamsCreator implements Parcelable.Creator<TranskeyParams> {
    public TranskeyParams createFromParcel(Parcel in) {
        TranskeyParams params = new TranskeyParams();
        params.keypadType = in.readInt();
        params.inputType = in.readInt();
        params.nameLabel = in.readString();
        params.inputMaxLength = in.readInt();
        params.inputMinLength = in.readInt();
        params.disableSymbol = in.createBooleanArray()[0];
        params.disableSpace = in.createBooleanArray()[0];
        params.disableSymbolMessage = in.readString();
        params.hint = in.readString();
        params.maxLengthMessage = in.readString();
        params.minLengthMessage = in.readString();
        params.cancelBtnOption = in.readInt();
        params.completeBtnOption = in.readInt();
        params.popupTitle = in.readString();
        params.useRandomNumpad = in.createBooleanArray()[0];
        return params;
    }

    public TranskeyParams[] newArray(int size) {
        return new TranskeyParams[size];
    }
}
