package com.dalleria.ksw;

import android.content.Context;
import android.provider.Settings;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import com.dalleria.crypto.KSSha2;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-CBC keys held per alias in the Android key store; where the platform has no AndroidKeyStore
 * provider, a random key kept in the app's private files stands in for it.
 */
public class RSKSWKeystore
{
    private static final String ANDROID_KEY_STORE = "AndroidKeyStore";

    protected Context context;
    protected Cipher cipher;

    private boolean keyStoreKey;

    public RSKSWKeystore()
    {
    }

    private Key key(String alias) throws GeneralSecurityException, IOException
    {
        try {
            KeyStore keyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
            keyStore.load(null);
            keyStoreKey = true;
            if (keyStore.containsAlias(alias))
                return keyStore.getKey(alias, null);
            KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEY_STORE);
            generator.init(new KeyGenParameterSpec.Builder(alias,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7).build());
            return generator.generateKey();
        } catch (KeyStoreException e) {
            keyStoreKey = false;
            File file = new File(context.getFilesDir(), "rsksw_" + alias + ".key");
            byte[] raw;
            if (file.isFile()) {
                raw = RSKSWUtils.readFile(file.getAbsolutePath());
            } else {
                try {
                    raw = RSKSWUtils.getSecRandom(32);
                } catch (RSKSWException re) {
                    throw new GeneralSecurityException(re);
                }
                RSKSWUtils.saveFile(file.getAbsolutePath(), raw);
            }
            return new SecretKeySpec(raw, "AES");
        }
    }

    private Cipher newCipher(int mode, String alias, byte[] iv) throws GeneralSecurityException, IOException
    {
        Key key = key(alias);
        Cipher c = Cipher.getInstance(keyStoreKey ? "AES/CBC/PKCS7Padding" : "AES/CBC/PKCS5Padding");
        if (iv == null)
            c.init(mode, key);
        else
            c.init(mode, key, new IvParameterSpec(iv));
        return c;
    }

    /* encrypts under a fresh IV, left in cipher.getIV() */
    public byte[] encrypt(String alias, byte[] iv, byte[] data) throws RSKSWException
    {
        try {
            cipher = newCipher(Cipher.ENCRYPT_MODE, alias, null);
            return cipher.doFinal(data);
        } catch (GeneralSecurityException | IOException e) {
            RSKSWLog.printStackTrace(e);
            throw new RSKSWException(RSKSWException.RSKSW_ERR_BIO_GET_RAND_FAIL);
        }
    }

    /* null when the key or the data does not match */
    public byte[] decrypt(String alias, byte[] iv, byte[] data)
    {
        try {
            return newCipher(Cipher.DECRYPT_MODE, alias, iv).doFinal(data);
        } catch (GeneralSecurityException | IOException e) {
            RSKSWLog.printStackTrace(e);
            return null;
        }
    }

    /* SHA-256 of the device's ANDROID_ID and the package name */
    public static byte[] generateDeviceId(Context context)
    {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String id = (androidId == null ? "" : androidId) + context.getPackageName();
        try {
            return new KSSha2().digest(id.getBytes());
        } catch (RSKSWException e) {
            return id.getBytes();
        }
    }
}
