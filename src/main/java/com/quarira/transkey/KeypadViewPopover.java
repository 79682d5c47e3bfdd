/*
 * Builds a scrambled on-screen keypad inside a RelativeLayout. Every constructor stores its
 * options and then calls initKeypad. That method fills keySequence with the encoded key table for
 * the keypad type, inserts blank entries at random positions or copies them from a given layout,
 * inflates the keypad layout, measures the screen in DetectResolution, and builds the rows in
 * createKeyboardLayOut. Each character key is decoded with TransKeyCipher.DEC_WORD, given an image
 * by its character class, sized by scaleRate and registered in keysById with its on-screen
 * rectangle. Unless keypadMode is 1, onInterceptTouchEvent hit-tests touches against those
 * rectangles to highlight keys and report releases, and onClick reports taps; both pass the
 * KeypadButton to the listener set by setKeypadActionListener.
 */
package com.quarira.transkey;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.quarira.transkey.option.ITransKeyOption;
import com.quarira.transkey.util.Logger;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class KeypadViewPopover
extends RelativeLayout
implements View.OnClickListener,
View.OnTouchListener,
ITransKeyOption {
    /**
     * Negative key codes mark function and blank buttons. Character buttons use their creation
     * index (0 and up) as keyCode, which is why setKeyBackground and setKeyImage treat keyCode < 0
     * as a non-character key.
     */
    public static final int KEY_SKIP = -10;
    public static final int KEY_SHIFT = -1;
    public static final int KEY_SPACE = -4;
    public static final int KEY_SYMBOL = -7;
    public static final int KEY_LONG_PRESS = -8;
    public static final int KEY_DELETE = -3;
    public static final int KEY_CANCEL = -5;
    private static final String DEFAULT_LABEL = "";
    public static final int KEY_ENTER = -2;
    private static final String DEFAULT_TEXT = "";
    public static final int KEY_DONE = -6;
    public static final int KEY_BLANK = -9;
    /**
     * Resource id names for the four character rows and the function row. Index 4 is the bottom
     * function row that createKeyboardLayOut and getSpaceKey look up.
     */
    static final String[] ROW_LAYOUT_IDS = {StringDecoder.decode("transkey_keypad_row0"),
            StringDecoder.decode("transkey_keypad_row1"),
            StringDecoder.decode("transkey_keypad_row2"),
            StringDecoder.decode("transkey_keypad_row3"),
            StringDecoder.decode("transkey_keypad_row_func")};
    /**
     * Per-type key tables. initKeypad appends each entry to keySequence as a char, and
     * createKeyboardLayOut turns it back into a character with TransKeyCipher.DEC_WORD. The type 4
     * table has 10 entries, and each table for types 5 to 9 has 36.
     */
    private static int[] KEY_CODES_TYPE4 = { 0x89, 0x19, 0x99, 0x29, 0xa9, 0x39, 0xb9, 0x49, 0xc9, 0x09 };
    private static int[] KEY_CODES_TYPE5 = { 0x89, 0x19, 0x99, 0x29, 0xa9, 0x39, 0xb9, 0x49, 0xc9, 0x09, 0x8b, 0xbb, 0xa3, 0x1b, 0x2b, 0xcb, 0xab, 0xc3, 0xf3, 0x0b, 0x83, 0x9b, 0x23, 0x33, 0xb3, 0x43, 0x53, 0xd3, 0x63, 0x5b, 0x4b, 0x93, 0x3b, 0x13, 0x73, 0xe3 };
    private static int[] KEY_CODES_TYPE6 = { 0x89, 0x19, 0x99, 0x29, 0xa9, 0x39, 0xb9, 0x49, 0xc9, 0x09, 0x8a, 0xba, 0xa2, 0x1a, 0x2a, 0xca, 0xaa, 0xc2, 0xf2, 0x0a, 0x82, 0x9a, 0x22, 0x32, 0xb2, 0x42, 0x52, 0xd2, 0x62, 0x5a, 0x4a, 0x92, 0x3a, 0x12, 0x72, 0xe2 };
    private static int[] KEY_CODES_TYPE7 = { 0x89, 0x19, 0x99, 0x29, 0xa9, 0x39, 0xb9, 0x49, 0xc9, 0x09, 0x83, 0x13, 0x93, 0x23, 0xa3, 0x33, 0xb3, 0x43, 0xc3, 0x53, 0xd3, 0x63, 0xe3, 0x73, 0xf3, 0x0b, 0x8b, 0x1b, 0x9b, 0x2b, 0xab, 0x3b, 0xbb, 0x4b, 0xcb, 0x5b };
    private static int[] KEY_CODES_TYPE8 = { 0x89, 0x19, 0x99, 0x29, 0xa9, 0x39, 0xb9, 0x49, 0xc9, 0x09, 0x82, 0x12, 0x92, 0x22, 0xa2, 0x32, 0xb2, 0x42, 0xc2, 0x52, 0xd2, 0x62, 0xe2, 0x72, 0xf2, 0x0a, 0x8a, 0x1a, 0x9a, 0x2a, 0xaa, 0x3a, 0xba, 0x4a, 0xca, 0x5a };
    private static int[] KEY_CODES_TYPE9 = { 0x81, 0x02, 0x91, 0x21, 0xa1, 0x7a, 0x31, 0x51, 0x41, 0xc1, 0x89, 0x19, 0x99, 0x29, 0xa9, 0x39, 0xb9, 0x49, 0xc9, 0x09, 0xe1, 0xfa, 0xe9, 0xd1, 0xda, 0xea, 0xdb, 0xeb, 0xd9, 0x59, 0xb1, 0x11, 0x61, 0x71, 0xf1, 0xf9 };
    /**
     * Drawable names for blank keys. setKeyImage compares against SPACE_IMAGE to give a key the
     * same image for the normal and pressed states and to place it as a background rather than a
     * foreground image.
     */
    static String SPACE_IMAGE_TYPE4 = "transkey_numpad_blank";
    static String SPACE_IMAGE = "transkey_key_blank";
    /**
     * Indexes into KEY_IMAGE_PREFIXES. An image name is a prefix followed by a number that depends
     * on the character class or the function-key pair.
     */
    static int PREFIX_INDEX_LOWER = 0;
    static int PREFIX_INDEX_UPPER = 1;
    static int PREFIX_INDEX_DIGIT = 2;
    static int PREFIX_INDEX_SYMBOL = 3;
    static int PREFIX_INDEX_DIGIT_TYPE4 = 4;
    static int PREFIX_INDEX_SPACE = 5;
    static int PREFIX_INDEX_LABEL_TYPE4 = 6;
    static String[] KEY_IMAGE_PREFIXES = {StringDecoder.decode("transkey_lower_"),
            StringDecoder.decode("transkey_upper_"),
            StringDecoder.decode("transkey_digit_"),
            StringDecoder.decode("transkey_symbol_"),
            StringDecoder.decode("transkey_numpad_"),
            StringDecoder.decode("transkey_fn_"),
            StringDecoder.decode("transkey_numfn_")};
    /**
     * Table lengths for keypad types 5 to 9, in that order; each is 36.
     */
    static int[] KEYS_PER_TYPE = {KeypadViewPopover.KEY_CODES_TYPE5.length, KeypadViewPopover.KEY_CODES_TYPE6.length,
            KeypadViewPopover.KEY_CODES_TYPE7.length, KeypadViewPopover.KEY_CODES_TYPE8.length,
            KeypadViewPopover.KEY_CODES_TYPE9.length};
    /**
     * Function-key layouts as {image number, key code} pairs. createKeyboardLayOut places
     * LAYOUT_DEFAULT pairs 0 and 1 in row 3 at columns 0 and 8 and counts them in bottomIndex, so
     * the bottom row resumes at pair 2. With the default table the bottom row gets the shift,
     * enter, space and cancel codes; with LAYOUT_TYPE9 it gets delete, space and cancel. Type 4
     * never builds row 3, so both LAYOUT_TYPE4 pairs go to the bottom row.
     */
    static final int[][] LAYOUT_DEFAULT = { { 0, -6 }, { 1, -8 }, { 2, -1 }, { 3, -2 }, { 4, -4 }, { 5, -5 } };
    static final int[][] LAYOUT_TYPE9 = { { 0, -6 }, { 1, -8 }, { 6, -3 }, { 4, -4 }, { 5, -5 } };
    static final int[][] LAYOUT_TYPE4 = { { 0, -8 }, { 1, -5 } };
    String packageName;
    IKeypadActionListener keyListener;
    private int keyBgNormal;
    Context context;
    /**
     * Maps a span of n columns (1-based) to the pixel width of n keys plus n-1 gaps.
     * DetectResolution builds it and snapToColumn reads it.
     */
    Map<Integer, Integer> columnOffsets;
    DeviceInfo deviceInfo;
    private int keyBgPressedType4;
    /**
     * Set once the finger moves onto a different key than the one pressed, or off all keys. The
     * release is then reported by onInterceptTouchEvent instead of by a click.
     */
    protected boolean touchSlidOff;
    private int keyBgPressed;
    private int keyBgWide;
    private int keyBgNormalType4;
    public int keypadType;
    Resources resources;
    /**
     * The key under the finger at ACTION_DOWN, or null. onInterceptTouchEvent compares later
     * positions against it.
     */
    protected KeypadButton pressedKey;
    /**
     * Encoded key characters and ' ' blank entries in display order. createKeyboardLayOut reads it
     * left to right, row by row.
     */
    StringBuffer keySequence;
    LayoutInflater inflater;
    View keypadView;
    /**
     * Character buttons keyed by their decoded character, including special characters drawn
     * blank. Filled by KeyInfoAddList and scanned by GetCurrentKeyInfo. A repeated character
     * replaces the earlier button.
     */
    Map<Integer, Object> keysById = new HashMap<>();
    /**
     * Scaled size of the first registered key image. It is computed once in KeyInfoAddList and
     * then used for every key position.
     */
    int cachedKeyWidth = 0;
    int cachedKeyHeight = 0;
    /**
     * Scaled width of the function key that opens row 3. KeyInfoAddList uses it to decide whether
     * row-3 characters shift by one or two columns.
     */
    int row3FirstKeyWidth = 0;
    int touchX = 0;
    int touchY = 0;
    /**
     * keyIndex of the highlighted key during a drag; 0 means none. Both are reset after a release
     * or a click.
     */
    int lastKeyId = 0;
    int currentKeyId = 0;
    private boolean supported = true;
    /**
     * Characters that type 9 keypads draw as blank, non-clickable keys; copied from
     * TransKeyPopOver.specialChars when the layout is built.
     */
    private String specialChars = "";
    /**
     * Count of such blanked keys in each of the four rows, banded by keyCode in
     * createKeyboardLayOut.
     */
    private int[] rowKeyCounts = new int[4];
    int targetLength = 4;
    int screenWidth = 0;
    int screenHeight = 0;
    float dpi = 0.0f;
    float density = 1.0f;
    /**
     * Factor from a drawable's intrinsic pixels to on-screen pixels, set in DetectResolution.
     * Every key width, height and gap is multiplied by it.
     */
    float scaleRate = 0.0f;
    private float editCharScaleRate = 0.0f;
    int topOffset = 0;
    int verticalMargin = 0;
    int horizontalMargin = 0;
    int keySpacing = 0;
    int keySpacingType4 = 0;
    int keySpacingDefault = 0;
    int extraSpacing = 0;
    boolean shuffleKeys = false;
    int bottomMargin = 0;
    private int keyVerticalPadding = 0;
    private int extraTopOffset = 0;
    boolean suppressCancelPressed = false;
    int keypadWidth = 0;
    boolean soundDisabled = false;
    /**
     * When 1, onInterceptTouchEvent does no tracking of its own, and character keys use a
     * state-list background that shows the pressed look by itself.
     */
    int keypadMode = 0;
    boolean useLabelDescriptions = false;
    boolean fixedLayout = false;
    boolean useAltLabels = false;
    int labelStyle = 0;
    private final int maxKeysInRow;
    private final int numRows;
    private final int numRowsType4;
    private final int numRowsAlt;
    private final int keysPerRow;
    private final float referenceWidth;
    private final float referenceHeight;
    private KeypadButton activeKey;

    /**
     * Stores the layout options, then calls initKeypad, which builds the whole keypad at once.
     * Every field read while building (bottomMargin, keyVerticalPadding, keypadWidth, label
     * options) must be assigned before that call, so new options need to be set above it.
     */
    public KeypadViewPopover(Context context, int keypadType, int targetLength, StringBuffer spaceLayout, int extraSpacing, boolean shuffleKeys, int bottomMargin, int keyVerticalPadding, boolean suppressCancelPressed, int keypadWidth, boolean soundDisabled, int keypadMode) {
        super(context);
        this.maxKeysInRow = 11;
        this.numRows = 4;
        this.numRowsType4 = 4;
        this.numRowsAlt = 4;
        this.keysPerRow = 10;
        this.referenceWidth = 480.0f;
        this.referenceHeight = 800.0f;
        this.activeKey = null;
        this.bottomMargin = bottomMargin;
        this.suppressCancelPressed = suppressCancelPressed;
        this.keyVerticalPadding = keyVerticalPadding;
        this.keypadWidth = keypadWidth;
        this.initKeypad(keypadType, targetLength, spaceLayout, extraSpacing, shuffleKeys, soundDisabled, keypadMode);
    }

    /**
     * Leaves bottomMargin at 0, so setKeyMargins gives row 3 no bottom margin.
     */
    public KeypadViewPopover(Context context, int keypadType, int targetLength, StringBuffer spaceLayout, int extraSpacing, boolean shuffleKeys, int keypadWidth, boolean soundDisabled, int keypadMode) {
        super(context);
        this.maxKeysInRow = 11;
        this.numRows = 4;
        this.numRowsType4 = 4;
        this.numRowsAlt = 4;
        this.keysPerRow = 10;
        this.referenceWidth = 480.0f;
        this.referenceHeight = 800.0f;
        this.activeKey = null;
        this.keypadWidth = keypadWidth;
        this.initKeypad(keypadType, targetLength, spaceLayout, extraSpacing, shuffleKeys, soundDisabled, keypadMode);
    }

    /**
     * Passes a null layout, so initKeypad always draws fresh random blank positions.
     */
    public KeypadViewPopover(Context context, int keypadType, int targetLength, int extraSpacing, boolean shuffleKeys, int keypadWidth, boolean soundDisabled, int keypadMode, int keyVerticalPadding, int extraTopOffset, boolean useLabelDescriptions, boolean fixedLayout, int labelStyle) {
        super(context);
        this.maxKeysInRow = 11;
        this.numRows = 4;
        this.numRowsType4 = 4;
        this.numRowsAlt = 4;
        this.keysPerRow = 10;
        this.referenceWidth = 480.0f;
        this.referenceHeight = 800.0f;
        this.activeKey = null;
        this.keypadWidth = keypadWidth;
        this.keyVerticalPadding = keyVerticalPadding;
        this.extraTopOffset = extraTopOffset;
        this.useLabelDescriptions = useLabelDescriptions;
        this.fixedLayout = fixedLayout;
        this.labelStyle = labelStyle;
        this.initKeypad(keypadType, targetLength, null, extraSpacing, shuffleKeys, soundDisabled, keypadMode);
    }

    /**
     * The fullest form. It sets every layout option, including the alternate shift label and
     * bottomMargin, before building with random blank positions.
     */
    public KeypadViewPopover(Context context, int keypadType, int targetLength, int extraSpacing, boolean shuffleKeys, int bottomMargin, int keyVerticalPadding, int extraTopOffset, boolean suppressCancelPressed, int keypadWidth, boolean soundDisabled, int keypadMode, boolean useLabelDescriptions, boolean fixedLayout, boolean useAltLabels, int labelStyle) {
        super(context);
        this.maxKeysInRow = 11;
        this.numRows = 4;
        this.numRowsType4 = 4;
        this.numRowsAlt = 4;
        this.keysPerRow = 10;
        this.referenceWidth = 480.0f;
        this.referenceHeight = 800.0f;
        this.activeKey = null;
        this.bottomMargin = bottomMargin;
        this.suppressCancelPressed = suppressCancelPressed;
        this.keyVerticalPadding = keyVerticalPadding;
        this.extraTopOffset = extraTopOffset;
        this.useLabelDescriptions = useLabelDescriptions;
        this.fixedLayout = fixedLayout;
        this.useAltLabels = useAltLabels;
        this.labelStyle = labelStyle;
        this.keypadWidth = keypadWidth;
        this.initKeypad(keypadType, targetLength, null, extraSpacing, shuffleKeys, soundDisabled, keypadMode);
    }

    /**
     * Lays out the keypad from keySequence. For rows 0 to 3 (0 to 2 for type 4), each column slot
     * takes the next sequence entry: a ' ' becomes an unregistered blank key, and any other entry
     * is decoded and becomes a character key. Row 3 also gets function keys at columns 0 and 8.
     * The remaining function keys then fill the bottom row. DetectResolution must have run first,
     * because sizes depend on scaleRate and columnOffsets.
     */
    protected void createKeyboardLayOut() {
        // Unless KeypadView.supportStatus is 2, nothing is built and isSupported returns false.
        // keysById then stays empty, so every hit test returns null.
        if (KeypadView.supportStatus != 2) {
            Toast.makeText(this.context, StringDecoder.decode(""), 1).show();
            this.supported = false;
            return;
        }
        this.specialChars = TransKeyPopOver.specialChars;
        // Type 4 uses four columns and its own two-key bottom layout. Type 9 uses LAYOUT_TYPE9.
        // All other types use eleven columns and LAYOUT_DEFAULT.
        int[][] defaultLayout = LAYOUT_DEFAULT;
        int type = this.keypadType;
        int[][] bottomLayout;
        int columns;
        if (type == 4) {
            bottomLayout = LAYOUT_TYPE4;
            this.resources.getIdentifier(SPACE_IMAGE_TYPE4, StringDecoder.decode("drawable"), this.packageName);
            columns = 4;
        } else {
            bottomLayout = type == 9 ? LAYOUT_TYPE9 : defaultLayout;
            this.resources.getIdentifier(SPACE_IMAGE, StringDecoder.decode("drawable"), this.packageName);
            columns = 11;
        }
        int keyCount;
        // keyCount caps the number of character keys taken from the sequence. Once keyIndex
        // reaches it, the current row ends.
        switch (this.keypadType) {
            case 4: {
                keyCount = KEY_CODES_TYPE4.length;
                break;
            }
            case 5: {
                keyCount = KEY_CODES_TYPE5.length;
                break;
            }
            case 6: {
                keyCount = KEY_CODES_TYPE6.length;
                break;
            }
            case 7: {
                keyCount = KEY_CODES_TYPE7.length;
                break;
            }
            case 8: {
                keyCount = KEY_CODES_TYPE8.length;
                break;
            }
            case 9: {
                keyCount = KEY_CODES_TYPE9.length;
                break;
            }
            default: {
                keyCount = 0;
                break;
            }
        }
        String imageName = null;
        // Background ids must be resolved before any setKeyImage call, because setKeyBackground
        // applies them to character keys.
        this.loadResourceIds();
        // bottomIndex counts function keys already placed in row 3 so the bottom row does not
        // repeat them. keyIndex numbers character keys and becomes their keyCode. sequenceIndex is
        // the read position in keySequence, blanks included.
        int bottomIndex = 0;
        int keyIndex = 0;
        int sequenceIndex = 0;
        // For type 4 the condition ends the loop before row 3, so a numpad has three character
        // rows.
        for (int row = 0; row < 4 && (this.keypadType != 4 || row != 3); row++) {
            LinearLayout linearLayout = (LinearLayout)this.findViewById(this.resources.getIdentifier(ROW_LAYOUT_IDS[row], StringDecoder.decode("id"), this.packageName));
            for (int column = 0; column < columns; column++) {
                LinearLayout.LayoutParams functionParams = new LinearLayout.LayoutParams(-2, -2);
                LinearLayout.LayoutParams keyParams = new LinearLayout.LayoutParams(-2, -2);
                // Computes fresh margins for this slot. For row 3 this may also cap the
                // bottomMargin field.
                this.setKeyMargins(functionParams, keyParams, column, row);
                // At row 3, column 0, the function key is added and the same iteration continues
                // to place a character key after it. At column 8 the second function key ends the
                // row by breaking out.
                if (row == 3) {
                    if (column == 0) {
                        if (this.keypadType == 6 || this.keypadType == 8) {
                            // Types 6 and 8 show the shift key already on, with a label variant
                            // when useAltLabels is set. Other types show the plain shift image.
                            imageName = this.useAltLabels ? KEY_IMAGE_PREFIXES[PREFIX_INDEX_SPACE] + StringDecoder.decode("shift_on_label") : KEY_IMAGE_PREFIXES[PREFIX_INDEX_SPACE] + "shift_on";
                        } else {
                            imageName = KEY_IMAGE_PREFIXES[PREFIX_INDEX_SPACE] + StringDecoder.decode("shift");
                        }
                        KeypadButton keypadButton = new KeypadButton(this.context, LAYOUT_DEFAULT[0][1]);
                        Rect rect = this.setKeyImage(keypadButton, imageName, imageName + StringDecoder.decode("_p"));
                        keypadButton.setOnClickListener(this);
                        // Function keys are snapped to a whole number of columns, so a wide key
                        // still lines up with the character grid.
                        functionParams.width = this.snapToColumn(Math.round(rect.right * this.scaleRate));
                        functionParams.height = Math.round(rect.bottom * this.scaleRate);
                        keypadButton.setLayoutParams(functionParams);
                        keypadButton.setFocusable(false);
                        if (this.keypadType == 6 || this.keypadType == 8) {
                            keypadButton.setContentDescription(StringDecoder.decode(""));
                        } else {
                            keypadButton.setContentDescription(StringDecoder.decode(""));
                        }
                        linearLayout.addView(keypadButton);
                        if (this.soundDisabled) {
                            keypadButton.setSoundEffectsEnabled(false);
                        }
                        bottomIndex++;
                        // Stores the unsnapped width. KeyInfoAddList compares it with 1.5 key
                        // widths to see whether the function key takes one or two column
                        // positions.
                        this.row3FirstKeyWidth = Math.round((rect.right - rect.left) * this.scaleRate);
                    }
                    if (column == 8) {
                        imageName = KEY_IMAGE_PREFIXES[PREFIX_INDEX_SPACE] + LAYOUT_DEFAULT[1][0];
                        KeypadButton keypadButton = new KeypadButton(this.context, LAYOUT_DEFAULT[1][1]);
                        Rect rect = this.setKeyImage(keypadButton, imageName, imageName + StringDecoder.decode("_p"));
                        keypadButton.setOnClickListener(this);
                        functionParams.width = this.snapToColumn(Math.round(rect.right * this.scaleRate));
                        functionParams.height = Math.round(rect.bottom * this.scaleRate);
                        keypadButton.setLayoutParams(functionParams);
                        keypadButton.setFocusable(false);
                        if (this.useLabelDescriptions) {
                            keypadButton.setContentDescription(StringDecoder.decode(""));
                        } else {
                            keypadButton.setContentDescription(StringDecoder.decode(""));
                        }
                        linearLayout.addView(keypadButton);
                        if (this.soundDisabled) {
                            keypadButton.setSoundEffectsEnabled(false);
                        }
                        bottomIndex++;
                        break;
                    }
                }
                // A row also ends when the sequence is used up, so the row layouts are only as
                // full as the sequence allows.
                if (sequenceIndex >= this.keySequence.length()) break;
                char encoded = this.keySequence.charAt(sequenceIndex);
                sequenceIndex++;
                // A blank entry becomes keyCode -9 with only the touch listener (onTouch returns
                // false) and no click listener. It is never put into keysById, so a touch on it
                // hits no key.
                if (encoded == ' ') {
                    KeypadButton keypadButton = new KeypadButton(this.context, -9);
                    imageName = this.keypadType == 4 ? SPACE_IMAGE_TYPE4 : SPACE_IMAGE;
                    Rect rect = this.setKeyImage(keypadButton, imageName, imageName);
                    keypadButton.setOnTouchListener(this);
                    keyParams.width = this.snapToColumn(Math.round(rect.right * this.scaleRate));
                    keyParams.height = Math.round(rect.bottom * this.scaleRate);
                    keypadButton.setLayoutParams(keyParams);
                    if (this.useLabelDescriptions) {
                        keypadButton.setContentDescription("");
                    } else {
                        keypadButton.setContentDescription("");
                    }
                    linearLayout.addView(keypadButton);
                } else {
                    // A character entry past keyCount ends the row without consuming the key.
                    if (keyCount <= keyIndex) break;
                    char c = (char)TransKeyCipher.DEC_WORD(encoded);
                    // The image number depends on the character class. A lower-case letter uses
                    // its offset from 'a', so 'c' gives the lower prefix followed by 2. An
                    // upper-case letter uses its offset from 'A'. A digit uses its keyIndex, not
                    // its value. Any other non-space character uses keyIndex: keyIndex 10 to 20
                    // uses the digit prefix with keyIndex, keyIndex 21 and above uses the symbol
                    // prefix with keyIndex - 11 (25 gives 14), and keyIndex below 10 uses the
                    // symbol prefix with keyIndex.
                    if (Character.isLowerCase(c)) {
                        imageName = KEY_IMAGE_PREFIXES[PREFIX_INDEX_LOWER] + (c - 'a');
                    } else if (Character.isUpperCase(c)) {
                        imageName = KEY_IMAGE_PREFIXES[PREFIX_INDEX_UPPER] + (c - 65);
                    } else if (Character.isDigit(c)) {
                        imageName = this.keypadType == 4 ? KEY_IMAGE_PREFIXES[PREFIX_INDEX_DIGIT_TYPE4] + keyIndex : KEY_IMAGE_PREFIXES[PREFIX_INDEX_DIGIT] + keyIndex;
                    } else if (!Character.isSpace(c)) {
                        imageName = keyIndex >= 10 && keyIndex < 21 ? KEY_IMAGE_PREFIXES[PREFIX_INDEX_DIGIT] + keyIndex : (keyIndex >= 21 ? KEY_IMAGE_PREFIXES[PREFIX_INDEX_SYMBOL] + (keyIndex - 11) : KEY_IMAGE_PREFIXES[PREFIX_INDEX_SYMBOL] + keyIndex);
                    }
                    // A character button's keyCode is its creation index, so the first ten keys
                    // have codes 0 to 9. setKeyBackground uses that range to choose the narrow
                    // background.
                    KeypadButton keypadButton = new KeypadButton(this.context, keyIndex);
                    if (this.useLabelDescriptions) {
                        keypadButton.setContentDescription(this.mapLabel(String.valueOf(c)));
                    } else {
                        keypadButton.setContentDescription(StringDecoder.decode(""));
                    }
                    // Only type 9 blanks characters from specialChars. The bands are keyCode 0 to
                    // 8 for row 0, 9 to 18 for row 1, 19 to 27 for row 2 and 28 to 31 for row 3;
                    // higher codes are not counted. keyCode becomes -9 only after counting, and
                    // the key gets no listeners.
                    if (this.isSpecialChar(c)) {
                        // disabled characters are drawn as blank keys and counted per row
                        imageName = SPACE_IMAGE;
                        if (keypadButton.keyCode <= 8) {
                            this.rowKeyCounts[0] = this.rowKeyCounts[0] + 1;
                        } else if (keypadButton.keyCode <= 18) {
                            this.rowKeyCounts[1] = this.rowKeyCounts[1] + 1;
                        } else if (keypadButton.keyCode <= 27) {
                            this.rowKeyCounts[2] = this.rowKeyCounts[2] + 1;
                        } else if (keypadButton.keyCode <= 31) {
                            this.rowKeyCounts[3] = this.rowKeyCounts[3] + 1;
                        }
                        keypadButton.keyCode = -9;
                    } else {
                        keypadButton.word = String.valueOf(c);
                        keypadButton.setClickable(true);
                        keypadButton.setOnTouchListener(this);
                        keypadButton.setOnClickListener(this);
                    }
                    // With SPACE_IMAGE, setKeyImage gives no distinct pressed look. Character keys
                    // are not snapped to columns, since they are one column wide.
                    Rect rect = this.setKeyImage(keypadButton, imageName, imageName + StringDecoder.decode("_p"));
                    keyParams.width = Math.round(rect.right * this.scaleRate);
                    keyParams.height = Math.round(rect.bottom * this.scaleRate);
                    keypadButton.setLayoutParams(keyParams);
                    keypadButton.setFocusable(false);
                    linearLayout.addView(keypadButton);
                    keyIndex++;
                    // Registers the button with its decoded character and slot, and computes the
                    // hit rectangle. Blanked special characters are registered too, so
                    // onInterceptTouchEvent can recognise them by KEY_BLANK.
                    this.KeyInfoAddList(keypadButton, c, imageName, row, column);
                    if (this.soundDisabled) {
                        keypadButton.setSoundEffectsEnabled(false);
                    }
                }
            }
        }
        // Bottom row. It starts from the first layout pair not already placed in row 3.
        LinearLayout linearLayout = (LinearLayout)this.findViewById(this.resources.getIdentifier(ROW_LAYOUT_IDS[4], StringDecoder.decode("id"), this.packageName));
        int position = 0;
        for (; bottomIndex < bottomLayout.length; bottomIndex++) {
            // A KEY_SKIP pair is stepped over, and the pair after it is used for this slot.
            if (bottomLayout[bottomIndex][1] == -10) {
                ++bottomIndex;
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
            layoutParams.topMargin = this.verticalMargin;
            layoutParams.bottomMargin = this.verticalMargin;
            // The first bottom key gets the outer horizontal margin on its left. Later ones get
            // the scaled key spacing, and the last one also gets the outer margin on its right.
            if (position == 0) {
                position++;
                layoutParams.leftMargin = this.horizontalMargin;
                layoutParams.rightMargin = 0;
            } else {
                if (this.keypadType == 4) {
                    layoutParams.leftMargin = this.keySpacingType4;
                    layoutParams.rightMargin = 0;
                } else {
                    layoutParams.leftMargin = this.keySpacingDefault;
                    layoutParams.rightMargin = 0;
                }
                position++;
            }
            // The image name is the function prefix (the numpad label prefix for type 4) followed
            // by the pair's image number.
            String string = this.keypadType == 4 ? KEY_IMAGE_PREFIXES[PREFIX_INDEX_LABEL_TYPE4] + bottomLayout[bottomIndex][0] : KEY_IMAGE_PREFIXES[PREFIX_INDEX_SPACE] + bottomLayout[bottomIndex][0];
            KeypadButton keypadButton = new KeypadButton(this.context, bottomLayout[bottomIndex][1]);
            // For a fixed set of image names, labelStyle 1 to 7 appends a style-specific suffix
            // before loading. Any other labelStyle keeps the plain name.
            if (string.equals(StringDecoder.decode("")) || string.equals(StringDecoder.decode("")) || string.equals(StringDecoder.decode("")) || string.equals(StringDecoder.decode("")) || string.equals(StringDecoder.decode("")) || string.equals(StringDecoder.decode("")) || string.equals(StringDecoder.decode("")) || string.equals(StringDecoder.decode("")) || string.equals(StringDecoder.decode("")) || string.equals(StringDecoder.decode(""))) {
                switch (this.labelStyle) {
                    default: {
                        break;
                    }
                    case 1: {
                        string = string + StringDecoder.decode("");
                        break;
                    }
                    case 2: {
                        string = string + StringDecoder.decode("");
                        break;
                    }
                    case 3: {
                        string = string + StringDecoder.decode("");
                        break;
                    }
                    case 4: {
                        string = string + StringDecoder.decode("");
                        break;
                    }
                    case 5: {
                        string = string + StringDecoder.decode("");
                        break;
                    }
                    case 6: {
                        string = string + StringDecoder.decode("");
                        break;
                    }
                    case 7: {
                        string = string + StringDecoder.decode("");
                    }
                }
            }
            Rect rect = this.setKeyImage(keypadButton, string, string + StringDecoder.decode("_p"));
            keypadButton.setOnClickListener(this);
            if (bottomIndex == bottomLayout.length - 1) {
                layoutParams.rightMargin = this.horizontalMargin;
            }
            layoutParams.width = this.snapToColumn(Math.round(rect.right * this.scaleRate));
            layoutParams.height = Math.round(rect.bottom * this.scaleRate);
            keypadButton.setLayoutParams(layoutParams);
            keypadButton.setFocusable(false);
            // Known function codes get their own content descriptions. Without
            // useLabelDescriptions, every other bottom key gets a common description. With it,
            // only the space key gets its own.
            if (keypadButton.keyCode == -1) {
                keypadButton.setContentDescription(StringDecoder.decode(""));
            } else if (keypadButton.keyCode == -2) {
                keypadButton.setContentDescription(StringDecoder.decode(""));
            } else if (keypadButton.keyCode == KEY_DELETE) {
                keypadButton.setContentDescription(StringDecoder.decode(""));
            } else if (keypadButton.keyCode == KEY_CANCEL) {
                keypadButton.setContentDescription(StringDecoder.decode(""));
            } else if (keypadButton.keyCode == KEY_SKIP) {
                keypadButton.setContentDescription(StringDecoder.decode(""));
            } else if (keypadButton.keyCode == KEY_LONG_PRESS) {
                keypadButton.setContentDescription(StringDecoder.decode(""));
            }
            if (this.useLabelDescriptions) {
                if (keypadButton.keyCode == KEY_SPACE) {
                    keypadButton.setContentDescription(StringDecoder.decode(""));
                }
            } else if (keypadButton.keyCode != -1 && keypadButton.keyCode != -2 && keypadButton.keyCode != KEY_DELETE && keypadButton.keyCode != KEY_CANCEL && keypadButton.keyCode != KEY_SKIP && keypadButton.keyCode != KEY_LONG_PRESS) {
                keypadButton.setContentDescription(StringDecoder.decode(""));
            }
            linearLayout.addView(keypadButton);
            // The long-press key is marked long-clickable.
            if (bottomLayout[bottomIndex][1] == KEY_LONG_PRESS) {
                keypadButton.setLongClickable(true);
            }
            if (this.soundDisabled) {
                keypadButton.setSoundEffectsEnabled(false);
            }
        }
    }

    /**
     * Sets the margins for one grid slot: functionParams for a function key and keyParams for a
     * character key in that slot. Top margins include keyVerticalPadding, and row 0 character keys
     * also get extraTopOffset. The first slot starts at horizontalMargin. In row 3 the character
     * key at column 0 follows the function key, so it gets keySpacing instead. Type 4 uses its own
     * spacing.
     */
    private void setKeyMargins(LinearLayout.LayoutParams functionParams, LinearLayout.LayoutParams keyParams, int column, int row) {
        keyParams.topMargin = this.verticalMargin + this.keyVerticalPadding;
        keyParams.bottomMargin = 0;
        functionParams.topMargin = this.verticalMargin + this.keyVerticalPadding;
        functionParams.bottomMargin = 0;
        if (row == 0) {
            keyParams.topMargin += this.extraTopOffset;
        }
        if (column == 0) {
            functionParams.leftMargin = this.horizontalMargin;
            functionParams.rightMargin = 0;
            if (row == 3 && this.keypadType != 4) {
                keyParams.leftMargin = this.keySpacing;
                keyParams.rightMargin = 0;
            } else {
                keyParams.leftMargin = this.horizontalMargin;
                keyParams.rightMargin = 0;
            }
        } else if (this.keypadType == 4) {
            keyParams.leftMargin = this.keySpacingType4;
            keyParams.rightMargin = 0;
            functionParams.leftMargin = this.keySpacingDefault;
            functionParams.rightMargin = 0;
        } else {
            keyParams.leftMargin = this.keySpacing;
            keyParams.rightMargin = 0;
            functionParams.leftMargin = this.keySpacingDefault;
            functionParams.rightMargin = 0;
        }
        // Row 3 gets a bottom margin only when the screen size is known and bottomMargin is at
        // least 1. For example, 80 becomes 50, 30 stays 30 and 0 adds none.
        if (row == 3) {
            Logger.log("", StringDecoder.decode("") + this.screenWidth + StringDecoder.decode("") + this.screenHeight + StringDecoder.decode("") + this.bottomMargin);
            if (this.screenHeight == 0 || this.screenWidth == 0 || this.bottomMargin < 1) {
                return;
            }
            // the bottom margin of the last row is capped at 50
            if (this.bottomMargin >= 50) {
                // The cap is written back to the field, so later rows and calls see 50 as well.
                this.bottomMargin = 50;
                Logger.log("", StringDecoder.decode("") + this.bottomMargin);
                keyParams.bottomMargin = this.bottomMargin;
                functionParams.bottomMargin = this.bottomMargin;
                return;
            }
            Logger.log("", StringDecoder.decode("") + this.bottomMargin);
            keyParams.bottomMargin = this.bottomMargin;
            functionParams.bottomMargin = this.bottomMargin;
        }
    }

    /**
     * The build order matters. The sequence is filled and its blanks placed before layout, the
     * layout is inflated before createKeyboardLayOut looks up its rows by id, and DetectResolution
     * sets scaleRate and columnOffsets before any key is sized. This view's touch listener is set
     * last.
     */
    private void initKeypad(int keypadType, int targetLength, StringBuffer spaceLayout, int extraSpacing, boolean shuffleKeys, boolean soundDisabled, int keypadMode) {
        int index;
        this.keypadType = keypadType;
        this.targetLength = targetLength;
        this.keySequence = new StringBuffer(50);
        this.extraSpacing = extraSpacing;
        this.shuffleKeys = shuffleKeys;
        this.soundDisabled = soundDisabled;
        this.keypadMode = keypadMode;
        // Appends each table entry as one char. An unknown type leaves the sequence empty.
        switch (keypadType) {
            default: {
                break;
            }
            case 4: {
                for (index = 0; index < KEY_CODES_TYPE4.length; ++index) {
                    this.keySequence.append((char)KEY_CODES_TYPE4[index]);
                }
                break;
            }
            case 5: {
                for (index = 0; index < KEY_CODES_TYPE5.length; ++index) {
                    this.keySequence.append((char)KEY_CODES_TYPE5[index]);
                }
                break;
            }
            case 6: {
                for (index = 0; index < KEY_CODES_TYPE6.length; ++index) {
                    this.keySequence.append((char)KEY_CODES_TYPE6[index]);
                }
                break;
            }
            case 7: {
                for (index = 0; index < KEY_CODES_TYPE7.length; ++index) {
                    this.keySequence.append((char)KEY_CODES_TYPE7[index]);
                }
                break;
            }
            case 8: {
                for (index = 0; index < KEY_CODES_TYPE8.length; ++index) {
                    this.keySequence.append((char)KEY_CODES_TYPE8[index]);
                }
                break;
            }
            case 9: {
                for (index = 0; index < KEY_CODES_TYPE9.length; ++index) {
                    this.keySequence.append((char)KEY_CODES_TYPE9[index]);
                }
            }
        }
        // Context, resources and package name are needed for every getIdentifier lookup that
        // follows.
        this.context = this.getContext();
        this.resources = this.getResources();
        this.packageName = this.context.getPackageName();
        // Copying blank positions from spaceLayout reproduces that arrangement instead of drawing
        // a new random one.
        if (spaceLayout == null) {
            this.addRandomSpaces();
        } else {
            this.copySpaces(spaceLayout, this.keySequence);
        }
        int layoutId = this.resources.getIdentifier(StringDecoder.decode("transkey_keypad"), StringDecoder.decode("layout"), this.packageName);
        this.inflater = (LayoutInflater)this.context.getSystemService(StringDecoder.decode("layout_inflater"));
        this.keypadView = this.inflater.inflate(layoutId, null);
        this.addView(this.keypadView);
        this.DetectResolution();
        this.createKeyboardLayOut();
        this.setOnTouchListener(this);
    }

    /**
     * Inserts ' ' blanks into keySequence using SHA1PRNG SecureRandom, which shuffles key
     * positions on the grid. Types 5 and 6 get five blanks in fixed windows of the current buffer:
     * 0 to 10, 11 to 21, 22 to 31, 22 to 32 and 33 to 40. Types 7 and 8 get one blank in the first
     * 11 slots and the rest at position 11 or later. Other types get blanks anywhere until the
     * length reaches the original length plus targetLength, so 10 keys with targetLength 2 grow to
     * 12.
     */
    private void addRandomSpaces() {
        int length = this.keySequence.length();
        int target = this.targetLength + length;
        try {
            SecureRandom secureRandom = SecureRandom.getInstance(StringDecoder.decode("SHA1PRNG"));
            if (this.keypadType != 5 && this.keypadType != 6) {
                if (this.keypadType != 7 && this.keypadType != 8) {
                    while (length < target) {
                        int position = secureRandom.nextInt(length);
                        this.keySequence.insert(position, ' ');
                        int newLength = this.keySequence.length();
                        // length only moves forward to the new buffer length, which ends the loop
                        // once the target is reached.
                        if (length < newLength) {
                            length = newLength;
                        }
                    }
                } else {
                    // one blank in the first 11 keys, the rest after them
                    int position = secureRandom.nextInt(11);
                    this.keySequence.insert(position + 0, ' ');
                    int range = length - 11;
                    while (length < target) {
                        int offset = secureRandom.nextInt(range);
                        this.keySequence.insert(offset + 11, ' ');
                        int newLength = this.keySequence.length();
                        if (length < newLength) {
                            length = newLength;
                        }
                    }
                }
            } else {
                int position = secureRandom.nextInt(11);
                this.keySequence.insert(position + 0, ' ');
                position = secureRandom.nextInt(11);
                this.keySequence.insert(position + 11, ' ');
                position = secureRandom.nextInt(10);
                this.keySequence.insert(position + 22, ' ');
                position = secureRandom.nextInt(11);
                this.keySequence.insert(position + 22, ' ');
                position = secureRandom.nextInt(8);
                this.keySequence.insert(position + 33, ' ');
            }
        }
        catch (NoSuchAlgorithmException noSuchAlgorithmException) {
            Logger.log(StringDecoder.decode(""), noSuchAlgorithmException.getStackTrace().toString());
        }
        // Type 9 then appends a fixed decoded string after the blanks are placed.
        if (this.keypadType == 9) {
            this.keySequence.append(StringDecoder.decode(""));
        }
    }

    /**
     * Inserts a blank into target at every index where source has one. Going in ascending order
     * keeps earlier inserts in place, so the blanks land at the same indexes as in source. For
     * example, source blanks at 0 and 2 turn target "xy" into " x y".
     */
    private void copySpaces(StringBuffer source, StringBuffer target) {
        int length = source.length();
        for (int i = 0; i < length; ++i) {
            if (source.charAt(i) != ' ') continue;
            target.insert(i, ' ');
        }
    }

    /**
     * Measures the display and derives all sizes from the drawable for digit 0. scaleRate is
     * (keypadWidth - 20*density - 2*horizontalMargin) / (imageWidth*columns + 4*(columns-1)). For
     * example, width 1080, density 3, image width 40 and 11 columns give 1012 / 480 ≈ 2.108. The
     * spacing is then round(4*2.108) = 8 and the key width round(40*2.108) = 84. Returns the
     * screen width.
     */
    protected int DetectResolution() {
        (this.deviceInfo = new DeviceInfo()).setContext(this.context);
        this.deviceInfo.loadDisplayMetrics();
        this.screenHeight = this.deviceInfo.getScreenHeight();
        this.screenWidth = this.deviceInfo.getScreenWidth();
        this.dpi = this.deviceInfo.getDpi();
        this.density = this.deviceInfo.getDensity();
        int width = this.screenWidth;
        // editCharScaleRate is the screen width relative to 480 in portrait or 800 in landscape,
        // and is forced to 1 when screenSize is above 6.
        if (this.deviceInfo.isPortrait()) {
            this.editCharScaleRate = width / 480.0f;
        } else {
            this.editCharScaleRate = width / 800.0f;
        }
        if (this.deviceInfo.screenSize > 6) {
            this.editCharScaleRate = 1.0f;
        }
        int columns = 11;
        if (this.keypadType == 4) {
            columns = 4;
        }
        float spacingUnit = 4;
        this.keySpacing = (int)(this.density * spacingUnit / 1.5f);
        this.horizontalMargin = 4;
        int requestedWidth = this.keypadWidth;
        // A keypadWidth of 0, or one wider than the screen, means the full screen width.
        this.keypadWidth = requestedWidth == 0 || requestedWidth > this.screenWidth ? this.screenWidth : requestedWidth;
        this.keySpacing = 4;
        int keyImageId = this.keypadType == 4 ? this.resources.getIdentifier(KEY_IMAGE_PREFIXES[PREFIX_INDEX_DIGIT_TYPE4] + StringDecoder.decode("0"), StringDecoder.decode("drawable"), this.packageName) : this.resources.getIdentifier(KEY_IMAGE_PREFIXES[PREFIX_INDEX_DIGIT] + StringDecoder.decode("0"), StringDecoder.decode("drawable"), this.packageName);
        int intrinsicWidth = this.resources.getDrawable(keyImageId).getIntrinsicWidth();
        float sideMargin = this.density * 10.0f;
        this.scaleRate = (this.keypadWidth - sideMargin * 2.0f - this.horizontalMargin * 2) / (intrinsicWidth * columns + this.keySpacing * (columns - 1));
        int spacing = Math.round(spacingUnit * this.scaleRate);
        this.keySpacing = spacing;
        this.verticalMargin = spacing;
        this.keySpacingDefault = spacing;
        this.keySpacingType4 = spacing;
        int keyWidth = Math.round(intrinsicWidth * this.scaleRate);
        // Column spans: n columns cover n*keyWidth + (n-1)*spacing. With the example above that
        // gives 84, 176, 268 and so on.
        this.columnOffsets = new HashMap<>();
        for (int column = 0; column < columns; ++column) {
            this.columnOffsets.put(column + 1, Math.round(keyWidth * (column + 1) + this.keySpacing * column));
        }
        return this.screenWidth;
    }

    /**
     * Resolves the background drawable ids used by setKeyBackground and setPressedBackground.
     * getIdentifier returns 0 for a missing name.
     */
    private void loadResourceIds() {
        this.keyBgNormal = this.resources.getIdentifier(StringDecoder.decode("transkey_key_bg"), StringDecoder.decode("drawable"), this.packageName);
        this.keyBgWide = this.resources.getIdentifier(StringDecoder.decode("transkey_key_bg_wide"), StringDecoder.decode("drawable"), this.packageName);
        this.keyBgPressed = this.resources.getIdentifier(StringDecoder.decode("transkey_key_bg_p"), StringDecoder.decode("drawable"), this.packageName);
        this.keyBgNormalType4 = this.resources.getIdentifier(StringDecoder.decode("transkey_numpad_bg"), StringDecoder.decode("drawable"), this.packageName);
        this.keyBgPressedType4 = this.resources.getIdentifier(StringDecoder.decode("transkey_numpad_bg_p"), StringDecoder.decode("drawable"), this.packageName);
    }

    /**
     * Returns a new ARGB_8888 bitmap of the same size with rounded corners, leaving the input
     * untouched. A rounded rectangle is drawn first as a mask, then the bitmap is drawn with
     * SRC_IN, which keeps its pixels only where the mask was drawn.
     */
    public static Bitmap roundCorners(Bitmap bitmap, float radius) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap rounded = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(rounded);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, width, height);
        RectF rectF = new RectF(rect);
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(-12434878);
        canvas.drawRoundRect(rectF, radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return rounded;
    }

    public int getKeypadType() {
        return this.keypadType;
    }

    /**
     * Rounds a width to the nearest column span. It finds the first span not smaller than the
     * width, then chooses between that span and the previous one, with ties going to the smaller.
     * Using spans 84, 176, 268: 170 gives 176, 100 gives 84 and 50 gives 84. A width beyond every
     * span, or a missing map, is returned unchanged.
     */
    private int snapToColumn(int width) {
        if (this.columnOffsets == null) {
            return width;
        }
        for (int i = 1; i <= this.columnOffsets.size(); ++i) {
            if (this.columnOffsets.get(i) == null || this.columnOffsets.get(i) < width) continue;
            if (i == 1) {
                return this.columnOffsets.get(i);
            }
            if (this.columnOffsets.get(i) - width < width - this.columnOffsets.get(i - 1)) {
                return this.columnOffsets.get(i);
            }
            return this.columnOffsets.get(i - 1);
        }
        return width;
    }

    /**
     * Decodes the resource, rounds it with a 12-pixel radius and recycles the decoded bitmap. That
     * is possible because roundCorners draws into a separate bitmap.
     */
    public static Drawable loadRoundedDrawable(Resources resources, int resourceId) {
        Bitmap bitmap = BitmapFactory.decodeResource(resources, resourceId);
        Bitmap rounded = roundCorners(bitmap, 12.0f);
        BitmapDrawable drawable = new BitmapDrawable(resources, rounded);
        bitmap.recycle();
        return drawable;
    }

    /**
     * Sets a character key's background for manual highlighting. Null keys and keys with negative
     * codes are ignored, so function and blank keys keep their state-list images. The normal
     * background depends on the key: the numpad tile for type 4, the wide tile for type 9 or
     * keyCode 10 and above, and the narrow tile for the first ten keys.
     */
    private void setKeyBackground(KeypadButton keypadButton, boolean pressed) {
        if (keypadButton == null) {
            return;
        }
        if (keypadButton.keyCode < 0) {
            return;
        }
        if (pressed) {
            if (this.keypadType == 4) {
                keypadButton.setBackgroundResource(this.keyBgPressedType4);
            } else {
                keypadButton.setBackgroundResource(this.keyBgPressed);
            }
        } else if (this.keypadType == 4) {
            keypadButton.setBackgroundResource(this.keyBgNormalType4);
        } else if (this.keypadType == 9 || keypadButton.keyCode >= 10) {
            keypadButton.setBackgroundResource(this.keyBgWide);
        } else {
            keypadButton.setBackgroundResource(this.keyBgNormal);
        }
    }

    /**
     * Like setKeyBackground, but installs a StateListDrawable so the view's own pressed state
     * switches the tile. It is used when keypadMode is 1, where no manual highlighting takes
     * place.
     */
    private void setPressedBackground(KeypadButton keypadButton) {
        Drawable drawable;
        int normalId;
        if (keypadButton == null) {
            return;
        }
        if (keypadButton.keyCode < 0) {
            return;
        }
        if (this.keypadType == 4) {
            drawable = this.resources.getDrawable(this.keyBgNormalType4);
            Drawable pressedDrawable = this.resources.getDrawable(this.keyBgPressedType4);
            StateListDrawable stateListDrawable = new StateListDrawable();
            stateListDrawable.addState(new int[]{-android.R.attr.state_pressed}, drawable);
            stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
            keypadButton.setBackgroundDrawable(stateListDrawable);
            return;
        }
        normalId = this.keypadType == 9 || keypadButton.keyCode >= 10 ? this.keyBgWide : this.keyBgNormal;
        drawable = this.resources.getDrawable(normalId);
        Drawable pressedDrawable = this.resources.getDrawable(this.keyBgPressed);
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{-android.R.attr.state_pressed}, drawable);
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
        keypadButton.setBackgroundDrawable(stateListDrawable);
    }

    /**
     * Tracks the finger against the key rectangles in keysById instead of relying on child views.
     * Action 0 (down) records the pressed key. Action 2 (move) and down update the highlight.
     * Action 1 (up) decides who reports the key. Any other action passes through unchanged.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        if (this.keypadMode == 1) {
            return super.onInterceptTouchEvent(motionEvent);
        }
        this.touchX = (int)motionEvent.getX();
        this.touchY = (int)motionEvent.getY();
        KeypadButton keypadButton = this.GetCurrentKeyInfo(this.touchX, this.touchY);
        switch (motionEvent.getAction()) {
            case 0: {
                this.pressedKey = keypadButton;
                this.touchSlidOff = false;
                break;
            }
            case 1: {
                // A release on the same key without sliding off returns false, so the child's
                // normal click reaches onClick and reports the key once.
                if (keypadButton == this.pressedKey && !this.touchSlidOff) {
                    return false;
                }
                this.touchX = (int)motionEvent.getX();
                this.touchY = (int)motionEvent.getY();
                // After a slide, the key under the release point is reported here directly. That
                // lets a drag end on another key and still enter it. If the release is over no
                // key, only the highlight is cleared.
                KeypadButton releasedKey = this.GetCurrentKeyInfo(this.touchX, this.touchY);
                if (releasedKey != null) {
                    this.keyListener.onKey(releasedKey);
                    this.setKeyBackground(releasedKey, false);
                    this.activeKey = null;
                } else {
                    this.setKeyBackground(this.activeKey, false);
                    this.activeKey = null;
                }
                this.lastKeyId = 0;
                this.currentKeyId = 0;
                return super.onInterceptTouchEvent(motionEvent);
            }
            case 2: {
                break;
            }
            default: {
                return super.onInterceptTouchEvent(motionEvent);
            }
        }
        // Moving onto a different key, or off all keys, makes the eventual release go through the
        // slide path.
        if (this.pressedKey != keypadButton) {
            this.touchSlidOff = true;
        }
        // A blanked special character clears the highlight and claims nothing. lastKeyId is reset,
        // so moving back to the previous key highlights it again.
        if (keypadButton != null && keypadButton.keyCode == KEY_BLANK) {
            this.lastKeyId = 0;
            this.setKeyBackground(this.activeKey, false);
            return false;
        }
        if (keypadButton != null) {
            int keyId = keypadButton.keyIndex;
            this.currentKeyId = keyId;
            // Backgrounds change only when the key under the finger changes, not on every move
            // event.
            if (this.lastKeyId != keyId) {
                this.lastKeyId = keyId;
                this.setKeyBackground(this.activeKey, false);
                this.setKeyBackground(keypadButton, true);
                this.activeKey = keypadButton;
            }
        } else {
            this.lastKeyId = 0;
            this.currentKeyId = 0;
            this.setKeyBackground(this.activeKey, false);
            this.activeKey = null;
        }
        return super.onInterceptTouchEvent(motionEvent);
    }

    /**
     * Maps a one-character key label to its spoken content description through a fixed table of
     * decoded pairs. A character not in the table is returned unchanged.
     */
    private String mapLabel(String string) {
        if (string.equals(StringDecoder.decode(""))) {
            return StringDecoder.decode("");
        }
        if (string.equals(StringDecoder.decode(""))) {
            return StringDecoder.decode("");
        }
        if (string.equals(StringDecoder.decode(""))) {
            return StringDecoder.decode("");
        }
        if (string.equals(StringDecoder.decode(""))) {
            return StringDecoder.decode("");
        }
        if (string.equals(StringDecoder.decode(""))) {
            return StringDecoder.decode("");
        }
        if (string.equals(StringDecoder.decode(""))) {
            return StringDecoder.decode("");
        }
        if (string.equals(StringDecoder.decode(""))) {
            return StringDecoder.decode("");
        }
        if (string.equals(StringDecoder.decode(""))) {
            return StringDecoder.decode("");
        }
        if (string.equals(StringDecoder.decode(""))) {
            return StringDecoder.decode("");
        }
        if (string.equals(StringDecoder.decode(""))) {
            return StringDecoder.decode("");
        }
        if (string.equals(StringDecoder.decode(""))) {
            return StringDecoder.decode("");
        }
        if (string.equals(StringDecoder.decode(""))) {
            return StringDecoder.decode("");
        }
        if (string.equals(StringDecoder.decode(""))) {
            return StringDecoder.decode("");
        }
        if (string.equals(StringDecoder.decode(""))) {
            return StringDecoder.decode("");
        }
        if (string.equals(StringDecoder.decode(""))) {
            return StringDecoder.decode("");
        }
        if (string.equals(StringDecoder.decode(""))) {
            return StringDecoder.decode("");
        }
        if (string.equals(StringDecoder.decode(""))) {
            return StringDecoder.decode("");
        }
        if (string.equals(StringDecoder.decode(""))) {
            return StringDecoder.decode("");
        }
        if (string.equals(StringDecoder.decode(""))) {
            return StringDecoder.decode("");
        }
        if (string.equals(StringDecoder.decode(""))) {
            return StringDecoder.decode("");
        }
        if (string.equals(StringDecoder.decode(""))) {
            return StringDecoder.decode("");
        }
        if (string.equals(StringDecoder.decode(""))) {
            return StringDecoder.decode("");
        }
        if (string.equals(StringDecoder.decode(""))) {
            return StringDecoder.decode("");
        }
        if (string.equals(StringDecoder.decode(""))) {
            return StringDecoder.decode("");
        }
        if (string.equals(StringDecoder.decode(""))) {
            return StringDecoder.decode("");
        }
        if (string.equals(StringDecoder.decode(""))) {
            return StringDecoder.decode("");
        }
        if (string.equals(StringDecoder.decode(""))) {
            return StringDecoder.decode("");
        }
        if (string.equals(StringDecoder.decode(""))) {
            return StringDecoder.decode("");
        }
        if (string.equals(StringDecoder.decode(""))) {
            return StringDecoder.decode("");
        }
        if (string.equals(StringDecoder.decode(""))) {
            return StringDecoder.decode("");
        }
        if (string.equals(StringDecoder.decode(""))) {
            return StringDecoder.decode("");
        }
        if (string.equals(StringDecoder.decode(""))) {
            return StringDecoder.decode("");
        }
        return string.equals(StringDecoder.decode("")) ? StringDecoder.decode("") : string;
    }

    /**
     * Handles clicks from character and function buttons. The highlight state is reset before the
     * listener runs, so a tap never leaves a key drawn as pressed. Clicks are dropped when no
     * listener is set.
     */
    @Override
    public void onClick(View view) {
        if (this.keyListener == null) return;
        if (!(view instanceof KeypadButton)) return;
        KeypadButton keypadButton = (KeypadButton)view;
        this.setKeyBackground(keypadButton, false);
        this.activeKey = null;
        this.lastKeyId = 0;
        this.currentKeyId = 0;
        this.keyListener.onKey(keypadButton);
    }

    /**
     * Applies a key's images and returns the normal image's intrinsic size, which callers scale to
     * get the layout size. A character key gets the image in the foreground over a tile
     * background. Function and blank keys get it as a pressed/not-pressed background. The pressed
     * image is left out for KEY_ENTER when suppressCancelPressed is set. A missing drawable
     * returns null.
     */
    private Rect setKeyImage(KeypadButton keypadButton, String imageName, String pressedImageName) {
        // A blank key uses its normal image for both states.
        if (imageName.equals(SPACE_IMAGE)) {
            pressedImageName = imageName;
        }
        int imageId = this.resources.getIdentifier(imageName, StringDecoder.decode("drawable"), this.packageName);
        Drawable drawable = this.resources.getDrawable(imageId);
        if (drawable == null) {
            return null;
        }
        if (keypadButton.keyCode >= 0 && !imageName.equals(SPACE_IMAGE)) {
            if (this.keypadMode == 1) {
                this.setPressedBackground(keypadButton);
            } else {
                this.setKeyBackground(keypadButton, false);
            }
            keypadButton.setImageDrawable(drawable);
        } else {
            StateListDrawable stateListDrawable = new StateListDrawable();
            int pressedImageId = this.resources.getIdentifier(pressedImageName, StringDecoder.decode("drawable"), this.packageName);
            Drawable pressedDrawable = this.resources.getDrawable(pressedImageId);
            if (drawable != null) {
                stateListDrawable.addState(new int[]{-android.R.attr.state_pressed}, drawable);
            }
            if ((!this.suppressCancelPressed || keypadButton.keyCode != KEY_ENTER) && pressedDrawable != null) {
                stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
            }
            keypadButton.setBackgroundDrawable(stateListDrawable);
        }
        return new Rect(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    }

    /**
     * Returns the intrinsic size of a named drawable, or null when the name does not resolve (id
     * 0) or no drawable loads. KeyInfoAddList uses it once to size the key grid.
     */
    public Rect getImageSize(String string) {
        int imageId = this.resources.getIdentifier(string, StringDecoder.decode("drawable"), this.getContext().getPackageName());
        if (imageId == 0) {
            return null;
        }
        Drawable drawable = this.resources.getDrawable(imageId);
        if (drawable == null) {
            return null;
        }
        Rect rect = new Rect();
        rect.left = 0;
        rect.right = drawable.getIntrinsicWidth();
        rect.top = 0;
        rect.bottom = drawable.getIntrinsicHeight();
        return rect;
    }

    /**
     * Linear hit test over keysById using inclusive edges. Blank keys made from ' ' entries are
     * never registered, so touches in their slots return null. Blanked special characters are
     * registered and return their button.
     */
    public KeypadButton GetCurrentKeyInfo(int x, int y) {
        for (Map.Entry<Integer, Object> entry : this.keysById.entrySet()) {
            KeypadButton keypadButton = (KeypadButton)entry.getValue();
            if (x < keypadButton.keyLeft || x > keypadButton.keyRight || y < keypadButton.keyTop || y > keypadButton.keyBottom) continue;
            return keypadButton;
        }
        return null;
    }

    public float getScaleRate() {
        return this.scaleRate;
    }

    /**
     * Searches the bottom row for the KEY_SPACE button, or returns null when there is none, as
     * with LAYOUT_TYPE4. Each child is cast to KeypadButton, which holds because
     * createKeyboardLayOut adds only KeypadButtons to that row.
     */
    protected KeypadButton getSpaceKey() {
        LinearLayout linearLayout = (LinearLayout)this.findViewById(this.resources.getIdentifier(ROW_LAYOUT_IDS[4], StringDecoder.decode("id"), this.packageName));
        int childCount = linearLayout.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            KeypadButton keypadButton = (KeypadButton)linearLayout.getChildAt(i);
            if (keypadButton.keyCode != KEY_SPACE) continue;
            return keypadButton;
        }
        return null;
    }

    /**
     * Computes and stores a character key's on-screen rectangle for hit testing. x is
     * horizontalMargin + column*(keyWidth + spacing), so column 2 with width 84, spacing 8 and
     * margin 4 gives 188. top is topOffset + verticalMargin + row*(keyHeight + verticalMargin) +
     * keyVerticalPadding*(row+1), so row 1 with height 100, margin 8 and no padding gives 116.
     * extraTopOffset is added to top.
     */
    public void KeyInfoAddList(KeypadButton keypadButton, int keyChar, String string, int row, int column) {
        // The size is taken from the first key registered and reused for all keys, which assumes
        // every character image has the same size.
        if (this.cachedKeyWidth == 0 || this.cachedKeyHeight == 0) {
            Rect rect = this.getImageSize(string);
            this.cachedKeyWidth = rect.right - rect.left;
            this.cachedKeyHeight = rect.bottom - rect.top;
            this.cachedKeyWidth = Math.round(this.cachedKeyWidth * this.scaleRate);
            this.cachedKeyHeight = Math.round(this.cachedKeyHeight * this.scaleRate);
        }
        if (row == 3) {
            // the last row starts after the function key, which may span two columns
            float firstKeyWidth = this.row3FirstKeyWidth;
            column++;
            if (firstKeyWidth > this.cachedKeyWidth * 1.5f) {
                column++;
            }
        }
        int left;
        int spacing;
        if (this.keypadType == 4) {
            left = this.horizontalMargin + this.cachedKeyWidth * column;
            spacing = this.keySpacingType4;
        } else {
            left = this.horizontalMargin + this.cachedKeyWidth * column;
            spacing = this.keySpacing;
        }
        int x = left + spacing * column;
        int top = this.topOffset + this.verticalMargin + this.cachedKeyHeight * row + this.verticalMargin * row + this.keyVerticalPadding * (row + 1);
        keypadButton.setInfo(keyChar, x, (row > 3 ? top + this.bottomMargin : top) + this.extraTopOffset, this.cachedKeyWidth, this.cachedKeyHeight, row, column, string);
        this.keysById.put(new Integer(keyChar), keypadButton);
    }

    /**
     * True only on type 9 keypads when specialChars is set and contains the character. Every other
     * type shows all characters.
     */
    private Boolean isSpecialChar(char c) {
        String chars = this.specialChars;
        Boolean result = false;
        if (chars == null) {
            return result;
        }
        if (this.keypadType != 9) {
            return result;
        }
        if (chars.contains(Character.toString(c))) {
            return true;
        }
        return result;
    }

    /**
     * False after createKeyboardLayOut found KeypadView.supportStatus other than 2; no keys exist
     * in that case.
     */
    public boolean isSupported() {
        return this.supported;
    }

    public void setKeypadActionListener(IKeypadActionListener iKeypadActionListener) {
        this.keyListener = iKeypadActionListener;
    }

    /**
     * The screen width relative to 480 in portrait or 800 in landscape, or 1 on screens above size
     * 6, as set by DetectResolution.
     */
    public float getEditCharScaleRate() {
        return this.editCharScaleRate;
    }

    /**
     * Returning false leaves blank keys and this view to normal event handling. Tracking happens
     * in onInterceptTouchEvent instead.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return false;
    }
}
