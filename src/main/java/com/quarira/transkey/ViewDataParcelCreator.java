package com.quarira.transkey;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads {@link TransKeyViewDataParcel} in the order of its writeToParcel.
 */
class ViewDataParcelCreator implements Parcelable.Creator<TransKeyViewDataParcel> {
    public TransKeyViewDataParcel createFromParcel(Parcel in) {
        TransKeyViewDataParcel data = new TransKeyViewDataParcel();
        data.viewType = in.readInt();
        data.cellCount = in.readInt();
        data.columns = in.readInt();
        data.cellWidth = in.readInt();
        data.title = in.readString();
        data.buttonLabels = in.createStringArray();
        data.inputText = in.readString();
        data.imageData = in.createByteArray();
        data.padding = in.readInt();
        data.rows = in.readInt();
        data.cellHeight = in.readInt();
        data.isShuffled = in.createBooleanArray()[0];
        data.isSecure = in.createBooleanArray()[0];
        data.isEnabled = in.createBooleanArray()[0];
        data.hintText = in.readString();
        data.prompt = in.readString();
        data.errorText = in.readString();
        data.maxCount = in.readInt();
        data.startX = in.readInt();
        data.startY = in.readInt();
        data.endX = in.readInt();
        data.endY = in.readInt();
        data.isVisible = in.createBooleanArray()[0];
        data.isFocusable = in.createBooleanArray()[0];
        data.keyMapping = in.readString();
        data.timeout = in.readInt();
        data.isCancelable = in.createBooleanArray()[0];
        data.style = in.readInt();
        data.level = in.readInt();
        data.isHighlighted = in.createBooleanArray()[0];
        data.isLocked = in.createBooleanArray()[0];
        data.isRandomized = in.createBooleanArray()[0];
        data.index = in.readInt();
        data.isAnimated = in.createBooleanArray()[0];
        data.label = in.readString();
        data.isDismissable = in.createBooleanArray()[0];
        return data;
    }

    public TransKeyViewDataParcel[] newArray(int size) {
        return new TransKeyViewDataParcel[size];
    }
}
