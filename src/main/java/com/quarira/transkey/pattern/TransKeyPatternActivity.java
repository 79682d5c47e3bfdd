/*
 * Collects one pattern from the user and returns it as encrypted data rather than as cells.
 * onCreate must run first: it reads the intent extras, chooses the cipher key, and hands one
 * KeypadOptions and one TransKeyCipher to patternView, which encrypts each cell as it is added and
 * appends the blocks to that shared KeypadOptions. When a long enough pattern is detected,
 * onComplete asks buildResultIntent to pack the key, the hex cipher data and its HMAC-prefixed and
 * padded variants. The result goes to the options' action listener when one is set; otherwise it
 * becomes the activity result and the activity finishes.
 */
package com.quarira.transkey.pattern;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;

import com.me.zhanghai.android.patternlock.BasePatternActivity;
import com.me.zhanghai.android.patternlock.PatternView.Cell;
import com.me.zhanghai.android.patternlock.PatternView.DisplayMode;
import com.me.zhanghai.android.patternlock.PatternView.OnPatternListener;
import com.me.zhanghai.android.patternlock.Stage;
import com.quarira.transkey.KeypadOptions;
import com.quarira.transkey.StringDecoder;
import com.quarira.transkey.TransKeyCipher;
import com.quarira.transkey.Utils;
import com.quarira.transkey.util.Logger;
import com.quarira.transkey.util.RandomBytes;
import com.quarira.transkey.crypto.HmacConstants;
import com.quarira.transkey.crypto2.RsaPayloadEncoder;
import com.quarira.transkey.kdf.KeyDerivation;

import java.security.GeneralSecurityException;
import java.util.List;

/**
 * Pattern entry screen that encrypts every selected cell and returns the
 * collected cipher data as its result.
 */

public class TransKeyPatternActivity extends BasePatternActivity  implements OnPatternListener {
    private final String tag = this.getClass().getSimpleName();

    /**
     * Value 1 equals Activity.RESULT_FIRST_USER, so it cannot be confused with RESULT_OK (-1) or
     * RESULT_CANCELED (0).
     */
    public static final int RESULT_FORGOT_PASSWORD = 1;
    /**
     * Both are set only in onCreate when extras exist; buildResultIntent reads the same instances
     * back through patternView.
     */
    TransKeyCipher transKeyCipher;
    KeypadOptions transKeyViewData;
    private  byte[] salt = null;


    @Override
    public void onPatternDetected(List<Cell> pattern) {
        // A pattern below minPatternSize only moves the stage to DrawTooShort and returns nothing;
        // with minPatternSize 4, three cells stop here and four reach onComplete.
        if (pattern.size() < minPatternSize) {
            Utils.announceForAccessibility(patternView, StringDecoder.decode(""));
            Logger.log(tag, StringDecoder.decode(""));
            updateStage(Stage.DrawTooShort);
        } else {
            Utils.announceForAccessibility(patternView, StringDecoder.decode(""));
            onComplete();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        patternView.setInStealthMode(isStealthModeEnabled());
        patternView.setOnPatternListener(this);
        cancelButton.setContentDescription(StringDecoder.decode(""));
        cancelButton.setOnClickListener(new CancelClickListener(this));
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String cryptAlgorithm;
            Logger.log(tag, StringDecoder.decode(""));
            extras.getInt("mTK_cryptType", 0);
            Logger.log(tag, StringDecoder.decode(""));
            cryptAlgorithm = extras.getString("mTK_cryptAlgorithm");
            if (cryptAlgorithm == null) cryptAlgorithm = "SEED";
            Logger.log(tag, StringDecoder.decode(""));
            transKeyCipher = new TransKeyCipher(cryptAlgorithm);

            // The byte array under mTK_Pbkdf_randomKey becomes the second derivation input and the
            // int under mTK_Pbkdf_initalVector the iteration count, which reads as 0 when absent.
            salt = extras.getByteArray("mTK_Pbkdf_salt");
            byte[] iv = extras.getByteArray("mTK_Pbkdf_randomKey");
            int iterations = extras.getInt("mTK_Pbkdf_initalVector", 0);

            if (salt == null) {
                byte[] value = extras.getByteArray("mTK_secureKey");
                Logger.log(tag, StringDecoder.decode("") + value);
                if (value != null)
                    Logger.log(tag, StringDecoder.decode(""));
                if (value != null) {
                    transKeyCipher.setSecureKey(value);
                } else {
                    transKeyCipher.generateSecureKey();
                }
            } else {
                // A null or empty second input selects the one-argument overload with its fixed
                // settings. If derivation throws, the exception is only logged, DervivedKey stays
                // null, and the no-salt order applies: mTK_secureKey if present, else a generated
                // key.
                byte[] DervivedKey = null;
                try {
                    if (iv == null || iv.length == 0) {
                        DervivedKey = generateKey(salt);
                    } else {
                        DervivedKey = generateKey(salt, iv, iterations);
                    }
                } catch (Exception e) {
                    Logger.log(tag, StringDecoder.decode("") + e.getMessage());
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

            // patternView receives this same instance, so the blocks it encrypts accumulate in
            // transKeyViewData.cipherData and dataLength.
            transKeyViewData = new KeypadOptions(extras);

            patternView.setTransKeyViewData(transKeyViewData);
            patternView.setTalkBack(transKeyViewData.talkBack);
            patternView.setTransKeyCipher(transKeyCipher);
            patternView.setPatternColor(transKeyViewData.patternColor,transKeyViewData.cursorColor);
            patternView.setLineColor(transKeyViewData.lineColor);
            patternView.setInStealthMode(transKeyViewData.stealthMode);
            patternView.setDotSizeRatio(transKeyViewData.dotSizeRatio);
            patternView.setLineSizeRatio(transKeyViewData.lineSizeRatio);

            clearPatternDelay = transKeyViewData.clearPatternDelay;
            minPatternSize = transKeyViewData.minPatternSize;
            message = transKeyViewData.messageText;
            windowFlags = transKeyViewData.activitySetting;
            messageTextColor = transKeyViewData.messageTextColor;
            clearedWindowFlags = transKeyViewData.activityExtraSetting;
            messageText.setText(message);
            messageText.setTextColor(messageTextColor);
            // The animated resource must be an AnimationDrawable for the cast and start() to work;
            // the static drawable is found by name, and getIdentifier gives 0 when no such
            // drawable exists.
            if (transKeyViewData.animatedBackground) {
                background.setBackgroundResource(animatedBackgroundId);
                AnimationDrawable frameAnimation = (AnimationDrawable) background.getBackground();
                frameAnimation.start();
            } else {
                int id = context.getResources().getIdentifier(StringDecoder.decode("transkey_pattern_background"), StringDecoder.decode("drawable"), context.getPackageName());
                background.setBackgroundResource(id);
            }


            // A negative license code finishes the activity at once with RESULT_CANCELED and an
            // mTK_errorMessage extra containing the code, even though the view is already
            // configured.
            int res = Utils.checkLicense(transKeyViewData.licenseKey, this);
            if (res < 0) {
                String errorMessage = StringDecoder.decode("") + res;
                Intent intent = new Intent();
                intent.putExtra("mTK_errorMessage", errorMessage);
                setResult(RESULT_CANCELED, intent);
                this.finish();
            }
        }
    }



    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPatternCellAdded(List<Cell> pattern) {
    }

    /**
     * With an action listener the result goes to done() and the activity stays open; otherwise it
     * becomes the RESULT_OK result and the activity finishes.
     */
    protected void onComplete() {
        Intent intent = buildResultIntent();
        if(transKeyViewData.actionListener != null) {
            transKeyViewData.actionListener.done(buildResultIntent());
        } else {
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onPatternStart() {
        // A new drag cancels any pending delayed clear and resets the display mode to Correct, so
        // an earlier Wrong display does not carry over.
        removeClearPatternRunnable();
        patternView.setDisplayMode(DisplayMode.Correct);
    }


    @Override
    public void onPatternCleared() {
        removeClearPatternRunnable();
    }


    protected void onCancel() {
        if(transKeyViewData.actionListener != null) {
            transKeyViewData.actionListener.cancel(null);
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    protected void onForgotPassword() {
        setResult(RESULT_FORGOT_PASSWORD);
        finish();
    }

    protected boolean isPatternCorrect(List<Cell> pattern) {
        return true;
    }

    protected boolean isStealthModeEnabled() {
        return false;
    }

    /**
     * Reads cipher and options through patternView, so the result reflects the blocks the view
     * encrypted for the current pattern; mTK_dataLength counts real cells only.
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
        // The secure key is also the HMAC key and the key given to the RSA payload encoder.
        byte[] mac = tmpTransKeyCipher.getSecureKey();

        // The HMAC is computed over the lower-cased hex text, not the raw bytes, and its hex form
        // is prepended to make mTK_cipherDataEx.
        String hmac = TransKeyCipher.asHexString(HmacConstants.hmacSha1(cipherData.toLowerCase(), mac, 16));
        String cipherDataEx = hmac + cipherData;
        intent.putExtra("mTK_cipherDataEx", cipherDataEx);

        // Only a non-empty rsaDataFormat adds the RSA payload, which wraps the unpadded
        // cipherDataEx.
        if (tmpTransKeyViewData.rsaDataFormat != null && !tmpTransKeyViewData.rsaDataFormat.equals("")) {
            intent.putExtra("mTK_rsa_data_format", RsaPayloadEncoder.encryptPayload(tmpTransKeyViewData.rsaDataFormat, cipherDataEx, mac));

        }



        /* Do we need to add the padding */
        if (tmpTransKeyViewData.dataLength > 0 && tmpTransKeyViewData.dataLength < tmpTransKeyViewData.maxDataLength) {
            // maxDataLength minus dataLength blocks are added: with dataLength 4 and maxDataLength
            // 6, two encrypted 16-byte blocks are appended as hex. Nothing is added when
            // dataLength is 0 or already at the maximum.
            int size = tmpTransKeyViewData.maxDataLength  - tmpTransKeyViewData.dataLength ;

            for (int idx = 0; idx < size ; idx++) {
                byte[] tmp = new byte[16];
                // Padding blocks begin with 0, 0, unlike real cells (11) and decoys (-1) from the
                // view; the other 14 bytes are random with useRandomData and otherwise stay zero,
                // since the zero-length copy changes nothing.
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

        // Without padding the HMAC input equals the earlier one, so mTK_cipherDataExPadding then
        // equals mTK_cipherDataEx.
        String hmacPadding = TransKeyCipher.asHexString(HmacConstants.hmacSha1(cipherData.toLowerCase(), mac, 16));
        cipherData = hmacPadding + cipherData;
        intent.putExtra("mTK_cipherDataExPadding", cipherData);
        return intent;
    }

    /**
     * Passes the PBKDF2WithHmacSHA1 name, the salt, an empty second input, 1024 iterations and 16
     * as the last argument.
     */
    public byte[] generateKey(byte[] mySalt) throws GeneralSecurityException {
        return KeyDerivation.deriveKey(StringDecoder.decode("PBKDF2WithHmacSHA1"), mySalt, new byte[]{}, 1024, 16);
    }

    /**
     * Uses the caller's second input and iteration count; from onCreate the count is 0 when the
     * extra is missing.
     */
    public byte[] generateKey(byte[] mySalt, byte[] iv, int iterations)
            throws GeneralSecurityException {
        return KeyDerivation.deriveKey(StringDecoder.decode("PBKDF2WithHmacSHA1"), mySalt, iv, iterations, 16);
    }
}
