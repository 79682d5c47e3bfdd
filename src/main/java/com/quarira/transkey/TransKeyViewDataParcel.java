/*
 * Bundles keypad view settings (geometry, counts, flags, texts and image bytes) so they can be
 * sent through an Android Parcel. writeToParcel writes every field, but in an order unrelated to
 * their declaration; the reader in ViewDataParcelCreator must consume values in exactly that
 * order.
 */
package com.quarira.transkey;

import android.os.Parcel;
import android.os.Parcelable;

public class TransKeyViewDataParcel implements Parcelable
{

    int maxCount;
    int viewType;
    int cellCount;
    int columns;
    int rows;
    int index;
    int startX;
    int startY;
    int endX;
    int endY;
    int style;
    int level;
    int padding;

    int	cellWidth;
    int	cellHeight;
    int timeout;

    boolean isSecure;
    boolean isShuffled;
    boolean isAnimated;
    boolean isLocked;
    boolean isVisible;
    boolean isFocusable;
    boolean isRandomized;
    boolean isEnabled;
    boolean isCancelable;
    boolean isHighlighted;
    boolean isDismissable;

    String label;
    String hintText;
    String title;
    /**
     * These strings start empty and are written as empty rather than null on a fresh instance;
     * label, hintText and title start null.
     */
    String prompt = "";
    String keyMapping = "";

    String errorText = "";
    /**
     * Holds two slots, both null until set, and is written as a whole array.
     */
    String[] buttonLabels = new String[2];
    byte[] imageData;
    
    String inputText = "";

    public TransKeyViewDataParcel()
    {
    }

    /**
     * Android rebuilds instances through this static field; ViewDataParcelCreator's reads must
     * match writeToParcel's sequence field for field.
     */
    public static final Parcelable.Creator<TransKeyViewDataParcel> CREATOR
    = new ViewDataParcelCreator();

    @Override
    public int describeContents()
    {
        // 0 means no file descriptors are among the written values.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        // The write order here is the wire format; moving, adding or removing a write without the
        // same change in the creator shifts every value after it.
        out.writeInt(viewType);
        out.writeInt(cellCount);
        out.writeInt(columns);
        out.writeInt(cellWidth);
        out.writeString(title);
        out.writeStringArray(buttonLabels);
        out.writeString(inputText);
        out.writeByteArray(imageData);
        out.writeInt(padding);
        out.writeInt(rows);
        out.writeInt(cellHeight);

        // Each boolean goes out as its own one-element array, so the reader must read one array
        // per flag, in this order.
        boolean[] array =
        { this.isShuffled };
        out.writeBooleanArray(array);

        boolean[] array1 =
        { this.isSecure };
        out.writeBooleanArray(array1);

        boolean[] array2 =
        { this.isEnabled };
        out.writeBooleanArray(array2);

        out.writeString(hintText);
        out.writeString(prompt);
        out.writeString(errorText);

        out.writeInt(maxCount);
        out.writeInt(startX);
        out.writeInt(startY);
        out.writeInt(endX);
        out.writeInt(endY);

        boolean[] arraynt =
        { this.isVisible };
        out.writeBooleanArray(arraynt);

        boolean[] arraynv =
        { this.isFocusable };
        out.writeBooleanArray(arraynv);

        out.writeString(keyMapping);

        out.writeInt(timeout);

        boolean[] arrayiscancelabel =
        { this.isCancelable };
        out.writeBooleanArray(arrayiscancelabel);


        out.writeInt(style);
        out.writeInt(level);

        boolean[] arrayishighlighted =
        { this.isHighlighted };
        out.writeBooleanArray(arrayishighlighted);

        boolean[] arrayislocked =
        { this.isLocked };
        out.writeBooleanArray(arrayislocked);

        boolean[] arrayisRandomized =
        { this.isRandomized };
        out.writeBooleanArray(arrayisRandomized);

        out.writeInt(index);

        boolean[] arrayisAnimated =
        { this.isAnimated };
        out.writeBooleanArray(arrayisAnimated);

        out.writeString(label);

        boolean[] arrayisdismissable =
        { this.isDismissable };
        out.writeBooleanArray(arrayisdismissable);
    }
}
