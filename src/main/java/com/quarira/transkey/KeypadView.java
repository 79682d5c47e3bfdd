package com.quarira.transkey;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.quarira.transkey.util.RandomBytes;

/**
 * The key grid of {@link TransKeyView}. Its keys keep their order; blank keys (-9) are put at random
 * places among them. A key reports its key index (the index in {@link TransKeyActivity}'s table of
 * the keypad type) or a function code: -1 switch layout, -2 symbols, -3 back to letters, -4 space,
 * -5 done, -6 shift, -8 backspace, -10 cancel.
 * QWERTY-type pads (5..9) have three rows of 11, then shift (keyButtons[33]), 8 keys and backspace,
 * then the function row; the number pad (4) has three rows of 4, then its function row.
 */
public class KeypadView extends LinearLayout implements View.OnClickListener, View.OnTouchListener {
    public static int API_VERSION = 2;
    public static int supportStatus = 2;

    static final String IMAGE_FUNCTION = "transkey_fn_";
    static final String IMAGE_NUMPAD_FUNCTION = "transkey_numfn_";
    static final String IMAGE_PRESSED = "_p";

    private static final int COLUMNS = 11;
    private static final int SLOTS = 41;
    private static final int LETTER_KEYS = 36;
    private static final int NUMPAD_COLUMNS = 4;
    private static final int NUMPAD_SLOTS = 12;

    // function keys: { image index, key code, width in columns }
    private static final int[][] LETTER_FUNCTIONS = { { 2, -1, 2 }, { 3, -2, 2 }, { 4, -4, 3 }, { 7, -10, 2 }, { 5, -5, 2 } };
    private static final int[][] SYMBOL_FUNCTIONS = { { 4, -4, 5 }, { 7, -10, 3 }, { 5, -5, 3 } };
    private static final int[][] NUMPAD_FUNCTIONS = { { 0, -8, 2 }, { 1, -5, 2 } };
    private static final int[][] NUMPAD_CANCEL_FUNCTIONS = { { 0, -8, 1 }, { 2, -10, 1 }, { 1, -5, 2 } };

    public static class Metrics {
        public int keyWidth;
        public int keyHeight;
        public int keypadHeight;
    }

    public int keyPadType;
    public KeyButton[] keyButtons;
    public StringBuffer keyArrangement;
    public final Metrics metrics = new Metrics();

    private final KeypadOptions options;
    private final boolean fixedLayout;
    private final int[] keyCodes;
    private final int keyCount;
    private final boolean numberPad;
    private final Resources resources;
    private final String packageName;
    private KeyButton[] slots;
    private KeyButton spaceKey;
    private IKeypadActionListener actionListener;
    private float scaleRate = 1f;

    KeypadView(Context context, int keyPadType, KeypadOptions options, boolean fixedLayout, StringBuffer arrangement) {
        super(context);
        setOrientation(VERTICAL);
        this.keyPadType = keyPadType;
        this.options = options;
        this.fixedLayout = fixedLayout;
        this.numberPad = keyPadType == 4;
        this.keyCodes = TransKeyActivity.getKeyCodes(keyPadType);
        if (keyCodes == null || keyPadType == 10) {
            throw new IllegalArgumentException("keypad type " + keyPadType);
        }
        this.keyCount = numberPad ? keyCodes.length : LETTER_KEYS;
        this.resources = context.getResources();
        this.packageName = context.getPackageName();

        measureKeys();
        buildRows();
        arrangeKeys(arrangement);
    }

    public void setKeypadActionListener(IKeypadActionListener listener) {
        this.actionListener = listener;
    }

    /** Puts the blank keys at new random places. */
    public void reArrangeKey() {
        arrangeKeys(null);
    }

    public float getScaleRate() {
        return scaleRate;
    }

    public KeyButton getSpaceKey() {
        return spaceKey;
    }

    /** Sets a function key's image and its pressed image. */
    public void setKeyImage(KeyButton button, String imageName, String pressedName) {
        StateListDrawable states = new StateListDrawable();
        Drawable pressed = getDrawable(pressedName);
        Drawable normal = getDrawable(imageName);
        if (pressed != null) {
            states.addState(new int[] { android.R.attr.state_pressed }, pressed);
        }
        if (normal != null) {
            states.addState(new int[0], normal);
        }
        button.setBackgroundDrawable(states);
    }

    @Override
    public void onClick(View view) {
        if (actionListener != null && view instanceof KeyButton) {
            actionListener.onKey((KeyButton) view);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (actionListener == null || options.disableButtonEffect) {
            return false;
        }
        KeyButton button = (KeyButton) view;
        if (event.getAction() == MotionEvent.ACTION_DOWN && button.keyCode >= 0) {
            actionListener.onDrawPopup(button);
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            actionListener.onDrawPopup(null);
        }
        return false;
    }

    private Drawable getDrawable(String name) {
        if (name == null) {
            return null;
        }
        int id = resources.getIdentifier(name, "drawable", packageName);
        return id == 0 ? null : resources.getDrawable(id);
    }

    private void measureKeys() {
        int columns = numberPad ? NUMPAD_COLUMNS : COLUMNS;
        int width = resources.getDisplayMetrics().widthPixels;
        metrics.keyWidth = width / columns;
        metrics.keyHeight = Math.round(metrics.keyWidth * 1.2f);
        Drawable reference = getDrawable(ITranskeyCommon.getKeyImageName(keyPadType, 0));
        if (reference != null && reference.getIntrinsicWidth() > 0) {
            scaleRate = (float) metrics.keyWidth / reference.getIntrinsicWidth();
            metrics.keyHeight = Math.round(reference.getIntrinsicHeight() * scaleRate);
        }
        metrics.keypadHeight = metrics.keyHeight * (numberPad ? 4 : 5);
    }

    private void buildRows() {
        int columns = numberPad ? NUMPAD_COLUMNS : COLUMNS;
        int slotCount = numberPad ? NUMPAD_SLOTS : SLOTS;
        int[][] functions = numberPad ? (options.useNumpadCancelButton ? NUMPAD_CANCEL_FUNCTIONS : NUMPAD_FUNCTIONS)
                : (keyPadType == 9 ? SYMBOL_FUNCTIONS : LETTER_FUNCTIONS);
        String functionImage = numberPad ? IMAGE_NUMPAD_FUNCTION : IMAGE_FUNCTION;
        slots = new KeyButton[slotCount];
        keyButtons = new KeyButton[slotCount + (numberPad ? 0 : 2) + functions.length];

        int index = 0;
        for (int row = 0; row < 3; row++) {
            LinearLayout line = addRow();
            for (int col = 0; col < columns; col++) {
                slots[row * columns + col] = keyButtons[index++] = addKey(line, -9, col, 1);
            }
        }
        if (!numberPad) {
            LinearLayout line = addRow();
            KeyButton shift;
            if (keyPadType == 9) {
                shift = addKey(line, -3, 0, 1.5f);
                setKeyImage(shift, functionImage + 6, functionImage + 6 + IMAGE_PRESSED);
            } else {
                String shiftImage = functionImage + (keyPadType == 5 || keyPadType == 7 ? "shift"
                        : options.upperFixMode ? "shift_lock" : "shift_on");
                shift = addKey(line, -6, 0, 1.5f);
                setKeyImage(shift, shiftImage, shiftImage + IMAGE_PRESSED);
            }
            keyButtons[index++] = shift;
            for (int col = 0; col < 8; col++) {
                slots[33 + col] = keyButtons[index++] = addKey(line, -9, col + 1, 1);
            }
            KeyButton backspace = addKey(line, -8, COLUMNS - 1, 1.5f);
            setKeyImage(backspace, functionImage + 1, functionImage + 1 + IMAGE_PRESSED);
            keyButtons[index++] = backspace;
        }
        LinearLayout line = addRow();
        int col = 0;
        for (int[] function : functions) {
            KeyButton button = addKey(line, function[1], col, function[2]);
            setKeyImage(button, functionImage + function[0], functionImage + function[0] + IMAGE_PRESSED);
            keyButtons[index++] = button;
            col += function[2];
            if (function[1] == -4) {
                spaceKey = button;
            }
        }
    }

    private LinearLayout addRow() {
        LinearLayout line = new LinearLayout(getContext());
        line.setOrientation(HORIZONTAL);
        addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, metrics.keyHeight));
        return line;
    }

    private KeyButton addKey(LinearLayout line, int keyCode, int column, float width) {
        KeyButton button = new KeyButton(getContext(), keyCode);
        button.column = column;
        button.keyWidth = metrics.keyWidth * width;
        button.popupLeft = metrics.keyWidth * column;
        button.setFocusable(false);
        button.setOnClickListener(this);
        button.setOnTouchListener(this);
        line.addView(button, new LayoutParams(0, LayoutParams.MATCH_PARENT, width));
        return button;
    }

    /** Places the keys in order over the slots, with blanks where arrangement has ' ' or at random places. */
    private void arrangeKeys(StringBuffer arrangement) {
        StringBuffer chars = new StringBuffer(slots.length);
        for (int i = 0; i < keyCount; i++) {
            chars.append((char) keyCodes[i]);
        }
        if (arrangement != null && arrangement.length() == slots.length) {
            for (int i = 0; i < arrangement.length(); i++) {
                if (arrangement.charAt(i) == ' ') {
                    chars.insert(i, ' ');
                }
            }
        } else {
            insertBlanks(chars);
        }
        keyArrangement = chars;

        String bgName = numberPad ? "transkey_numpad_bg" : "transkey_key_bg";
        int keyIndex = 0;
        for (int i = 0; i < slots.length; i++) {
            KeyButton button = slots[i];
            if (i >= chars.length() || chars.charAt(i) == ' ') {
                button.keyCode = -9;
                button.word = null;
                button.setImageDrawable(null);
                setKeyImage(button, numberPad ? "transkey_numpad_blank" : ITranskeyCommon.IMAGE_BLANK, null);
                button.setClickable(false);
            } else {
                button.keyCode = keyIndex++;
                button.word = String.valueOf((char) TransKeyCipher.DEC_WORD(keyCodes[button.keyCode]));
                button.setImageDrawable(getDrawable(ITranskeyCommon.getKeyImageName(keyPadType, button.keyCode)));
                setKeyImage(button, keyPadType != 9 && button.keyCode < 10 ? bgName : "transkey_key_bg_wide",
                        bgName + IMAGE_PRESSED);
                button.setClickable(true);
            }
        }
    }

    private void insertBlanks(StringBuffer chars) {
        int blanks = slots.length - keyCount;
        if (keyPadType == 5 || keyPadType == 6) {
            chars.insert(pick(11), ' ');
            chars.insert(11 + pick(11), ' ');
            chars.insert(22 + pick(10), ' ');
            chars.insert(22 + pick(11), ' ');
            chars.insert(33 + pick(8), ' ');
        } else if (numberPad) {
            for (int i = 0; i < blanks; i++) {
                chars.insert(pick(chars.length() + 1), ' ');
            }
        } else {
            chars.insert(pick(11), ' ');
            for (int i = 1; i < blanks; i++) {
                chars.insert(11 + pick(chars.length() - 10), ' ');
            }
        }
    }

    /** A random place below bound, or the last one with a fixed layout. */
    private int pick(int bound) {
        return fixedLayout ? bound - 1 : RandomBytes.getInstance().nextInt(bound);
    }
}
