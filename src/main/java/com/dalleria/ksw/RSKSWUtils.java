package com.dalleria.ksw;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.dalleria.crypto.KSCertificateDirectory;
import com.dalleria.crypto.KSCrypto;
import com.dalleria.crypto.KSHex;
import com.dalleria.crypto.KSSha2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;

public final class RSKSWUtils
{
    private static final String VERSION = "1.0.0";
    private static final int MIN_PASSWORD_LENGTH = 10;

    public RSKSWUtils()
    {
    }

    public static String getVersion()
    {
        return VERSION;
    }

    /* the core library this process uses */
    public String getSOVersion()
    {
        String path = RSKSWCertManager.InnerNativeLibraryPath;
        return path == null ? "" : new File(path).getName();
    }

    public static void removeBytes(byte[] data)
    {
        if (data != null)
            Arrays.fill(data, (byte) 0);
    }

    public static byte[] readFile(String path) throws IOException
    {
        if (path == null)
            throw new IOException("no path");
        File file = new File(path);
        byte[] data = new byte[(int) file.length()];
        FileInputStream in = new FileInputStream(file);
        try {
            int pos = 0;
            while (pos < data.length) {
                int n = in.read(data, pos, data.length - pos);
                if (n < 0)
                    throw new IOException("short read");
                pos += n;
            }
        } finally {
            in.close();
        }
        return data;
    }

    public static void saveFile(String path, byte[] data) throws IOException
    {
        saveFileAppend(path, data, false);
    }

    public static void saveFileAppend(String path, byte[] data, boolean append) throws IOException
    {
        File parent = new File(path).getParentFile();
        if (parent != null && !parent.exists())
            parent.mkdirs();
        FileOutputStream out = new FileOutputStream(path, append);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }

    public static boolean existFile(String path)
    {
        return path != null && new File(path).isFile();
    }

    public static byte[] getSecRandom(int length) throws RSKSWException
    {
        return KSCrypto.generateRandom(length);
    }

    private static String inDir(String dir, String name)
    {
        return dir.endsWith("/") ? dir + name : dir + "/" + name;
    }

    public static String makeCertFilePath(String dir)
    {
        return inDir(dir, KSCertificateDirectory.SIGN_CERT_FILE);
    }

    public static String makeKeyFilePath(String dir)
    {
        return inDir(dir, KSCertificateDirectory.SIGN_KEY_FILE);
    }

    /* at least 10 printable ASCII characters with a letter, a digit and a special character */
    public static void isValidPassword(byte[] pwd) throws RSKSWException
    {
        if (pwd == null || pwd.length < MIN_PASSWORD_LENGTH)
            throw new RSKSWException(RSKSWException.RSKSW_ERR_PWD_SHORT_LENGTH);
        boolean alpha = false, digit = false, special = false;
        for (byte b : pwd) {
            if (b < 0x21 || b > 0x7e)
                throw new RSKSWException(RSKSWException.RSKSW_ERR_PWD_UNAVAILABLE_CHAR);
            if (Character.isLetter(b))
                alpha = true;
            else if (Character.isDigit(b))
                digit = true;
            else
                special = true;
        }
        if (!alpha)
            throw new RSKSWException(RSKSWException.RSKSW_ERR_PWD_NO_ALPHABET);
        if (!digit)
            throw new RSKSWException(RSKSWException.RSKSW_ERR_PWD_NO_NUMERIC);
        if (!special)
            throw new RSKSWException(RSKSWException.RSKSW_ERR_PWD_NO_SPECIAL_CHAR);
    }

    public static boolean isAsnPrefix(byte[] data)
    {
        return data != null && data.length > 2 && data[0] == 0x30;
    }

    /* hex SHA-256 of the device's ANDROID_ID (or of the build fingerprint when no context is at hand) */
    public static String getUniqueId() throws RSKSWException
    {
        String id = null;
        try {
            Context context = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            if (context != null)
                id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            RSKSWLog.printStackTrace(e);
        }
        if (id == null)
            id = Build.FINGERPRINT + Build.BOARD + Build.MODEL;
        return KSHex.encodeLower(new KSSha2().digest(id.getBytes()));
    }

    public static Translator getTranslator()
    {
        return new Translator();
    }

    public static final class Translator
    {
        /* the name of the RSKSWException constant that holds the code */
        public String TranslateKSExceptionErrorMessage(int code)
        {
            for (Field field : RSKSWException.class.getDeclaredFields()) {
                if (field.getType() != int.class || !Modifier.isStatic(field.getModifiers()))
                    continue;
                try {
                    if (field.getInt(null) == code && field.getName().startsWith("RSKSW_"))
                        return field.getName();
                } catch (IllegalAccessException e) {
                    RSKSWLog.printStackTrace(e);
                }
            }
            return "RSKSW_ERR";
        }

        public String TranslateICRPErrorMessage(String code)
        {
            if (code == null || code.length() == 0)
                return "";
            try {
                return TranslateKSExceptionErrorMessage(Integer.parseInt(code.trim()));
            } catch (NumberFormatException e) {
                return code;
            }
        }
    }
}
