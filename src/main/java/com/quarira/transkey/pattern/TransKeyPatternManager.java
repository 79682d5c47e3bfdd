/*
 * Embeds the encrypting pattern view in a caller's ViewGroup instead of an activity and reports
 * each finished pattern to an ITransKeyActionListener. The constructor reads the intent extras
 * once, choosing the cipher key and configuring the view from KeypadOptions; addPatternCtrlView
 * then attaches the view and removePatternCtrlView detaches it. On each finished pattern it builds
 * a result intent, passes it to done() or cancel(), and posts ClearPatternRunnable so the drawing
 * is wiped after CLEAR_PATTERN_DELAY_MILLI. The patternInProgress flag, set on start and cleared
 * on detection, keeps that delayed clear from erasing a pattern begun during the delay.
 */
package com.quarira.transkey.pattern;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.me.zhanghai.android.patternlock.PatternView.Cell;
import com.me.zhanghai.android.patternlock.PatternView.DisplayMode;
import com.me.zhanghai.android.patternlock.PatternView.OnPatternListener;
import com.quarira.transkey.ITransKeyActionListener;
import com.quarira.transkey.KeypadOptions;
import com.quarira.transkey.TransKeyCipher;
import com.quarira.transkey.Utils;
import com.quarira.transkey.util.Logger;
import com.quarira.transkey.util.RandomBytes;
import com.quarira.transkey.crypto.HmacConstants;
import com.quarira.transkey.crypto2.RsaPayloadEncoder;
import com.quarira.transkey.kdf.KeyDerivation;

import java.security.GeneralSecurityException;
import java.util.List;

public class TransKeyPatternManager implements OnPatternListener {
    private final String tag = this.getClass().getSimpleName();
    private Context context;
    private ITransKeyActionListener actionListener;
    private ViewGroup container;
    /**
     * Keeps addPatternCtrlView from adding the view twice and removePatternCtrlView from removing
     * it when absent.
     */
    private boolean patternAttached = false;
    /**
     * Package-visible so ClearPatternRunnable can read it; true from onPatternStart until
     * onPatternDetected.
     */
    boolean patternInProgress = false;

    TransKeyPatternView patternView;
    protected KeypadOptions transKeyViewData;
    /**
     * Static, so all managers share it and every loadFromIntent with extras overwrites it with
     * that intent's clearPatternDelay; 700 applies only until the first such load.
     */
    public static int CLEAR_PATTERN_DELAY_MILLI = 700;

    public TransKeyPatternManager(Context context, Intent intent, ViewGroup container) {
        this.context = context;
        patternView = new TransKeyPatternView(context);
        this.container = container;
        loadFromIntent(intent);
        patternView.setTransKeyViewData(transKeyViewData);
        patternView.setOnPatternListener(this);

    }

    private void loadFromIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            TransKeyCipher transKeyCipher;

            String cryptAlgorithm;
            Logger.log(tag, RandomBytes.decode(""));
            int cryptType = extras.getInt("mTK_cryptType", 0);

            if (cryptType != 0) {
            }

            Logger.log(tag, RandomBytes.decode(""));
            cryptAlgorithm = extras.getString("mTK_cryptAlgorithm");
            if (cryptAlgorithm == null) cryptAlgorithm = "SEED";
            Logger.log(tag, RandomBytes.decode(""));
            transKeyCipher = new TransKeyCipher(cryptAlgorithm);

            // Key choice: with mTK_Pbkdf_salt, a derived key (one-argument overload when
            // mTK_Pbkdf_randomKey is null or empty), else mTK_secureKey, else a generated key;
            // without a salt, mTK_secureKey or a generated key.
            byte[] salt = extras.getByteArray("mTK_Pbkdf_salt");
            byte[] iv = extras.getByteArray("mTK_Pbkdf_randomKey");
            int iterations = extras.getInt("mTK_Pbkdf_initalVector", 0);

            if (salt == null) {
                byte[] value = extras.getByteArray("mTK_secureKey");
                Logger.log(tag, RandomBytes.decode("") + value);
                if (value != null)
                    Logger.log(tag, RandomBytes.decode(""));
                if (value != null) {
                    transKeyCipher.setSecureKey(value);
                } else {
                    transKeyCipher.generateSecureKey();
                }
            } else {
                byte[] DervivedKey = null;
                try {
                    if (iv == null || iv.length == 0) {
                        DervivedKey = generateKey(salt);
                    } else {

                        DervivedKey = generateKey(salt, iv, iterations);
                    }
                } catch (Exception e) {
                    // A derivation exception is only logged; DervivedKey stays null and the
                    // fallback below runs.
                    Logger.log(tag, RandomBytes.decode("") + e.getMessage());
                }
                if (DervivedKey != null) {
                    transKeyCipher.setSecureKey(DervivedKey);
                } else {
                    byte[] value = extras.getByteArray("mTK_secureKey");
                    if (value != null) {
                        transKeyCipher.setSecureKey(value);
                    } else {
                        transKeyCipher.generateSecureKey();
                    }
                }

            }

            transKeyViewData = new KeypadOptions(extras);
            Logger.log(tag, RandomBytes.decode("") + transKeyViewData.talkBack);

            patternView.setTalkBack(transKeyViewData.talkBack);
            patternView.setTransKeyViewData(transKeyViewData);
            patternView.setTransKeyCipher(transKeyCipher);
            patternView.setPatternColor(transKeyViewData.patternColor,transKeyViewData.cursorColor);
            patternView.setLineColor(transKeyViewData.lineColor);
            patternView.setInStealthMode(transKeyViewData.stealthMode);
            patternView.setDotSizeRatio(transKeyViewData.dotSizeRatio);
            patternView.setLineSizeRatio(transKeyViewData.lineSizeRatio);
            CLEAR_PATTERN_DELAY_MILLI = transKeyViewData.clearPatternDelay;
            int res = Utils.checkLicense(transKeyViewData.licenseKey, context);
            if (res < 0) {
            }
        }
    }

    public byte[] generateKey(byte[] mySalt) throws GeneralSecurityException {
        return KeyDerivation.deriveKey(RandomBytes.decode("PBKDF2WithHmacSHA1"), mySalt, new byte[]{}, 1024, 16);
    }
    public byte[] generateKey(byte[] mySalt, byte[] iv, int iterations)
            throws GeneralSecurityException {
        return KeyDerivation.deriveKey(RandomBytes.decode("PBKDF2WithHmacSHA1"), mySalt, iv, iterations, 16);
    }

    /**
     * Returns the negative license code without attaching anything, or 0 once attached. A repeat
     * call while attached also returns 0 and leaves the earlier layout params in place.
     */
    public int addPatternCtrlView(RelativeLayout.LayoutParams layoutparams) {

        int res = Utils.checkLicense(transKeyViewData.licenseKey, this.context);
        if (res < 0) {
            return res;
        }

        // Add the view to the container only if it is not there yet
        if (!patternAttached) {
            patternView.setLayoutParams(layoutparams);
            container.addView(patternView);
            patternAttached = true;
        }
        return 0;
    }

    /**
     * Clears the drawn pattern before detaching, so the view is empty if added again; does nothing
     * while detached.
     */
    public void removePatternCtrlView() {
        if (patternAttached) {
            patternView.clearPattern();
            container.removeView(patternView);
            patternAttached = false;
        }
    }


    @Override
    public void onPatternStart() {
        Logger.log(tag, RandomBytes.decode(""));
        // Makes any pending ClearPatternRunnable skip its clear.
        patternInProgress = true;
    }

    @Override
    public void onPatternCleared() {
        Logger.log(tag, RandomBytes.decode(""));
    }

    @Override
    public void onPatternCellAdded(List<Cell> pattern) {
        Logger.log(tag, RandomBytes.decode(""));
    }

    @Override
    public void onPatternDetected(List<Cell> pattern) {
        Logger.log(tag, RandomBytes.decode(""));
        // Reset before reporting so the clear posted below can take effect.
        patternInProgress = false;
        // A too-short pattern shows the Wrong display yet still hands a full result intent to
        // cancel(); with minPatternSize 4, a 3-cell pattern goes here. With no listener set,
        // neither branch reports anything.
        if (pattern.size() < transKeyViewData.minPatternSize) {
            Logger.log(tag, RandomBytes.decode(""));
            patternView.setDisplayMode(DisplayMode.Wrong);
            if (actionListener != null) {
                actionListener.cancel(buildResultIntent());
            }
        } else {
            if (actionListener != null) {
                actionListener.done(buildResultIntent());
            }
        }
        // Posted for both outcomes; if a new pattern starts within the delay, the runnable sees
        // patternInProgress true and leaves the new drawing alone.
        patternView.postDelayed(clearPatternRunnable,CLEAR_PATTERN_DELAY_MILLI);

    }

    /**
     * One instance, built when the manager is constructed, serves every postDelayed call and reads
     * patternInProgress and patternView from this manager.
     */
    private final Runnable clearPatternRunnable = new ClearPatternRunnable(this);

    /**
     * Must be set before a pattern finishes for its result to be delivered anywhere.
     */
    public void setiTransKeyActionListener(ITransKeyActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Builds the result from the view's cipher and options: key, real-cell count, hex cipherData,
     * its HMAC-prefixed form, an optional RSA payload, and a padded HMAC-prefixed form.
     */
    private Intent buildResultIntent() {
        Intent intent = new Intent();

        // Add the secure key and the data encrypted with it
        TransKeyCipher tmpTransKeyCipher = patternView.getTransKeyCipher();
        KeypadOptions tmpTransKeyViewData = patternView.getTransKeyViewData();
        intent.putExtra("mTK_secureKey",tmpTransKeyCipher.getSecureKey());
        intent.putExtra("mTK_dataLength", tmpTransKeyViewData.dataLength);
        String cipherData = tmpTransKeyCipher.asHexString(tmpTransKeyViewData.cipherData);
        intent.putExtra("mTK_cipherData", cipherData);

        byte[] mac = tmpTransKeyCipher.getSecureKey();

        // HMAC-SHA1 keyed with the secure key over the lower-cased hex text; its hex is prefixed
        // to form cipherDataEx.
        String hmac = TransKeyCipher.asHexString(HmacConstants.hmacSha1(cipherData.toLowerCase(), mac, 16));
        String cipherDataEx = hmac + cipherData;
        intent.putExtra("mTK_cipherDataEx", cipherDataEx);

        if (tmpTransKeyViewData.rsaDataFormat != null && !tmpTransKeyViewData.rsaDataFormat.equals("")) {
            intent.putExtra("mTK_rsa_data_format", RsaPayloadEncoder.encryptPayload(tmpTransKeyViewData.rsaDataFormat, cipherDataEx, mac));

        }


        /* Do we need to add the padding */
        if (tmpTransKeyViewData.dataLength > 0 && tmpTransKeyViewData.dataLength < tmpTransKeyViewData.maxDataLength) {
            // Adds maxDataLength minus dataLength padding blocks; dataLength 3 with maxDataLength
            // 8 appends five encrypted blocks. Skipped when dataLength is 0 or not below the
            // maximum.
            int size = tmpTransKeyViewData.maxDataLength - tmpTransKeyViewData.dataLength;

            for (int idx = 0; idx < size ; idx++) {
                byte[] tmp = new byte[16];
                // Padding blocks carry 0, 0 as their first bytes, followed by random bytes only
                // when useRandomData is set.
                tmp[0] = 0;
                tmp[1] = 0;
                if (tmpTransKeyViewData.useRandomData) {
                    RandomBytes rand = RandomBytes.getInstance();
                    byte[] randData;
                    randData = new byte[14];
                    rand.nextBytes(randData);
                    System.arraycopy(randData, 0, tmp, 2, randData.length);
                } else {
                    byte[] dummy = new byte[0];
                    System.arraycopy(dummy, 0, tmp, 2, dummy.length);
                }
                String toAdd = Utils.byteArrayToHex(tmpTransKeyCipher.encryptData(tmp, 16));
                cipherData += toAdd;
            }
        }

        // Recomputed over the padded hex; with no padding this equals the cipherDataEx value.
        String hmacPadding = TransKeyCipher.asHexString(HmacConstants.hmacSha1(cipherData.toLowerCase(), mac, 16));
        cipherData = hmacPadding + cipherData;
        intent.putExtra("mTK_cipherDataExPadding", cipherData);
        return intent;
    }

}
