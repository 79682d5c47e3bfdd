/*
 * Builds an on-screen keypad as a view group: a buffer of encoded key characters is filled for the
 * chosen keypad type, blank slots are inserted into it (at random, or at the positions of a given
 * layout), the screen is measured to get a scale, and then one button is created per slot across
 * up to four character rows plus a function row. Construction runs in a fixed order: a constructor
 * stores options, initKeypad fills and shuffles the buffer, DetectResolution derives scaleRate,
 * margins and column offsets, and createKeyboardLayOut consumes the buffer and those sizes. Each
 * character key is recorded with a hit rectangle in keyInfoMap. onInterceptTouchEvent uses those
 * rectangles to highlight the key under the finger and to report a key after a slide, while plain
 * taps reach the listener through onClick. The listener is attached afterwards with
 * setKeypadActionListener.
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
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.quarira.transkey.util.Logger;
import com.quarira.transkey.util.RandomBytes;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * Registers itself as both the click listener and the touch listener of the buttons it creates, so
 * every key event comes back to this instance.
 */
public class KeypadViewDialog extends RelativeLayout
  implements View.OnClickListener, View.OnTouchListener
{
  /**
   * Negative codes mark function and placeholder keys; character keys carry their non-negative
   * position index as keyCode instead, and the many keyCode >= 0 checks below rely on that split.
   */
  public static final int KEY_NONE = -1;
  public static final int KEY_ENTER = -2;
  public static final int KEY_DELETE = -3;
  public static final int KEY_SPACE = -4;
  public static final int KEY_SHIFT = -5;
  public static final int KEY_ALT = -6;
  public static final int KEY_SYMBOL = -7;
  public static final int KEY_DONE = -8;
  public static final int KEY_BLANK = -9;
  public static final int KEY_CLEAR = -10;
  private final int keyColumnsE;
  private final int KEY_COLUMNS_A;
  private final int KEY_COLUMNS_B;
  private final int KEY_COLUMNS_C;
  private final int KEY_COLUMNS_D;
  private final float referenceWidth;
  private final float referenceHeight;
  private static final String emptyStringB = "";
  private static final String emptyStringA = "";
  /**
   * Entries 0 to 3 name the containers of the four character rows and entry 4 the function row;
   * each is resolved to a view id through Resources.getIdentifier at use.
   */
  static final String[] rowContainerIds = {StringDecoder.decode("transkey_keypad_row0"), RandomBytes.decode("transkey_keypad_row1"), StringDecoder.decode("transkey_keypad_row2"), RandomBytes.decode("transkey_keypad_row3"), StringDecoder.decode("transkey_keypad_row_func")};
  IKeypadActionListener actionListener;
  /**
   * Maps each character key's character value to its button; GetCurrentKeyInfo scans it for hit
   * testing. A character that occurs twice keeps only the last button put.
   */
  Map<Integer, Object> keyInfoMap = new HashMap();
  View keypadView;
  LayoutInflater inflater;
  Context context;
  Resources resources;
  DeviceInfo deviceInfo;
  /**
   * Filled by DetectResolution: 1-based column number to the scaled right edge of that column,
   * which snapToColumn uses to round widths onto the column grid.
   */
  Map<Integer, Integer> columnOffsets;
  public int keypadType;

  String packageName;
  int keyWidth = 0;
  int keyHeight = 0;

  /**
   * Scaled width of the function key placed at the start of row 3; KeyInfoAddList compares it with
   * keyWidth to decide how far that row's characters are shifted right.
   */
  int spacePixelWidth = 0;

  int touchX = 0;
  int touchY = 0;
  /**
   * lastRow holds the keyId of the currently highlighted key and is reset to 0 when nothing is
   * highlighted, so a move within one key does not redraw it.
   */
  int lastRow = 0;
  int lastRowIndex = 0;
  /**
   * Set once the finger reaches a different key than the one pressed at ACTION_DOWN; on ACTION_UP
   * it decides whether this class reports the key or leaves the tap to onClick.
   */
  protected boolean touchMoved;
  protected KeypadButton pressedKey;
  private KeypadButton highlightedKey = null;
  private boolean supported = true;
  private String specialChars = "";
  /**
   * Counts, per character row, the keys turned into blanks by isSpecialChar, grouped by keyCode
   * ranges 0-8, 9-18, 19-27 and 28-31.
   */
  private int[] rowKeyCounts = new int[4];
  /**
   * Number of blank slots shuffleKeys adds for keypad types other than 5 and 6.
   */
  int targetLength = 4;
  private static int[] layoutChars4 = new int[] { 0x89, 0x19, 0x99, 0x29, 0xa9, 0x39, 0xb9, 0x49, 0xc9, 0x09 };
  private static int[] layoutChars5;
  private static int[] layoutChars6;
  private static int[] layoutChars7;
  private static int[] layoutChars8;
  private static int[] layoutChars9;
  /**
   * Working sequence of encoded characters with ' ' marking blank slots; createKeyboardLayOut
   * reads it front to back, one slot per key position.
   */
  StringBuffer keyChars;
  static String spaceKeyName = "transkey_numpad_blank";
  static String blankKeyName = "transkey_key_blank";
  /**
   * Indices into imagePrefixes; a key's drawable name is the prefix at one of these indices
   * followed by a number.
   */
  static int PREFIX_LOWER = 0;
  static int PREFIX_UPPER = 1;
  static int PREFIX_DIGIT = 2;
  static int PREFIX_SYMBOL = 3;
  static int PREFIX_NUMPAD = 4;
  static int PREFIX_SPACE = 5;
  static int PREFIX_ROW4 = 6;

  static String[] imagePrefixes = { RandomBytes.decode("transkey_lower_"), StringDecoder.decode("transkey_upper_"), RandomBytes.decode("transkey_digit_"), StringDecoder.decode("transkey_symbol_"), RandomBytes.decode("transkey_numpad_"), StringDecoder.decode("transkey_fn_"), RandomBytes.decode("transkey_numfn_") };

  static int[] layoutSizes;
  /**
   * Each row is {number appended to the image prefix, key code}. createKeyboardLayOut takes
   * entries 0 and 1 of layoutDefault for row 3 on non-numpad types and places the remaining
   * entries of the chosen table in the function row.
   */
  static final int[][] layoutDefault;
  static final int[][] layoutSymbol;
  static final int[][] layoutNumpad;
  int screenWidth = 0;
  int screenHeight = 0;
  float screenDensity = 0.0F;
  float scaleFactor = 1.0F;
  /**
   * Ratio from an image's intrinsic pixel size to its on-screen size; set by DetectResolution and
   * applied to every key's width and height.
   */
  float scaleRate = 0.0F;
  private float editCharScale = 0.0F;
  private float keyboardWidth = 0.0F;
  int basePaddingTop = 0;
  int rowMarginTop = 0;
  int edgeMargin = 0;
  int keyGapHorizontal = 0;
  int keyGapRowHorizontal = 0;
  int keyGapNormal = 0;
  int keypadHeightPx = 0;
  boolean shuffleEnabled = false;
  int extraRowGap = 0;
  private int rowGap = 0;
  private int topOffset = 0;
  private boolean contentDescriptionEnabled = false;
  private boolean singleDigitMode = false;
  boolean enterEnabled = false;
  int maxWidth = 0;
  boolean muteSound = false;
  /**
   * Value 1 switches character keys to state-list backgrounds and makes onInterceptTouchEvent
   * defer to the default behaviour.
   */
  int drawableMode = 0;
  boolean showLabels = false;
  /**
   * Chooses which suffix, if any, createKeyboardLayOut appends to certain function-row image
   * names; 0 appends none.
   */
  int layoutVariant = 0;
  private int keyBgPressed;
  private int keyBgNormalSpecial;
  private int keyBgNormalAlt;
  private int keyBgNormal;
  private int keyBgPressedSpecial;

  /**
   * Builds the keypad from an existing layout: when spaceLayout is non-null its blank positions
   * are copied instead of shuffled, so a keypad can be rebuilt with the same arrangement.
   */
  public KeypadViewDialog(Context context, int type, int length, StringBuffer spaceLayout, int heightPx, boolean shuffle, int maxWidth, boolean mute, int mode)
  {
    super(context);
    this.keyColumnsE = 11;
    this.KEY_COLUMNS_A = 4;
    this.KEY_COLUMNS_B = 4;
    this.KEY_COLUMNS_C = 4;
    this.KEY_COLUMNS_D = 10;
    this.referenceWidth = 480.0F;
    this.referenceHeight = 800.0F;

    this.maxWidth = maxWidth;
    initKeypad(type, length, spaceLayout, heightPx, shuffle, mute, mode);
  }

  /**
   * Like the shorter form, but also takes extraRowGap, applied below row 3 by setKeyMargins,
   * rowGap, added above every row, and enterEnabled, which drops the enter key's pressed image.
   */
  public KeypadViewDialog(Context context, int type, int length, StringBuffer spaceLayout, int heightPx, boolean shuffle, int extraRowGap, int rowGap, boolean enterEnabled, int maxWidth, boolean mute, int mode)
  {
    super(context);
    this.keyColumnsE = 11;
    this.KEY_COLUMNS_A = 4;
    this.KEY_COLUMNS_B = 4;
    this.KEY_COLUMNS_C = 4;
    this.KEY_COLUMNS_D = 10;
    this.referenceWidth = 480.0F;
    this.referenceHeight = 800.0F;

    this.extraRowGap = extraRowGap;
    this.enterEnabled = enterEnabled;
    this.rowGap = rowGap;
    this.maxWidth = maxWidth;
    initKeypad(type, length, spaceLayout, heightPx, shuffle, mute, mode);
  }

  /**
   * Passes a null layout to initKeypad, so blank slots are always placed at random; topOffset
   * shifts the first row down and contentDescriptionEnabled turns on spoken labels from
   * mapKeyLabel.
   */
  public KeypadViewDialog(Context context, int type, int length, int heightPx, boolean shuffle, int extraRowGap, int rowGap, int topOffset, boolean enterEnabled, int maxWidth, boolean mute, int mode, boolean contentDescriptionEnabled, boolean singleDigitMode, boolean showLabels, int layoutVariant)
  {
    super(context);
    this.keyColumnsE = 11;
    this.KEY_COLUMNS_A = 4;
    this.KEY_COLUMNS_B = 4;
    this.KEY_COLUMNS_C = 4;
    this.KEY_COLUMNS_D = 10;
    this.referenceWidth = 480.0F;
    this.referenceHeight = 800.0F;

    this.extraRowGap = extraRowGap;
    this.enterEnabled = enterEnabled;
    this.rowGap = rowGap;
    this.topOffset = topOffset;
    this.contentDescriptionEnabled = contentDescriptionEnabled;
    this.singleDigitMode = singleDigitMode;
    this.layoutVariant = layoutVariant;

    this.showLabels = showLabels;
    this.maxWidth = maxWidth;
    initKeypad(type, length, null, heightPx, shuffle, mute, mode);
  }

  /**
   * Also passes a null layout, so the blanks are shuffled; extraRowGap and enterEnabled keep their
   * defaults of 0 and false.
   */
  public KeypadViewDialog(Context context, int type, int length, int heightPx, boolean shuffle, int maxWidth, boolean mute, int mode, int rowGap, int topOffset, boolean contentDescriptionEnabled, boolean singleDigitMode, int layoutVariant)
  {
    super(context);
    this.keyColumnsE = 11;
    this.KEY_COLUMNS_A = 4;
    this.KEY_COLUMNS_B = 4;
    this.KEY_COLUMNS_C = 4;
    this.KEY_COLUMNS_D = 10;
    this.referenceWidth = 480.0F;
    this.referenceHeight = 800.0F;

    this.maxWidth = maxWidth;
    this.rowGap = rowGap;
    this.topOffset = topOffset;
    this.topOffset = topOffset;

    this.contentDescriptionEnabled = contentDescriptionEnabled;
    this.singleDigitMode = singleDigitMode;
    this.layoutVariant = layoutVariant;
    initKeypad(type, length, null, heightPx, shuffle, mute, mode);
  }

  /**
   * Shared setup for all constructors. The buffer must be filled before blanks are placed, and
   * DetectResolution must run before createKeyboardLayOut because the latter reads scaleRate, the
   * margins and columnOffsets.
   */
  private void initKeypad(int type, int length, StringBuffer spaceLayout, int heightPx, boolean shuffle, boolean mute, int mode)
  {
    this.keypadType = type;
    this.targetLength = length;
    this.keyChars = new StringBuffer(50);
    this.keypadHeightPx = heightPx;
    this.shuffleEnabled = shuffle;
    this.muteSound = mute;
    this.drawableMode = mode;
    StringBuffer chars = this.keyChars;
    int i;
    // Types 4 to 9 each have their own character table; any other type leaves keyChars empty, so
    // no character keys are built.
    switch (type)
    {
    case 4:
      for (i = 0; i < layoutChars4.length; i++)
        chars.append((char)layoutChars4[i]);
      break;
    case 5:
      for (i = 0; i < layoutChars5.length; i++)
        chars.append((char)layoutChars5[i]);
      break;
    case 6:
      for (i = 0; i < layoutChars6.length; i++)
        chars.append((char)layoutChars6[i]);
      break;
    case 7:
      for (i = 0; i < layoutChars7.length; i++)
        chars.append((char)layoutChars7[i]);
      break;
    case 8:
      for (i = 0; i < layoutChars8.length; i++)
        chars.append((char)layoutChars8[i]);
      break;
    case 9:
      for (i = 0; i < layoutChars9.length; i++)
        chars.append((char)layoutChars9[i]);
      break;
    }

    this.context = getContext();
    this.resources = getResources();
    this.packageName = this.context.getPackageName();

    // A supplied layout only contributes the positions of its ' ' characters; its other characters
    // are not copied.
    if (spaceLayout == null)
      shuffleKeys();
    else {
      copySpaces(spaceLayout, this.keyChars);
    }

    // -2 is ViewGroup.LayoutParams.WRAP_CONTENT, so the view takes the size of its inflated
    // content.
    setLayoutParams(new RelativeLayout.LayoutParams(-2, -2));

    // The layout resource is looked up by name at run time, so it must exist in the host package's
    // resources; createKeyboardLayOut later finds the row containers inside it.
    int j = this.resources.getIdentifier(StringDecoder.decode("transkey_keypad"), RandomBytes.decode("layout"), this.packageName);

    this.inflater = ((LayoutInflater)this.context.getSystemService(StringDecoder.decode("layout_inflater")));
    this.keypadView = this.inflater.inflate(j, null);
    addView(this.keypadView, new FrameLayout.LayoutParams(-2, -2));

    DetectResolution();
    createKeyboardLayOut();
    setOnTouchListener(this);
  }

  /**
   * Returns without building any key when KeypadView.API_VERSION is not 2, leaving isSupported
   * false. Otherwise it walks keyChars once: rows 0-2 and, for non-numpad types, row 3 take one
   * slot per column, where ' ' gives an inert blank and other characters give keys. Row 3 also
   * gets function keys at columns 0 and 8, and the function row gets the rest of the chosen key
   * table.
   */
  protected void createKeyboardLayOut() {
    if (KeypadView.API_VERSION != 2)
    {
      Toast.makeText(this.context, StringDecoder.decode(""), 1).show();
      this.supported = false;
      return;
    }
    // Characters in this string become blank keys, but only on type 9, as isSpecialChar decides.
    this.specialChars = TransKeyDialog.dummyString;
    int[][] keyLayout = layoutDefault;
    int i = 0;
    // i becomes the column count per row: 4 for the numpad and 11 otherwise. The getIdentifier
    // results in these branches are not kept.
    if (this.keypadType == 4)
    {
      keyLayout = layoutNumpad;
      this.resources.getIdentifier(spaceKeyName, RandomBytes.decode("drawable"), this.packageName);
      i = 4;
    }
    else if (this.keypadType == 9)
    {
      keyLayout = layoutSymbol;
      this.resources.getIdentifier(blankKeyName, StringDecoder.decode("drawable"), this.packageName);
      i = 11;
    }
    else
    {
      this.resources.getIdentifier(blankKeyName, StringDecoder.decode("drawable"), this.packageName);
      i = 11;
    }
    // n caps how many non-blank slots become keys; it equals the length of the type's character
    // table, so blanks do not count toward it.
    int n = 0;
    switch (this.keypadType)
    {
    case 4:
      n = layoutChars4.length;
      break;
    case 5:
      n = layoutChars5.length;
      break;
    case 6:
      n = layoutChars6.length;
      break;
    case 7:
      n = layoutChars7.length;
      break;
    case 8:
      n = layoutChars8.length;
      break;
    case 9:
      n = layoutChars9.length;
    }

    String keyName = null;

    loadBackgroundIds();

    // position in keyLayout, index of the next character key, position in keyChars
    int layoutPos = 0;
    int keyIndex = 0;
    int charPos = 0;

    // Rows 0-2 take 11 slots each and row 3 takes 8 (columns 0-7, then the break at column 8), 41
    // in all, which 36 characters plus the 5 blanks of types 5 and 6 fill exactly. The numpad
    // stops after row 2, giving 3 rows of 4 slots.
    for (int row = 0; row < 4; row++) {
      if ((this.keypadType == 4) && (row == 3)) {
        break;
      }

      LinearLayout rowLayout = (LinearLayout)findViewById(this.resources.getIdentifier(rowContainerIds[row], RandomBytes.decode("id"), this.packageName));

      for (int col = 0; col < i; col++) {
        LinearLayout.LayoutParams fixedParams = new LinearLayout.LayoutParams(-2, -2);
        LinearLayout.LayoutParams keyParams = new LinearLayout.LayoutParams(-2, -2);

        // setKeyMargins fills both parameter sets; fixedParams is used for function keys and
        // keyParams for character and blank slots.
        setKeyMargins(fixedParams, keyParams, col, row);

        // Row 3 on a non-numpad type begins with a function key. It has no continue, so the same
        // column 0 also places the next character slot after it.
        if (row == 3)
        {
          if (col == 0) {
            if ((this.keypadType == 6) || (this.keypadType == 8))
            {
              if (this.showLabels)
                keyName = imagePrefixes[PREFIX_SPACE] + StringDecoder.decode("shift_on_label");
              else
                keyName = imagePrefixes[PREFIX_SPACE] + "shift_on";
            }
            else {
              keyName = imagePrefixes[PREFIX_SPACE] + RandomBytes.decode("shift");
            }
            // The code comes from layoutDefault[0][1] whichever table was chosen, and consuming
            // that entry makes the function row start one entry later.
            KeypadButton button = new KeypadButton(this.context, layoutDefault[0][1]);
            Rect rect = drawKeyImage(button, keyName, keyName + StringDecoder.decode("_p"));
            button.setOnClickListener(this);

            // Function-key widths are snapped to the column grid, so a key whose scaled image is
            // about two columns wide lines up with two character columns.
            fixedParams.width = snapToColumn(Math.round(rect.right * this.scaleRate));
            fixedParams.height = Math.round(rect.bottom * this.scaleRate);
            button.setLayoutParams(fixedParams);

            button.setFocusable(false);
            if ((this.keypadType == 6) || (this.keypadType == 8))
            {
              button.setContentDescription(RandomBytes.decode(""));
            }
            else {
              button.setContentDescription(StringDecoder.decode(""));
            }

            rowLayout.addView(button);

            if (this.muteSound)
            {
              button.setSoundEffectsEnabled(false);
            }
            // Counts this key as consumed from the key table, so the function-row loop below does
            // not place it again.
            layoutPos++;

            // Measured from the scaled image; KeyInfoAddList shifts row 3 columns by 2 when this
            // exceeds 1.5 key widths and by 1 otherwise.
            this.spacePixelWidth = Math.round((rect.right - rect.left) * this.scaleRate);
          }

          // Column 8 ends row 3: it places the key from layoutDefault[1] and breaks, so no
          // character slot follows it.
          if (col == 8) {
            keyName = imagePrefixes[PREFIX_SPACE] + layoutDefault[1][0];

            KeypadButton button = new KeypadButton(this.context, layoutDefault[1][1]);
            Rect rect = drawKeyImage(button, keyName, keyName + RandomBytes.decode("_p"));
            button.setOnClickListener(this);
            fixedParams.width = snapToColumn(Math.round(rect.right * this.scaleRate));
            fixedParams.height = Math.round(rect.bottom * this.scaleRate);
            button.setLayoutParams(fixedParams);

            button.setFocusable(false);
            if (this.contentDescriptionEnabled)
            {
              button.setContentDescription(StringDecoder.decode(""));
            }
            else {
              button.setContentDescription(RandomBytes.decode(""));
            }

            rowLayout.addView(button);

            if (this.muteSound)
            {
              button.setSoundEffectsEnabled(false);
            }
            layoutPos++;
            break;
          }

        }

        // Running out of buffer ends the current row early; the following rows then find the
        // buffer empty too.
        if (charPos >= this.keyChars.length())
          break;
        char ch = this.keyChars.charAt(charPos);
        charPos++;
        // A blank slot gets code -9, a touch listener and no click listener, and it is not added
        // to keyInfoMap, so touches on it find no key.
        if (ch == ' ') {
          KeypadButton button = new KeypadButton(this.context, -9);
          if (this.keypadType == 4)
            keyName = spaceKeyName;
          else {
            keyName = blankKeyName;
          }
          Rect rect = drawKeyImage(button, keyName, keyName);
          button.setOnTouchListener(this);

          keyParams.width = snapToColumn(Math.round(rect.right * this.scaleRate));
          keyParams.height = Math.round(rect.bottom * this.scaleRate);

          button.setLayoutParams(keyParams);

          if (this.contentDescriptionEnabled)
            button.setContentDescription("");
          else {
            button.setContentDescription("");
          }
          rowLayout.addView(button);
        }
        else {
          // Once n character keys exist, any remaining slots in this row are left empty.
          if (n <= keyIndex)
            break;
          // The stored character is turned into the character c that names the image and becomes
          // the key's word; keyIndex counts only non-blank keys.
          char c = (char)TransKeyCipher.DEC_WORD(ch);

          // Letters choose their image by alphabet position: for example 'c' gives the lowercase
          // prefix followed by 2, and 'C' the uppercase prefix followed by 2.
          if (Character.isLowerCase(c)) {
            keyName = imagePrefixes[PREFIX_LOWER] + (c - 'a');
          }
          else if (Character.isUpperCase(c)) {
            keyName = imagePrefixes[PREFIX_UPPER] + (c - 'A');
          }
          else if (Character.isDigit(c)) {
            // Digits choose their image by slot order (keyIndex), not by digit value, so the image
            // names follow the table order.
            if (this.keypadType == 4) {
              keyName = imagePrefixes[PREFIX_NUMPAD] + keyIndex;
            }
            else
              keyName = imagePrefixes[PREFIX_DIGIT] + keyIndex;
          }
          else if (!Character.isSpace(c))
          {
            int symbolIndex;
            String symbolName;
            // Other characters are named by position: keyIndex 10-20 use the digit prefix with
            // keyIndex, keyIndex 21 and up use the symbol prefix with keyIndex minus 11 (25 gives
            // 14), and keyIndex below 10 use the symbol prefix with keyIndex.
            if ((keyIndex >= 10) && (keyIndex < 21))
            {
              keyName = imagePrefixes[PREFIX_DIGIT] + keyIndex;
            } else {
              if (keyIndex >= 21) {
                symbolIndex = keyIndex - 11;

                symbolName = imagePrefixes[PREFIX_SYMBOL] + symbolIndex;
              }
              else {
                symbolIndex = keyIndex;

                symbolName = imagePrefixes[PREFIX_SYMBOL] + symbolIndex;
              }
              keyName = symbolName;
            }
          }
          KeypadButton button = new KeypadButton(this.context, keyIndex);

          if (this.contentDescriptionEnabled) {
            String label = mapKeyLabel(String.valueOf(c));
            button.setContentDescription(label);
          }
          else {
            button.setContentDescription(StringDecoder.decode(""));
          }
          // A normal key stores its character in word and listens for both touch and click. A key
          // in specialChars keeps its slot but becomes a blank-image key with code -9.
          if (!isSpecialChar(c).booleanValue()) {
            button.word = String.valueOf(c);
            button.setClickable(true);

            button.setOnTouchListener(this);
            button.setOnClickListener(this);
          } else {
            keyName = blankKeyName;
            // Tallies the blanked key by its original keyCode before that code is replaced; for
            // example keyCode 20 counts toward rowKeyCounts[2].
            if (button.keyCode <= 8) {
              int[] counts = this.rowKeyCounts;
              counts[0] = (counts[0] + 1);
            }
            else if (button.keyCode <= 18) {
              int[] counts = this.rowKeyCounts;
              counts[1] = (counts[1] + 1);
            }
            else if (button.keyCode <= 27) {
              int[] counts = this.rowKeyCounts;
              counts[2] = (counts[2] + 1);
            }
            else if (button.keyCode <= 31) {
              int[] counts = this.rowKeyCounts;
              counts[3] = (counts[3] + 1);
            }

            button.keyCode = -9;
          }
          Rect rect = drawKeyImage(button, keyName, keyName + RandomBytes.decode("_p"));

          // Character-key widths are not snapped, so they keep their exact scaled image width.
          keyParams.width = Math.round(rect.right * this.scaleRate);
          keyParams.height = Math.round(rect.bottom * this.scaleRate);

          button.setLayoutParams(keyParams);
          button.setFocusable(false);
          rowLayout.addView(button);
          keyIndex++;

          // Records the hit rectangle under the character value c, including for keys blanked as
          // special characters; those then hit-test with code -9.
          KeyInfoAddList(button, c, keyName, row, col);

          if (this.muteSound)
          {
            button.setSoundEffectsEnabled(false);
          }
        }
      }
    }

    // The function row gets every key-table entry not consumed by row 3: layoutDefault from entry
    // 2 on, layoutSymbol from entry 2 on, and all of layoutNumpad.
    LinearLayout bottomLayout = (LinearLayout)findViewById(this.resources.getIdentifier(rowContainerIds[4], StringDecoder.decode("id"), this.packageName));

    int m = 0;
    for (; layoutPos < keyLayout.length; layoutPos++) {
      // An entry with code -10 makes the loop skip the entry after it; none of the three tables
      // here contains -10.
      if (keyLayout[layoutPos][1] == -10)
      {
        layoutPos++;
      }

      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
      params.topMargin = this.rowMarginTop;
      params.bottomMargin = this.rowMarginTop;

      // Only the first key gets the outer edge margin on the left; later keys use the row gap,
      // which DetectResolution sets equal to keyGapHorizontal.
      if (m == 0)
      {
        m++;

        params.leftMargin = this.edgeMargin;
        params.rightMargin = 0;
      } else {
        if (this.keypadType == 4)
        {
          params.leftMargin = this.keyGapRowHorizontal;
          params.rightMargin = 0;
        }
        else
        {
          params.leftMargin = this.keyGapNormal;
          params.rightMargin = 0;
        }
        m++;
      }

      String bottomKeyName = "";
      if (this.keypadType == 4)
        bottomKeyName = imagePrefixes[PREFIX_ROW4] + keyLayout[layoutPos][0];
      else {
        bottomKeyName = imagePrefixes[PREFIX_SPACE] + keyLayout[layoutPos][0];
      }
      KeypadButton button = new KeypadButton(this.context, keyLayout[layoutPos][1]);

      // When the name matches one in this list, layoutVariant values 1 to 7 append a suffix; 0 and
      // any other value leave the name unchanged.
      if ((bottomKeyName.equals(RandomBytes.decode(""))) || (bottomKeyName.equals(StringDecoder.decode(""))) || (bottomKeyName.equals(RandomBytes.decode(""))) || (bottomKeyName.equals(StringDecoder.decode(""))) || (bottomKeyName.equals(RandomBytes.decode(""))) || (bottomKeyName.equals(StringDecoder.decode(""))) || (bottomKeyName.equals(RandomBytes.decode(""))) || (bottomKeyName.equals(StringDecoder.decode(""))) || (bottomKeyName.equals(RandomBytes.decode(""))) || (bottomKeyName.equals(StringDecoder.decode("")))) {
        switch (this.layoutVariant)
        {
        case 0:
          break;
        case 1:
          bottomKeyName = bottomKeyName + RandomBytes.decode("");
          break;
        case 2:
          bottomKeyName = bottomKeyName + StringDecoder.decode("");
          break;
        case 3:
          bottomKeyName = bottomKeyName + RandomBytes.decode("");
          break;
        case 4:
          bottomKeyName = bottomKeyName + RandomBytes.decode("");
          break;
        case 5:
          bottomKeyName = bottomKeyName + RandomBytes.decode("");
          break;
        case 6:
          bottomKeyName = bottomKeyName + StringDecoder.decode("");
          break;
        case 7:
          bottomKeyName = bottomKeyName + StringDecoder.decode("");
        }

      }

      Rect rect = drawKeyImage(button, bottomKeyName, bottomKeyName + StringDecoder.decode("_p"));
      button.setOnClickListener(this);

      // Only the last entry gets the edge margin on the right, mirroring the left margin of the
      // first.
      if (layoutPos == keyLayout.length - 1)
      {
        params.rightMargin = this.edgeMargin;
      }

      params.width = snapToColumn(Math.round(rect.right * this.scaleRate));
      params.height = Math.round(rect.bottom * this.scaleRate);

      button.setLayoutParams(params);

      button.setFocusable(false);

      // Function keys with codes -1, -2, -3, -5, -10 and -8 get a fixed description; the next
      // block covers -4 and every other code.
      if (button.keyCode == -1)
        button.setContentDescription(RandomBytes.decode(""));
      else if (button.keyCode == -2)
        button.setContentDescription(StringDecoder.decode(""));
      else if (button.keyCode == -3)
        button.setContentDescription(RandomBytes.decode(""));
      else if (button.keyCode == -5)
        button.setContentDescription(StringDecoder.decode(""));
      else if (button.keyCode == -10)
        button.setContentDescription(RandomBytes.decode(""));
      else if (button.keyCode == -8) {
        button.setContentDescription(StringDecoder.decode(""));
      }

      if (this.contentDescriptionEnabled)
      {
        if (button.keyCode == -4)
        {
          button.setContentDescription(RandomBytes.decode(""));
        }
      }
      else if ((button.keyCode != -1) && (button.keyCode != -2) && (button.keyCode != -3) && (button.keyCode != -5) && (button.keyCode != -10) && (button.keyCode != -8))
      {
        button.setContentDescription(RandomBytes.decode(""));
      }

      bottomLayout.addView(button);

      // Only the key with code -8 is made long-clickable.
      if (keyLayout[layoutPos][1] == -8)
      {
        button.setLongClickable(true);
      }

      if (this.muteSound)
      {
        button.setSoundEffectsEnabled(false);
      }
    }
  }

  /**
   * Sets margins for one grid position. Every row gets rowMarginTop + rowGap above it, and only
   * character slots in row 0 also get topOffset. Column 0 starts at the edge margin, except
   * character slots in non-numpad row 3, which follow a function key and so take the normal gap.
   */
  private void setKeyMargins(LinearLayout.LayoutParams fixedParams, LinearLayout.LayoutParams keyParams, int col, int row)
  {
    keyParams.topMargin = (this.rowMarginTop + this.rowGap);
    keyParams.bottomMargin = 0;

    fixedParams.topMargin = (this.rowMarginTop + this.rowGap);
    fixedParams.bottomMargin = 0;

    if (row == 0)
    {
      keyParams.topMargin += this.topOffset;
    }
    if (col == 0)
    {
      fixedParams.leftMargin = this.edgeMargin;
      fixedParams.rightMargin = 0;

      if ((row == 3) && (this.keypadType != 4))
      {
        keyParams.leftMargin = this.keyGapHorizontal;
        keyParams.rightMargin = 0;
      }
      else
      {
        keyParams.leftMargin = this.edgeMargin;
        keyParams.rightMargin = 0;
      }

    }
    else if (this.keypadType == 4)
    {
      keyParams.leftMargin = this.keyGapRowHorizontal;
      keyParams.rightMargin = 0;

      fixedParams.leftMargin = this.keyGapNormal;
      fixedParams.rightMargin = 0;
    }
    else
    {
      keyParams.leftMargin = this.keyGapHorizontal;
      keyParams.rightMargin = 0;

      fixedParams.leftMargin = this.keyGapNormal;
      fixedParams.rightMargin = 0;
    }

    // Row 3 may get extra space below it, but only after the screen size is known and when
    // extraRowGap is at least 1.
    if (row == 3)
    {
      Logger.log("", RandomBytes.decode("") + this.screenWidth + StringDecoder.decode("") + this.screenHeight + RandomBytes.decode("") + this.extraRowGap);

      if ((this.screenHeight == 0) || (this.screenWidth == 0))
        return;
      if (this.extraRowGap < 1)
      {
        return;
      }if (this.extraRowGap >= 50)
      {
        // Values of 50 or more are clamped to 50 and the field keeps the clamped value for later
        // calls; for example 70 becomes 50.
        this.extraRowGap = 50;
        Logger.log("", StringDecoder.decode("") + this.extraRowGap);

        keyParams.bottomMargin = this.extraRowGap;
        fixedParams.bottomMargin = this.extraRowGap;
        return;
      }
      Logger.log("", RandomBytes.decode("") + this.extraRowGap);
      keyParams.bottomMargin = this.extraRowGap;
      fixedParams.bottomMargin = this.extraRowGap;
    }
  }

  /**
   * Inserts ' ' blank slots into keyChars using SHA1PRNG. Types 5 and 6 get five blanks at random
   * offsets within bands starting at 0, 11, 22, 22 and 33, each measured in the buffer as grown by
   * earlier inserts. Types 7 and 8 get one blank in the first 11 slots and more after slot 11.
   * Other types get targetLength blanks anywhere before the last character.
   */
  private void shuffleKeys()
  {
    int i = this.keyChars.length();
    // j is the length to reach; i is raised to the current length after each insert so the loops
    // stop once targetLength blanks are in.
    int j = i + this.targetLength;
    int k = 0;
    int m = 0;
    int n = 0;
    int i1 = 0;
    int i2 = 0;
    try
    {
      SecureRandom random = SecureRandom.getInstance(RandomBytes.decode("SHA1PRNG"));
      switch (this.keypadType)
      {
      case 5:
      case 6:
        k = random.nextInt(11);
        this.keyChars.insert(0 + k, ' ');

        m = random.nextInt(11);
        this.keyChars.insert(11 + m, ' ');

        n = random.nextInt(10);
        this.keyChars.insert(22 + n, ' ');

        i1 = random.nextInt(11);
        this.keyChars.insert(22 + i1, ' ');

        i2 = random.nextInt(8);
        this.keyChars.insert(33 + i2, ' ');
        break;
      case 7:
      case 8:
        k = random.nextInt(11);
        this.keyChars.insert(0 + k, ' ');

        // range is fixed from the starting length; with 36 characters, blanks land at 11 plus 0 to
        // 24. For targetLength 2 or more this branch adds targetLength blanks in total, counting
        // the first one.
        int range = i - 11;

        while (i < j) {
          m = random.nextInt(range);
          this.keyChars.insert(11 + m, ' ');
          i1 = this.keyChars.length();
          if (i < i1) {
            i = i1;
          }
        }
        break;
      default:
        // nextInt(i) returns 0 to i-1, so an insert never lands after the last character. A
        // positive bound is required, so the buffer must be non-empty here when targetLength is
        // positive. For the numpad, 10 characters plus targetLength 2 fill exactly the 12 slots of
        // three rows of four.
        while (i < j) {
          i1 = random.nextInt(i);
          this.keyChars.insert(i1, ' ');
          int length = this.keyChars.length();
          if (i < length)
            i = length;
        }
      }
    }
    catch (NoSuchAlgorithmException exception) {
      // When SHA1PRNG is unavailable the exception is logged and the keypad is built with the
      // blanks inserted so far.
      Logger.log(StringDecoder.decode(""), exception.getStackTrace().toString());
    }

    // The symbol keypad gets one more string appended after shuffling, so it becomes part of the
    // slots read by createKeyboardLayOut.
    if (this.keypadType == 9)
      this.keyChars.append(RandomBytes.decode(""));
  }

  /**
   * Copies blank positions by inserting ' ' into target at each index where source has one.
   * Scanning in ascending order lets each insert shift later characters, so the blanks end at the
   * same indices as in source. Each index must lie within target's length at the time of its
   * insert, otherwise StringBuffer.insert throws.
   */
  private void copySpaces(StringBuffer source, StringBuffer target)
  {
    int i = source.length();
    for (int j = 0; j < i; j++)
      if (source.charAt(j) == ' ')
        target.insert(j, ' ');
  }

  /**
   * Derives all sizes from the screen width and the width m of one digit image. scaleRate is
   * (maxWidth - 2·10·scaleFactor - 2·edgeMargin) / (columns·m + 4·(columns - 1)). For example
   * maxWidth 1080, scaleFactor 3, 11 columns and m 40 give 1012 / 480 ≈ 2.108, a gap of 8, a
   * scaled m of 84 and a keyboard width of 1012. Returns the screen width.
   */
  protected int DetectResolution()
  {
    this.deviceInfo = new DeviceInfo();
    this.deviceInfo.init(this.context);
    this.deviceInfo.update();
    this.screenHeight = this.deviceInfo.getScreenHeight();
    this.screenWidth = this.deviceInfo.getScreenWidth();

    this.screenDensity = this.deviceInfo.getDensity();
    this.scaleFactor = this.deviceInfo.getScaleFactor();

    float f1 = this.screenWidth;
    // The edit-character scale compares the screen width with 480 in portrait and with 800 in
    // landscape.
    if (this.deviceInfo.isPortrait())
      this.editCharScale = (f1 / 480.0F);
    else {
      this.editCharScale = (f1 / 800.0F);
    }
    int baseOffset = this.deviceInfo.baseOffset;

    int i = 11;
    if (this.keypadType == 4)
    {
      i = 4;
    }
    this.keyGapHorizontal = (int)(this.scaleFactor * 4 / 1.5F);
    this.edgeMargin = 4;

    // A maxWidth of 0 means "use the whole screen", and a larger value is capped to the screen
    // width.
    if ((this.maxWidth == 0) || (this.maxWidth > this.screenWidth))
    {
      this.maxWidth = this.screenWidth;
    }
    this.keyGapHorizontal = 4;

    int k = 0;
    // The first digit image stands in for every key's width, so all character images are assumed
    // to share its width.
    if (this.keypadType == 4)
      k = this.resources.getIdentifier(imagePrefixes[PREFIX_NUMPAD] + RandomBytes.decode("0"), StringDecoder.decode("drawable"), this.packageName);
    else {
      k = this.resources.getIdentifier(imagePrefixes[PREFIX_DIGIT] + RandomBytes.decode("0"), StringDecoder.decode("drawable"), this.packageName);
    }
    Drawable drawable = this.resources.getDrawable(k);
    int m = drawable.getIntrinsicWidth();
    float f2 = this.scaleFactor * 10.0F;

    this.scaleRate = ((this.maxWidth - f2 * 2.0F - this.edgeMargin * 2) / (i * m + this.keyGapHorizontal * (i - 1)));

    // The gap is recomputed in screen pixels and reused for the row margin and both gap fields, so
    // all gaps equal round(4·scaleRate).
    this.keyGapHorizontal = Math.round(4 * this.scaleRate);
    this.rowMarginTop = this.keyGapHorizontal;
    this.keyGapNormal = this.keyGapHorizontal;
    this.keyGapRowHorizontal = this.keyGapHorizontal;

    m = Math.round(m * this.scaleRate);

    this.columnOffsets = new HashMap();

    // Stores the right edge of each column: with scaled width 84 and gap 8 these are 84, 176, 268
    // and so on.
    for (int n = 0; n < i; n++) {
      this.columnOffsets.put(Integer.valueOf(n + 1), Integer.valueOf(Math.round(m * (n + 1) + this.keyGapHorizontal * n)));
    }

    // The width covers the key columns, the gaps between them and both edge margins, but not the
    // 10·scaleFactor side allowance used for scaleRate.
    this.keyboardWidth = (m * i + this.keyGapHorizontal * (i - 1) + this.edgeMargin * 2);

    return this.screenWidth;
  }

  /**
   * Returns a new bitmap of the same size whose corners are cut to the given radius. A rounded
   * rectangle is painted first as a mask, then SRC_IN draws the source only where the mask was
   * painted. The source bitmap itself is not changed.
   */
  public static Bitmap roundBitmap(Bitmap source, float radius)
  {
    int i = source.getWidth();
    int j = source.getHeight();
    Bitmap output = Bitmap.createBitmap(i, j, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(output);

    Paint paint = new Paint();
    Rect rect = new Rect(0, 0, i, j);
    RectF rectF = new RectF(rect);

    paint.setAntiAlias(true);
    canvas.drawARGB(0, 0, 0, 0);

    paint.setColor(-12434878);
    canvas.drawRoundRect(rectF, radius, radius, paint);

    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    canvas.drawBitmap(source, rect, rect, paint);

    return output;
  }

  /**
   * Decodes the resource, rounds it with a 12-pixel radius and wraps the result. The decoded
   * bitmap can be recycled because its pixels were already drawn into the new bitmap.
   */
  public static Drawable loadRoundedDrawable(Resources resources, int resId)
  {
    Bitmap decoded = BitmapFactory.decodeResource(resources, resId);

    Bitmap rounded = roundBitmap(decoded, 12.0F);
    BitmapDrawable drawable = new BitmapDrawable(resources, rounded);

    decoded.recycle();
    return drawable;
  }

  /**
   * Rounds a width to the nearest column edge: it finds the first edge that is at least value and
   * returns either that edge or the previous one, whichever is nearer, with ties going to the
   * previous edge. With edges 84, 176, 268, a width of 200 gives 176 and 130 gives 84. Values
   * above the last edge, or a null map, come back unchanged.
   */
  private int snapToColumn(int value) {
    if (this.columnOffsets == null)
      return value;
    for (int i = 1; i <= this.columnOffsets.size(); i++) {
      if ((this.columnOffsets.get(Integer.valueOf(i)) != null) && (((Integer)this.columnOffsets.get(Integer.valueOf(i))).intValue() >= value))
      {
        if (i == 1)
        {
          return ((Integer)this.columnOffsets.get(Integer.valueOf(i))).intValue();
        }
        int j = ((Integer)this.columnOffsets.get(Integer.valueOf(i))).intValue() - value;
        int k = value - ((Integer)this.columnOffsets.get(Integer.valueOf(i - 1))).intValue();
        if (j < k)
          return ((Integer)this.columnOffsets.get(Integer.valueOf(i))).intValue();
        return ((Integer)this.columnOffsets.get(Integer.valueOf(i - 1))).intValue();
      }
    }

    return value;
  }

  public int getKeypadType() {
    return this.keypadType;
  }

  /**
   * Maps a key's character to a spoken description for accessibility. Checks run in order and the
   * first match wins; a label that matches none is returned as it is.
   */
  private String mapKeyLabel(String label)
  {
    if (label.equals(RandomBytes.decode(""))) {
      return StringDecoder.decode("");
    }
    if (label.equals(RandomBytes.decode(""))) {
      return StringDecoder.decode("");
    }
    if (label.equals(RandomBytes.decode(""))) {
      return StringDecoder.decode("");
    }
    if (label.equals(RandomBytes.decode(""))) {
      return StringDecoder.decode("");
    }
    if (label.equals(RandomBytes.decode(""))) {
      return StringDecoder.decode("");
    }
    if (label.equals(RandomBytes.decode(""))) {
      return StringDecoder.decode("");
    }
    if (label.equals(RandomBytes.decode(""))) {
      return StringDecoder.decode("");
    }
    if (label.equals(RandomBytes.decode(""))) {
      return StringDecoder.decode("");
    }
    if (label.equals(RandomBytes.decode(""))) {
      return StringDecoder.decode("");
    }
    if (label.equals(RandomBytes.decode(""))) {
      return StringDecoder.decode("");
    }
    if (label.equals(RandomBytes.decode(""))) {
      return StringDecoder.decode("");
    }
    if (label.equals(RandomBytes.decode(""))) {
      return StringDecoder.decode("");
    }
    if (label.equals(RandomBytes.decode(""))) {
      return StringDecoder.decode("");
    }
    if (label.equals(RandomBytes.decode(""))) {
      return StringDecoder.decode("");
    }
    if (label.equals(RandomBytes.decode(""))) {
      return StringDecoder.decode("");
    }
    if (label.equals(RandomBytes.decode(""))) {
      return StringDecoder.decode("");
    }
    if (label.equals(RandomBytes.decode(""))) {
      return StringDecoder.decode("");
    }
    if (label.equals(RandomBytes.decode(""))) {
      return StringDecoder.decode("");
    }
    if (label.equals(RandomBytes.decode(""))) {
      return StringDecoder.decode("");
    }
    if (label.equals(RandomBytes.decode(""))) {
      return StringDecoder.decode("");
    }
    if (label.equals(RandomBytes.decode(""))) {
      return StringDecoder.decode("");
    }
    if (label.equals(RandomBytes.decode(""))) {
      return StringDecoder.decode("");
    }
    if (label.equals(RandomBytes.decode(""))) {
      return StringDecoder.decode("");
    }
    if (label.equals(RandomBytes.decode(""))) {
      return StringDecoder.decode("");
    }
    if (label.equals(RandomBytes.decode(""))) {
      return StringDecoder.decode("");
    }
    if (label.equals(RandomBytes.decode(""))) {
      return StringDecoder.decode("");
    }
    if (label.equals(RandomBytes.decode(""))) {
      return StringDecoder.decode("");
    }
    if (label.equals(RandomBytes.decode(""))) {
      return StringDecoder.decode("");
    }
    if (label.equals(RandomBytes.decode(""))) {
      return StringDecoder.decode("");
    }
    if (label.equals(RandomBytes.decode(""))) {
      return StringDecoder.decode("");
    }
    if (label.equals(RandomBytes.decode(""))) {
      return StringDecoder.decode("");
    }
    if (label.equals(RandomBytes.decode(""))) {
      return StringDecoder.decode("");
    }
    if (label.equals(RandomBytes.decode("")))
      return StringDecoder.decode("");
    return label;
  }

  /**
   * Returning false leaves the event unconsumed, so each button still receives its own press and
   * click handling.
   */
  @Override
  public boolean onTouch(View view, MotionEvent event)
  {
    return false;
  }

  /**
   * Tracks the finger across character keys for highlighting and decides who reports the key.
   * Actions 0, 2 and 1 are MotionEvent.ACTION_DOWN, ACTION_MOVE and ACTION_UP. A tap that stays on
   * one key returns false on up, so the button's onClick reports it. A release after sliding, or
   * over a different key, calls actionListener.onKey here, so the listener must already be set by
   * then.
   */
  @Override
  public boolean onInterceptTouchEvent(MotionEvent event) {
    Logger.trace("", RandomBytes.decode("") + event);

    if (this.drawableMode == 1) {
      return super.onInterceptTouchEvent(event);
    }
    this.touchX = (int)event.getX();
    this.touchY = (int)event.getY();

    KeypadButton button = GetCurrentKeyInfo(this.touchX, this.touchY);

    switch (event.getAction()) {
    case 0:
      this.pressedKey = button;
      this.touchMoved = false;
      // the initial touch also highlights the key under the finger
    case 2:
      // Any move onto another key, or off all keys, marks the gesture as moved, so the later up is
      // handled here rather than by onClick.
      if (this.pressedKey != button)
      {
        this.touchMoved = true;
      }

      // Entering a blank slot clears the highlight and returns early, but highlightedKey keeps
      // pointing at the old key until another branch replaces it.
      if ((button != null) && (button.keyCode == -9))
      {
        this.lastRow = 0;
        setKeyPressed(this.highlightedKey, false);
        return false;
      }
      if (button != null)
      {
        this.lastRowIndex = button.keyId;

        // The highlight is redrawn only when the keyId changes: the old key is drawn unpressed
        // before the new key is drawn pressed.
        if (this.lastRow != this.lastRowIndex)
        {
          this.lastRow = this.lastRowIndex;
          setKeyPressed(this.highlightedKey, false);

          setKeyPressed(button, true);
          this.highlightedKey = button;
        }
      }
      else
      {
        this.lastRow = 0;
        this.lastRowIndex = 0;
        setKeyPressed(this.highlightedKey, false);
        this.highlightedKey = null;
      }break;
    case 1:
      // The second test is true whenever the finger left the pressed key at some point, even if it
      // ends on the same key.
      if ((button != this.pressedKey) || ((button == this.pressedKey) && (this.touchMoved)))
      {
        this.touchX = (int)event.getX();
        this.touchY = (int)event.getY();
        button = GetCurrentKeyInfo(this.touchX, this.touchY);

        if (button != null)
        {
          this.actionListener.onKey(button);
          setKeyPressed(button, false);
          this.highlightedKey = null;
        }
        else
        {
          setKeyPressed(this.highlightedKey, false);
          this.highlightedKey = null;
        }

        this.lastRow = 0;
        this.lastRowIndex = 0;
      } else {
        return false;
      }break;
    }

    // For other actions, and after the handling above, the default ViewGroup decision applies.
    return super.onInterceptTouchEvent(event);
  }

  /**
   * Gives a character key a background that follows the view's pressed state. 16842919 is
   * android.R.attr.state_pressed, and its negation matches the not-pressed state. The numpad uses
   * its own pair of backgrounds, while type 9 and keys with code 10 or more use the alternate
   * normal background.
   */
  private void applyKeyBackground(KeypadButton button)
  {
    if (button == null)
      return;
    if (button.keyCode >= 0)
    {
      Drawable normalDrawable;
      Drawable pressedDrawable;
      StateListDrawable numpadStates;
      if (this.keypadType == 4) {
        normalDrawable = this.resources.getDrawable(this.keyBgNormalSpecial);
        pressedDrawable = this.resources.getDrawable(this.keyBgPressedSpecial);
        numpadStates = new StateListDrawable();
        numpadStates.addState(new int[] { -16842919 }, normalDrawable);
        numpadStates.addState(new int[] { 16842919 }, pressedDrawable);
        button.setBackgroundDrawable(numpadStates);
      } else {
        int i;
        if ((this.keypadType == 9) || (button.keyCode >= 10))
        {
          i = this.keyBgNormalAlt;
        }
        else {
          i = this.keyBgNormal;
        }
        normalDrawable = this.resources.getDrawable(i);
        pressedDrawable = this.resources.getDrawable(this.keyBgPressed);
        StateListDrawable keyStates = new StateListDrawable();
        keyStates.addState(new int[] { -16842919 }, normalDrawable);
        keyStates.addState(new int[] { 16842919 }, pressedDrawable);
        button.setBackgroundDrawable(keyStates);
      }
    }
  }

  /**
   * Computes and stores a character key's hit rectangle. keyWidth and keyHeight are taken once
   * from the first image measured and reused for every key. x is edgeMargin + col·(keyWidth +
   * gap), so with width 84, gap 8 and margin 4, column 2 starts at 188. y is basePaddingTop +
   * rowMarginTop + row·(keyHeight + rowMarginTop) + rowGap·(row + 1) + topOffset.
   */
  public void KeyInfoAddList(KeypadButton button, int keyValue, String imageName, int row, int col)
  {
    if ((this.keyWidth == 0) || (this.keyHeight == 0)) {
      Rect rect = getImageSize(imageName);

      this.keyWidth = (rect.right - rect.left);
      this.keyHeight = (rect.bottom - rect.top);
      this.keyWidth = Math.round(this.keyWidth * this.scaleRate);
      this.keyHeight = Math.round(this.keyHeight * this.scaleRate);
    }

    // Row 3 starts after a function key, so its columns move right by 2 when that key is wider
    // than 1.5 keys and by 1 otherwise. For example, width 180 against key width 84 (limit 126)
    // turns column 0 into 2.
    if (row == 3)
    {
      if (this.spacePixelWidth > this.keyWidth * 1.5F)
      {
        col += 2;
      }
      else {
        col++;
      }

    }

    int i = 0;
    if (this.keypadType == 4)
      i = this.edgeMargin + this.keyWidth * col + this.keyGapRowHorizontal * col;
    else {
      i = this.edgeMargin + this.keyWidth * col + this.keyGapHorizontal * col;
    }
    int j = this.basePaddingTop + this.rowMarginTop + this.keyHeight * row + this.rowMarginTop * row + this.rowGap * (row + 1);

    if (row > 3)
    {
      j += this.extraRowGap;
    }

    j += this.topOffset;

    button.setInfo(keyValue, i, j, this.keyWidth, this.keyHeight, row, col, imageName);

    // Keyed by the character value, so a later key with the same character replaces the earlier
    // entry.
    this.keyInfoMap.put(Integer.valueOf(keyValue), button);
  }

  /**
   * Applies a key's images and returns their unscaled intrinsic size; callers multiply it by
   * scaleRate. A character key gets its glyph as the image over a separate background. Blanks and
   * function keys get a state-list background made of the normal image and the pressed image.
   */
  private Rect drawKeyImage(KeypadButton button, String imageName, String pressedName)
  {
    // The blank image has no pressed version, so the same image is used for both states.
    if (imageName.equals(blankKeyName)) {
      pressedName = imageName;
    }
    int i = this.resources.getIdentifier(imageName, StringDecoder.decode("drawable"), this.packageName);
    Drawable drawable = this.resources.getDrawable(i);

    if (drawable == null)
      return null;
    // drawableMode 1 uses a state-list background that follows presses by itself. Otherwise the
    // background is a plain resource that setKeyPressed swaps during touch tracking.
    if ((button.keyCode >= 0) && (!imageName.equals(blankKeyName)))
    {
      if (this.drawableMode == 1)
      {
        applyKeyBackground(button);
      }
      else {
        setKeyPressed(button, false);
      }
      button.setImageDrawable(drawable);
    } else {
      StateListDrawable states = new StateListDrawable();

      int j = this.resources.getIdentifier(pressedName, RandomBytes.decode("drawable"), this.packageName);

      Drawable pressedDrawable = this.resources.getDrawable(j);

      if (drawable != null)
      {
        states.addState(new int[] { -16842919 }, drawable);
      }

      // with enterEnabled the enter key gets no pressed image
      if (((!this.enterEnabled) || (button.keyCode != -2)) && (pressedDrawable != null))
      {
        states.addState(new int[] { 16842919 }, pressedDrawable);
      }

      button.setBackgroundDrawable(states);
    }
    return new Rect(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
  }

  public float getKeypadWidth() {
    return this.keyboardWidth;
  }

  /**
   * Resolves the five background resource ids once per layout build; setKeyPressed and
   * applyKeyBackground read them later.
   */
  private void loadBackgroundIds() {
        this.keyBgNormal = this.resources.getIdentifier(RandomBytes.decode("transkey_key_bg"), StringDecoder.decode("drawable"), this.packageName);

        this.keyBgNormalAlt = this.resources.getIdentifier(RandomBytes.decode("transkey_key_bg_wide"), StringDecoder.decode("drawable"), this.packageName);

        this.keyBgPressed = this.resources.getIdentifier(RandomBytes.decode("transkey_key_bg_p"), StringDecoder.decode("drawable"), this.packageName);

        this.keyBgNormalSpecial = this.resources.getIdentifier(RandomBytes.decode("transkey_numpad_bg"), StringDecoder.decode("drawable"), this.packageName);

        this.keyBgPressedSpecial = this.resources.getIdentifier(RandomBytes.decode("transkey_numpad_bg_p"), StringDecoder.decode("drawable"), this.packageName);
    }

  /**
   * Returns the first function-row key with code -4, or null when there is none, for example on
   * the numpad, whose table has no -4 entry. Every child is cast to KeypadButton.
   */
  protected KeypadButton getSpaceKey() {
    LinearLayout bottomLayout = (LinearLayout)findViewById(this.resources.getIdentifier(rowContainerIds[4], StringDecoder.decode("id"), this.packageName));

    int i = bottomLayout.getChildCount();

    for (int j = 0; j < i; j++) {
      KeypadButton button = (KeypadButton)bottomLayout.getChildAt(j);

      if (button.keyCode == -4)
        return button;
    }
    return null;
  }

  /**
   * Linear hit test over character keys only; bounds are inclusive. HashMap iteration order is
   * unspecified, so when rectangles overlap, which one matches is undefined. Function keys are not
   * in the map and never match.
   */
  public KeypadButton GetCurrentKeyInfo(int x, int y)
  {
    for (Map.Entry<Integer, Object> entry : this.keyInfoMap.entrySet()) {
      KeypadButton button = (KeypadButton)entry.getValue();
      if ((x < button.keyLeft) || (x > button.keyRight) || (y < button.keyTop) || (y > button.keyBottom))
      {
        continue;
      }
      return button;
    }

    return null;
  }

  /**
   * Only the symbol keypad (type 9) blanks special characters; every other type returns false.
   */
  private Boolean isSpecialChar(char c) {
    if (this.specialChars == null)
      return Boolean.valueOf(false);
    if (this.keypadType != 9)
      return Boolean.valueOf(false);
    if (this.specialChars.contains(Character.toString(c)))
      return Boolean.valueOf(true);
    return Boolean.valueOf(false);
  }

  /**
   * Swaps the background resource of a character key between pressed and normal, choosing the same
   * resources as applyKeyBackground; null buttons and function keys are ignored.
   */
  private void setKeyPressed(KeypadButton button, boolean pressed)
  {
    if (button == null)
      return;
    if (button.keyCode >= 0)
      if (pressed == true)
        if (this.keypadType == 4)
          button.setBackgroundResource(this.keyBgPressedSpecial);
        else
          button.setBackgroundResource(this.keyBgPressed);
      else if (this.keypadType == 4)
        button.setBackgroundResource(this.keyBgNormalSpecial);
      else if ((this.keypadType == 9) || (button.keyCode >= 10))
        button.setBackgroundResource(this.keyBgNormalAlt);
      else
        button.setBackgroundResource(this.keyBgNormal);
  }

  /**
   * Returns the unscaled intrinsic size of a named drawable, or null when the name does not
   * resolve.
   */
  public Rect getImageSize(String imageName)
  {
    int i = this.resources.getIdentifier(imageName, StringDecoder.decode("drawable"), getContext().getPackageName());

    if (i == 0)
      return null;
    Drawable drawable = this.resources.getDrawable(i);
    if (drawable == null)
      return null;
    Rect rect = new Rect();

    rect.left = 0;
    rect.right = drawable.getIntrinsicWidth();

    rect.top = 0;
    rect.bottom = drawable.getIntrinsicHeight();

    return rect;
  }

  /**
   * Reports a plain tap: the highlight state is reset first so the next gesture starts clean, then
   * the key goes to the listener. Nothing happens while no listener is set.
   */
  @Override
  public void onClick(View view)
  {
    if ((this.actionListener != null) && ((view instanceof KeypadButton))) {
      KeypadButton button = (KeypadButton)view;
      setKeyPressed(button, false);
      this.highlightedKey = null;
      this.lastRow = 0;
      this.lastRowIndex = 0;

      this.actionListener.onKey(button);
    }
  }

  public float getScaleRate() {
    return this.scaleRate;
  }

  public void setKeypadActionListener(IKeypadActionListener listener)
  {
    this.actionListener = listener;
  }

  public boolean isSupported()
  {
    return this.supported;
  }

  /**
   * Screen width divided by 480 in portrait or 800 in landscape, as set in DetectResolution.
   */
  public float getEditCharScaleRate()
  {
    return this.editCharScale;
  }

  /**
   * Types 5 to 9 each get a 36-entry character table; their entries are appended as chars to
   * keyChars by initKeypad and decoded per key in createKeyboardLayOut.
   */
  static
  {
    layoutChars5 = new int[] { 0x89, 0x19, 0x99, 0x29, 0xa9, 0x39, 0xb9, 0x49, 0xc9, 0x09, 0x8b, 0xbb, 0xa3, 0x1b, 0x2b, 0xcb, 0xab, 0xc3, 0xf3, 0x0b, 0x83, 0x9b, 0x23, 0x33, 0xb3, 0x43, 0x53, 0xd3, 0x63, 0x5b, 0x4b, 0x93, 0x3b, 0x13, 0x73, 0xe3 };
    layoutChars6 = new int[] { 0x89, 0x19, 0x99, 0x29, 0xa9, 0x39, 0xb9, 0x49, 0xc9, 0x09, 0x8a, 0xba, 0xa2, 0x1a, 0x2a, 0xca, 0xaa, 0xc2, 0xf2, 0x0a, 0x82, 0x9a, 0x22, 0x32, 0xb2, 0x42, 0x52, 0xd2, 0x62, 0x5a, 0x4a, 0x92, 0x3a, 0x12, 0x72, 0xe2 };
    layoutChars7 = new int[] { 0x89, 0x19, 0x99, 0x29, 0xa9, 0x39, 0xb9, 0x49, 0xc9, 0x09, 0x83, 0x13, 0x93, 0x23, 0xa3, 0x33, 0xb3, 0x43, 0xc3, 0x53, 0xd3, 0x63, 0xe3, 0x73, 0xf3, 0x0b, 0x8b, 0x1b, 0x9b, 0x2b, 0xab, 0x3b, 0xbb, 0x4b, 0xcb, 0x5b };
    layoutChars8 = new int[] { 0x89, 0x19, 0x99, 0x29, 0xa9, 0x39, 0xb9, 0x49, 0xc9, 0x09, 0x82, 0x12, 0x92, 0x22, 0xa2, 0x32, 0xb2, 0x42, 0xc2, 0x52, 0xd2, 0x62, 0xe2, 0x72, 0xf2, 0x0a, 0x8a, 0x1a, 0x9a, 0x2a, 0xaa, 0x3a, 0xba, 0x4a, 0xca, 0x5a };
    layoutChars9 = new int[] { 0x81, 0x02, 0x91, 0x21, 0xa1, 0x7a, 0x31, 0x51, 0x41, 0xc1, 0x89, 0x19, 0x99, 0x29, 0xa9, 0x39, 0xb9, 0x49, 0xc9, 0x09, 0xe1, 0xfa, 0xe9, 0xd1, 0xda, 0xea, 0xdb, 0xeb, 0xd9, 0x59, 0xb1, 0x11, 0x61, 0x71, 0xf1, 0xf9 };

    layoutSizes = new int[] { layoutChars5.length, layoutChars6.length, layoutChars7.length, layoutChars8.length, layoutChars9.length };

    // The first entry of each row is the number appended to the image prefix and the second is the
    // key code; for example {4, -4} shows image 4 as the space key.
    layoutDefault = new int[][] { { 0, -6 }, { 1, -8 }, { 2, -1 }, { 3, -2 }, { 4, -4 }, { 5, -5 } };
    layoutSymbol = new int[][] { { 0, -6 }, { 1, -8 }, { 6, -3 }, { 4, -4 }, { 5, -5 } };
    layoutNumpad = new int[][] { { 0, -8 }, { 1, -5 } };
  }
}
