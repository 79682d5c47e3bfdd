/*
 * Carries keypad input options, such as type, length limits, messages and button options, through
 * an Android Parcel. A new instance starts with keypad type 5, maximum length 16, minimum length 0
 * and all flags false. writeToParcel writes every field in a fixed order, and
 * TranskeyParamsCreator must read them back in that same order.
 */
package com.quarira.transkey;

import android.os.Parcel;
import android.os.Parcelable;

public class TranskeyParams implements Parcelable
{
    public int keypadType = 5;
    public int inputType = 0;
    public int inputMaxLength = 16;
    public int inputMinLength = 0;
    public boolean disableSymbol = false;
    public boolean disableSpace = false;
    public String nameLabel;
    public String disableSymbolMessage;
    public String hint;
    public String maxLengthMessage;
    public String minLengthMessage;
    public String popupTitle;

    public int cancelBtnOption = 0;
    public int completeBtnOption = 0;
    public boolean useRandomNumpad = false;
    
    public TranskeyParams() 
    {

    }

    /**
     * Android rebuilds instances through this static field, so TranskeyParamsCreator's reads must
     * mirror writeToParcel.
     */
    public static final Parcelable.Creator<TranskeyParams> CREATOR
        = new TranskeyParamsCreator();
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Changing this sequence changes the wire format for the creator.
        out.writeInt(keypadType);
        out.writeInt(inputType);
        out.writeString(nameLabel);
        out.writeInt(inputMaxLength);
        out.writeInt(inputMinLength);

        // These one-element arrays carry disableSymbol and then disableSpace, one flag per array.
        boolean[] arrayfloatingKeyboard = {this.disableSymbol};
        out.writeBooleanArray(arrayfloatingKeyboard);

        boolean[] arraysecureRandom = {this.disableSpace};
        out.writeBooleanArray(arraysecureRandom);

        out.writeString(disableSymbolMessage);
        out.writeString(hint);
        out.writeString(maxLengthMessage);
        out.writeString(minLengthMessage);

        out.writeInt(cancelBtnOption);
        out.writeInt(completeBtnOption);

        out.writeString(popupTitle);

        boolean[] arraynumpd = {this.useRandomNumpad};
        out.writeBooleanArray(arraynumpd);
    }
}
