package com.quarira.transkey;

import android.os.Bundle;

import java.io.Serializable;

/**
 * The options and the running input of a keypad or pattern entry, read from the Intent extras
 * ("mTK_" + the field name). The encrypted input is kept here while the keypad is open.
 */
public class KeypadOptions implements Serializable {
    private static final long serialVersionUID = 1L;

    // keypad type (4 number pad, 5/6 QWERTY lower/upper, 7/8 alphabetical lower/upper, 9 symbols) and layout
    public int keypadType;
    public int lastKeypadType;
    public int previousKeypadType;
    public int keypadStyle;
    public int languageType;
    public int displayMode;
    public int outputMode;

    public boolean upperFixMode;
    public boolean useUpperFix;
    public boolean useClearButton;
    public boolean useNumpadCancelButton;
    public boolean sameKeyEncryptEnable;
    public boolean disableButtonEffect;
    public boolean useCustomCursor;
    public boolean fullScreen;
    public boolean useSound;
    public boolean autoFinish;
    public boolean cycleLayouts;
    public boolean disableNumberPad;
    public boolean disableSpace;
    public boolean scaleLandscapeKeypad;
    public boolean scaleDoneButton;
    public boolean showCursor;
    public boolean hideImmediately;
    public boolean useMinLengthToast;
    public boolean useMaxLengthToast;

    // input: the encrypted 16-byte blocks of the typed keys and one dummy character per key
    public int hideTimerDelay;
    public int inputLength;
    public int minLength;
    public int maxLength;
    public byte[] encryptedData;
    public String dummyText = "";

    public int line3Padding;
    public int topPadding;
    public int highestTopPadding;
    public int textSizeSp;
    public int inputImageShrinkRate;
    public float numberPopupHeightRatio;

    public String popupTitleMessage;
    public String rsaPublicKey;
    public String eccPublicKey;
    public String noticeText;
    public String infoText;
    public String hintText;
    public String numberPadDisabledMessage;
    public String maxLengthMessage;
    public String minLengthMessage;

    /** The key arrangement (blank keys as ' ') of each keypad shown. */
    public StringBuffer[] keyArrangements = new StringBuffer[5];

    // pattern lock: the encrypted 16-byte blocks of the cells drawn
    public boolean talkBack;
    public boolean stealthMode;
    public boolean useRandomData;
    public boolean animatedBackground;
    public int patternColor;
    public int cursorColor;
    public int lineColor;
    public int clearPatternDelay;
    public int minPatternSize;
    public int dataLength;
    public int maxDataLength;
    public int messageTextColor;
    public float dotSizeRatio;
    public float lineSizeRatio;
    public String licenseKey;
    public String rsaDataFormat;
    public String messageText;
    public byte[] cipherData;
    public transient ITransKeyActionListener actionListener;
    public int activitySetting;
    public int activityExtraSetting;

    public KeypadOptions(Bundle extras) {
        keypadType = extras.getInt("mTK_keypadType", 5);
        lastKeypadType = keypadType;
        keypadStyle = extras.getInt("mTK_keypadStyle", 0);
        languageType = extras.getInt("mTK_languageType", 0);
        displayMode = extras.getInt("mTK_displayMode", 0);
        outputMode = extras.getInt("mTK_outputMode", 0);

        upperFixMode = extras.getBoolean("mTK_upperFixMode", false);
        useUpperFix = extras.getBoolean("mTK_useUpperFix", false);
        useClearButton = extras.getBoolean("mTK_useClearButton", true);
        useNumpadCancelButton = extras.getBoolean("mTK_useNumpadCancelButton", false);
        sameKeyEncryptEnable = extras.getBoolean("mTK_sameKeyEncryptEnable", true);
        disableButtonEffect = extras.getBoolean("mTK_disableButtonEffect", false);
        useCustomCursor = extras.getBoolean("mTK_useCustomCursor", false);
        fullScreen = extras.getBoolean("mTK_fullScreen", false);
        useSound = extras.getBoolean("mTK_useSound", false);
        autoFinish = extras.getBoolean("mTK_autoFinish", false);
        cycleLayouts = extras.getBoolean("mTK_cycleLayouts", true);
        disableNumberPad = extras.getBoolean("mTK_disableNumberPad", false);
        disableSpace = extras.getBoolean("mTK_disableSpace", false);
        scaleLandscapeKeypad = extras.getBoolean("mTK_scaleLandscapeKeypad", false);
        scaleDoneButton = extras.getBoolean("mTK_scaleDoneButton", false);
        showCursor = extras.getBoolean("mTK_showCursor", true);
        hideImmediately = extras.getBoolean("mTK_hideImmediately", false);
        useMinLengthToast = extras.getBoolean("mTK_useMinLengthToast", true);
        useMaxLengthToast = extras.getBoolean("mTK_useMaxLengthToast", true);

        hideTimerDelay = extras.getInt("mTK_hideTimerDelay", 2);
        minLength = extras.getInt("mTK_minLength", 0);
        maxLength = extras.getInt("mTK_maxLength", 16);

        line3Padding = extras.getInt("mTK_line3Padding", 0);
        topPadding = extras.getInt("mTK_topPadding", 0);
        highestTopPadding = extras.getInt("mTK_highestTopPadding", 0);
        textSizeSp = extras.getInt("mTK_textSizeSp", 0);
        inputImageShrinkRate = extras.getInt("mTK_inputImageShrinkRate", 0);
        numberPopupHeightRatio = extras.getFloat("mTK_numberPopupHeightRatio", 0f);

        popupTitleMessage = extras.getString("mTK_popupTitleMessage");
        rsaPublicKey = extras.getString("mTK_rsaPublicKey");
        eccPublicKey = extras.getString("mTK_eccPublicKey");
        noticeText = extras.getString("mTK_noticeText");
        infoText = extras.getString("mTK_infoText");
        hintText = extras.getString("mTK_hintText");
        numberPadDisabledMessage = extras.getString("mTK_numberPadDisabledMessage");
        maxLengthMessage = extras.getString("mTK_maxLengthMessage");
        minLengthMessage = extras.getString("mTK_minLengthMessage");

        talkBack = extras.getBoolean("mTK_talkBack", false);
        stealthMode = extras.getBoolean("mTK_stealthMode", false);
        useRandomData = sameKeyEncryptEnable;
        animatedBackground = extras.getBoolean("mTK_animatedBackground", false);
        patternColor = extras.getInt("mTK_patternColor", 0xFF3F51B5);
        cursorColor = extras.getInt("mTK_cursorColor", 0xFF9E9E9E);
        lineColor = extras.getInt("mTK_lineColor", 0xFF3F51B5);
        clearPatternDelay = extras.getInt("mTK_clearPatternDelay", 700);
        minPatternSize = extras.getInt("mTK_minPatternSize", 4);
        maxDataLength = maxLength;
        messageTextColor = extras.getInt("mTK_messageTextColor", 0xFF000000);
        dotSizeRatio = extras.getFloat("mTK_dotSizeRatio", 0.2f);
        lineSizeRatio = extras.getFloat("mTK_lineSizeRatio", 0.05f);
        licenseKey = extras.getString("mTK_licenseKey");
        rsaDataFormat = rsaPublicKey;
        messageText = extras.getString("mTK_messageText");
        activitySetting = extras.getInt("mTK_activitySetting", 0);
        activityExtraSetting = extras.getInt("mTK_activityExtraSetting", 0);
    }

    /** Drops the encrypted cells of the pattern drawn. */
    public void clearCipherData() {
        cipherData = null;
        dataLength = 0;
    }
}
