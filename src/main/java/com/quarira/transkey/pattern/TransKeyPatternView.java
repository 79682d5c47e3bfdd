/*
 * Extends PatternView so each added cell becomes a 16-byte block that is encrypted and appended to
 * transKeyViewData.cipherData, where owners read it back. setTransKeyCipher and
 * setTransKeyViewData must be called before drawing, since encryptCell uses both. When
 * useRandomData is set, some cells are preceded by a decoy block, and only real cells raise
 * dataLength. handleActionUp calls clearCipherData and zeroes the block counter, so the first
 * block of the next pattern replaces cipherData.
 */
package com.quarira.transkey.pattern;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.me.zhanghai.android.patternlock.PatternView;
import com.quarira.transkey.KeypadOptions;
import com.quarira.transkey.TransKeyCipher;
import com.quarira.transkey.util.Logger;
import com.quarira.transkey.util.RandomBytes;

public class TransKeyPatternView extends PatternView {
    private final String tag = this.getClass().getSimpleName();
    public TransKeyCipher transKeyCipher;
    public KeypadOptions transKeyViewData;
    /**
     * Blocks appended since the last handleActionUp, decoys included; sizes the grown cipherData
     * array.
     */
    private int encryptedCellCount=0;
    private final int cellLimit = 5;



    public TransKeyPatternView(Context context) {
        this(context, null);
    }

    public TransKeyPatternView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TransKeyPatternView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        selfView = this;
    }

    public void setTransKeyCipher(TransKeyCipher transKeyCipher) {
        this.transKeyCipher = transKeyCipher;
    }

    public TransKeyCipher getTransKeyCipher()
    {
        return transKeyCipher;
    }

    public void setTransKeyViewData(KeypadOptions transPatternView) {
        this.transKeyViewData = transPatternView;
    }

    public KeypadOptions getTransKeyViewData()
    {
        return transKeyViewData;
    }

    public void setPatternColor(int patternColor, int cursorColor) {
        patternCellColor = patternColor;
        regularCellColor = cursorColor;
    }
    public void setLineColor(int lineColor) {
        pathColor = lineColor;
        currentPathColor = pathColor;
    }

    public void setTalkBack(boolean b)
    {
        talkBack = b;
    }
    @Override
    public void setInStealthMode(boolean inStealthMode) {
        super.setInStealthMode(inStealthMode);
    }



    @Override
    public void addCellToPattern(Cell pdc) {
        RandomBytes rand = RandomBytes.getInstance();
        // When nextInt(10) returns 0 to 4, a decoy block is encrypted before the real one, and
        // encryptCell drops it unless useRandomData is set; the real block is added before the
        // superclass records the cell.
        if (rand.nextInt(10) < 5) {
            encryptCell(pdc, true);
        }
        encryptCell(pdc, false);
        super.addCellToPattern(pdc);
    }

    @Override
    public void handleActionUp() {
        // The reset follows the superclass call, so anything that call triggers still reads this
        // pattern's blocks.
        super.handleActionUp();
        // discard the encrypted cells of this pattern
        transKeyViewData.clearCipherData();
        encryptedCellCount = 0;
    }

    private View selfView;
    private void encryptCell(Cell pdc, Boolean randomTile) {
        //If we are not doing random tiles and this is one then return
        if (randomTile && !transKeyViewData.useRandomData)
            return;

        // Skip negative cell indices other than -4
        if (pdc.index < 0 && pdc.index != -4)
            return;

        // A real cell with index 0 starts 11, 1 and index 8 starts 11, 9; index -4 passes the
        // check above and starts 11, -3. Bytes 2 to 15 stay zero unless useRandomData fills them.
        byte[] data = new byte[16];
        if (randomTile) {
            // random tiles are marked with 0xFF
            data[0] = -1;
            data[1] = -1;
        } else {
            data[0] = 11;
            data[1] = (byte)(pdc.index + 1);
        }

        if (transKeyViewData.useRandomData) {
            RandomBytes rand = RandomBytes.getInstance();
            byte[] randData;
            randData = new byte[14];
            rand.nextBytes(randData);
            System.arraycopy(randData, 0, data, 2, randData.length);
        }

        try {
            byte[] encryptedData = transKeyCipher.encryptData(data, 16);

            // Grows cipherData by one block: the new array holds (count + 1) * 16 bytes, so a
            // third block makes 48; this relies on every earlier block being exactly 16 bytes.
            if (encryptedCellCount > 0) {
                byte[] encryptedPatternEntry = new byte[(encryptedCellCount + 1) * 16];
                System.arraycopy(transKeyViewData.cipherData, 0, encryptedPatternEntry, 0, transKeyViewData.cipherData.length);
                System.arraycopy(encryptedData, 0, encryptedPatternEntry, transKeyViewData.cipherData.length, encryptedData.length);
                transKeyViewData.cipherData = encryptedPatternEntry;
            } else {
                transKeyViewData.cipherData = encryptedData;
            }
            // Only real cells raise dataLength; decoys add to encryptedCellCount alone.
            if (randomTile == false)
                transKeyViewData.dataLength++;

            encryptedCellCount++;

        } catch (Exception ex) {
            // On an encryption failure the cell is left out of cipherData and both counters.
            Logger.log(tag, ex.getStackTrace().toString());
        }
    }


}
