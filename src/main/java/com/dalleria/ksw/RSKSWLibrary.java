/*
 * Process-wide singleton that checks a license, loads two native libraries and turns the license
 * schema options into a bit mask stored in libraryState. Construction runs these steps in order:
 * license check, second license check, native init, then schema parsing. A negative result at any
 * step stores its code in libraryState and stops construction, and getInstance then returns null
 * and tries again on the next call. Callers test features with getLibraryState, which reports
 * either the stored error or the requested flag bits.
 */
package com.dalleria.ksw;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.dalleria.crypto.KSNative;
import com.dalleria.crypto.KSPkcs1;
import com.dalleria.crypto.KSSeed;
import com.dalleria.license.RSLicenseChecker;

import java.io.File;

public final class RSKSWLibrary {
    private static RSKSWLibrary instance = null;
    private static final String libraryFileName = "/libRSKSW_Android_Core.so";
    /**
     * A negative value is an error code and a non-negative value is the flag mask; -8010 remains
     * until construction succeeds.
     */
    protected static int libraryState = -8010;
    protected static int certTagFlag = 1;
    protected static int schemaOptionAFlag = 4;
    protected static int icrpTagFlag = 8;
    protected static int schemaOptionBFlag = 16;
    protected static int schemaOptionEFlag = 32;
    Context appContext = null;
    protected static String certTag = "CERT";
    protected static String schemaOptionA = "";
    protected static String icrpTag = "ICRP";
    protected static String schemaOptionB = "";
    protected static String schemaOptionE = "";
    protected static int pendingStatus = 0;

    private RSKSWLibrary(Context context) throws RSKSWException {
        this.appContext = context;
        RSLicenseChecker checker = RSLicenseChecker.getInstance(context);
        int licenseResult = checker.checkLicenseFile(KSSeed.decode(""));
        Log.e("ksw", KSPkcs1.decode("") + licenseResult);
        RSKSWLibrary.checkResult(licenseResult);
        boolean doubleChecked = checker.doubleCheckLicense();
        if (!doubleChecked) {
            RSKSWLibrary.checkResult(-8011);
        }
        Log.e(KSSeed.decode(""), KSPkcs1.decode("") + doubleChecked);
        RSKSWLibrary.initJniLib(this.appContext);
        this.parseSchemaOptions(checker.getSchema_Options());
    }

    /**
     * Records the failing code so that later getLibraryState calls report it even though no
     * instance exists.
     */
    private static void checkResult(int code) throws RSKSWException {
        if (code < 0) {
            libraryState = code;
            throw new RSKSWException(libraryState);
        }
    }

    private void parseSchemaOptions(String options) throws RSKSWException {
        // Null or empty options leave the state at 0, while non-empty options that match no tag
        // become -8012.
        libraryState = 0;
        if (options != null && options.length() > 0) {
            if (options.contains(certTag)) {
                libraryState |= certTagFlag;
            }
            if (options.contains(schemaOptionA)) {
                libraryState |= schemaOptionAFlag;
            }
            if (options.contains(icrpTag)) {
                libraryState |= icrpTagFlag;
            }
            if (options.contains(schemaOptionB)) {
                libraryState |= schemaOptionBFlag;
            }
            if (options.contains(schemaOptionE)) {
                libraryState |= schemaOptionEFlag;
            }
            if (libraryState == 0) {
                libraryState = -8012;
            }
        }
        RSKSWLog.e(KSSeed.decode(""), KSPkcs1.decode("") + String.format(KSSeed.decode(""), Integer.valueOf(libraryState)));
    }

    /**
     * Synchronized so that only one construction runs at a time; a failure is logged and instance
     * stays null.
     */
    public static synchronized RSKSWLibrary getInstance(Context context) {
        if (instance == null) {
            try {
                instance = new RSKSWLibrary(context);
            }
            catch (RSKSWException e) {
                instance = null;
                RSKSWLog.printStackTrace(e);
            }
        }
        return instance;
    }

    /**
     * Both library files must exist; the crypto library is initialized before the core one, and
     * each failure has its own code from -8021 to -8024. The core path is also recorded in
     * RSKSWCertManager.
     */
    public static synchronized int initJniLib(Context context) throws RSKSWException {
        String corePath = RSKSWLibrary.getLibraryDirAPI(context) + libraryFileName;
        RSKSWCertManager.InnerNativeLibraryPath = corePath;
        if (!new File(corePath).exists()) {
            RSKSWLibrary.checkResult(-8022);
        }
        String cryptoPath = RSKSWLibrary.getLibraryDirAPI(context) + KSPkcs1.decode("/lib") + "KeySharpCryptoV1_3" + KSSeed.decode(".so");
        if (!new File(cryptoPath).exists()) {
            RSKSWLibrary.checkResult(-8021);
        }
        RSKSWLog.i("ksw", KSPkcs1.decode("") + cryptoPath);
        if (KSNative.getInstance().initCmvp(cryptoPath) != 0) {
            RSKSWLibrary.checkResult(-8023);
        }
        RSKSWLog.i("ksw", KSSeed.decode("") + corePath);
        int result = KSNative.getInstance().initCoreLib(corePath);
        if (result != 0) {
            RSKSWLibrary.checkResult(-8024);
        }
        return result;
    }

    public static String getLibraryDirAPI(Context context) {
        int sdk = Build.VERSION.SDK_INT;
        // From API 9 the app's nativeLibraryDir is used; before that, the data directory.
        if (sdk >= Build.VERSION_CODES.GINGERBREAD) {
            String libraryDir = context.getApplicationContext().getApplicationInfo().nativeLibraryDir;
            return libraryDir + KSSeed.decode("");
        }
        String dataDir = context.getApplicationInfo().dataDir;
        return dataDir + KSPkcs1.decode("");
    }

    /**
     * Returns only the requested bits when all of them are set. For example, with state 9, flags 8
     * give 8, flags 16 give -8013, and flags 0 give 9.
     */
    public static int getLibraryState(int flags) {
        if (libraryState < 0) {
            return libraryState;
        }
        if (flags == 0) {
            return libraryState;
        }
        if ((libraryState & flags) != flags) {
            return -8013;
        }
        return libraryState & flags;
    }

    /**
     * When the license type is TEST, logs the expiry date and returns true.
     */
    public boolean isTempLicense() {
        RSLicenseChecker checker = RSLicenseChecker.getInstance(this.appContext);
        if (checker.getLicenseType().equals("TEST")) {
            Log.e("ksw", KSPkcs1.decode("") + checker.getExpireDate());
        }
        return RSLicenseChecker.getInstance(this.appContext).getLicenseType().equals("TEST");
    }
}
